/*
 * Turns any Serializable into a Base64 string, using Java serialization and Apache Commons Codec,
 * and back again. encodeObject and decodeToObject return null on failure instead of throwing, so
 * callers must check for null.
 */
package com.taldatec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base64编码, 用于把对象(如密码)序列化后保存
 */
public class Base64 {

	/**
	 * 序列化对象并编码为Base64字符串, 失败时返回null
	 */
	public static String encodeObject(Serializable object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// A nested field that is not Serializable throws NotSerializableException, which is an
			// IOException, so the method returns null.
			oos.writeObject(object);
			oos.close();
			// Base64 output is pure ASCII, so the default charset does not change the resulting
			// string.
			return new String(org.apache.commons.codec.binary.Base64.encodeBase64(bos.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解码Base64字符串并反序列化为对象, 失败时返回null
	 */
	public static Object decodeToObject(String encoded) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(decode(encoded)));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] decode(String encoded) {
		// A null input throws NullPointerException here.
		return org.apache.commons.codec.binary.Base64.decodeBase64(encoded.getBytes());
	}
}
