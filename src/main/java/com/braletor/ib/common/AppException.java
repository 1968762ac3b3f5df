/*
 * Wraps network, HTTP-status and parse failures in one checked exception whose type byte picks the
 * message shown to the user. The constructor is private, so instances come only from the three
 * static factories. Only http carries a status code and it has no cause; network and parse keep
 * code 0 and the given cause.
 */
package com.braletor.ib.common;

import android.content.Context;

/**
 * 应用程序异常：网络、http状态码、数据解析
 */
public class AppException extends Exception {
	private static final long serialVersionUID = -1010582716496404617L;

	public static final byte TYPE_NETWORK = 0x01;
	public static final byte TYPE_HTTP_CODE = 0x02;
	public static final byte TYPE_PARSE = 0x03;

	private final byte type;
	private final int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getType() {
		return type;
	}

	/**
	 * 提示给用户的异常信息
	 */
	public String getToastString(Context ctx) {
		// Any type other than HTTP or parse, including TYPE_NETWORK, falls to the
		// connection-failure text; for example, http(404) produces the message ending in 404.
		switch (type) {
		case TYPE_HTTP_CODE:
			return "网络异常，错误码：" + code;
		case TYPE_PARSE:
			return "数据解析异常";
		default:
			return "网络连接失败，请检查网络设置";
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException parse(Exception e) {
		return new AppException(TYPE_PARSE, 0, e);
	}
}
