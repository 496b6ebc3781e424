package com.syrevo.cutemommy.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 解密服务器返回的数据（Base64 + AES/CBC/PKCS5Padding） */
public class AESCoder {

	/** Key and IV are the UTF-8 bytes of their strings, cut or zero-padded to 16 bytes. */
	public static String decrypt(String data, String key, String iv)
			throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(to16Bytes(key),
				"AES"), new IvParameterSpec(to16Bytes(iv)));
		// Throws on bad Base64, a wrong key or bad padding; callers must catch.
		byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(plain, StandardCharsets.UTF_8);
	}

	/**
	 * Always 16 bytes, so AES-128 for any string; a multi-byte character may be split at the cut.
	 */
	private static byte[] to16Bytes(String s) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
	}
}
