package com.braletor.ib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密解密工具：保存在本地的密码按密钥异或后Base64编码，MD5摘要
 */
public class XDecoderUtil {

	public static String encode(String key, String src) {
		return Base64.encodeToString(xor(key, src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decode(String key, String src) {
		return new String(xor(key, Base64.decode(src, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static byte[] xor(String key, byte[] data) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return out;
	}

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String encodeMD5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
