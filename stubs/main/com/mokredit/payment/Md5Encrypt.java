// Stand-in for the MO9 plug-in's signing helper (outside code): the MD5 of the non-empty
// parameters sorted by name ("k1=v1&k2=v2…", without "sign") followed by the key, in hex.
package com.mokredit.payment;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Md5Encrypt {
	public static String sign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getKey().equals("sign") || entry.getValue() == null || entry.getValue().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		sb.append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
