package com.calmevan.daosheng.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，用于本地保存的账号和密码
 * 
 */
public class AES {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * 16字节的密钥（AES-128）
	 */
	private static final byte[] KEY = "calmevandaosheng".getBytes(UTF_8);
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 加密，结果为Base64文本（不换行）
	 * 
	 * @param content
	 *            : 明文，null返回null
	 * @return
	 */
	public static String encode(String content) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] encrypted = cipher.doFinal(content.getBytes(UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密encode的结果
	 * 
	 * @param content
	 *            : Base64密文
	 * @return 明文；null、空串、不是Base64或解不开的文本返回null
	 */
	public static String decode(String content) {
		if (content == null) {
			return null;
		}
		try {
			byte[] encrypted = Base64.decode(content, Base64.NO_WRAP);
			if (encrypted.length == 0) {
				// encode always gives at least one block, so nothing to decrypt is not its output
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(encrypted), UTF_8);
		} catch (Exception e) {
			// IllegalArgumentException for bad Base64, BadPaddingException or
			// IllegalBlockSizeException for text that was not made by encode
			return null;
		}
	}
}
