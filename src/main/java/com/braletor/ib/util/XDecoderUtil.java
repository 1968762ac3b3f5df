/*
 * Holds static string helpers for reversible key-based encoding, stored-password digests and MD5
 * digests. encode and decode are exact inverses through the shared xor step and Base64 with
 * NO_WRAP. hash gives a one-way PBKDF2 digest that is checked by recomputing it with the same
 * salt. encodeMD5 gives a plain hexadecimal digest.
 */
package com.braletor.ib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 加密解密工具：按密钥异或后Base64编码，保存在本地的密码的加盐摘要，MD5摘要
 */
public class XDecoderUtil {

	public static String encode(String key, String src) {
		return Base64.encodeToString(xor(key, src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decode(String key, String src) {
		return new String(xor(key, Base64.decode(src, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	/**
	 * The key bytes repeat over the data: byte i is XORed with key byte i % key length. Applying
	 * it twice with the same key gives back the input.
	 */
	private static byte[] xor(String key, byte[] data) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return out;
	}

	/**
	 * 密码的加盐摘要(PBKDF2)，本地只保存它，核对时对输入的密码重算后比较，原密码无法还原
	 */
	public static String hash(String salt, String src) {
		try {
			// 10000 iterations and a 256-bit output: 32 bytes, which Base64 turns into a
			// 44-character string. The same salt and password always give the same string.
			PBEKeySpec spec = new PBEKeySpec(src.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String encodeMD5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives the unsigned 0–255 value, and "%02x" pads it to two
				// digits, so 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
