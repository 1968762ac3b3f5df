/*
 * Plain holder for a username, a password and a check code, each a String set and read through its
 * own getter and setter with no checks or conversion.
 */
package com.braletor.ib.bean;

/**
 * 保存在本地数据库的登录信息：用户名、密码、验证码
 */
public class Login extends Base {
	private static final long serialVersionUID = 1L;
	private String username;
	private String password;
	private String checkCode;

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

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
}
