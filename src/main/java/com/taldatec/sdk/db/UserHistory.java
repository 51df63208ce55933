/*
 * Maps one row of the user_history table to fields that a caller fills through setters and reads
 * back. id can be set but has no getter here.
 */
package com.taldatec.sdk.db;

/**
 * 数据库user_history表中的一条用户记录
 */
public class UserHistory {

	private int id;
	private String username;
	/**
	 * Starts as an empty string, so getPassword returns "" rather than null for a row whose
	 * password was never set.
	 */
	private String password = "";
	/** 0表示未勾选"记住密码", 1表示勾选 */
	private int isRandomPassword;
	/**
	 * An int like the other numeric fields; its unit is not fixed in this class.
	 */
	private int lastLoginTime;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getIsRandomPassword() {
		return isRandomPassword;
	}

	public void setIsRandomPassword(int isRandomPassword) {
		this.isRandomPassword = isRandomPassword;
	}

	public int getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(int lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
