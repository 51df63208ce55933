/*
 * Holds one remembered account: its username, password and login time.
 */
package com.taldatec.sdk.platform;

/**
 * 登录历史中的一个账号
 */
public class UserBean {

	private String username;
	private String password;
	/**
	 * Has a setter but no getter in this class.
	 */
	private int loginTime;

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

	public void setLoginTime(int loginTime) {
		this.loginTime = loginTime;
	}
}
