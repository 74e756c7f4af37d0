package com.kb.helper;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the registration values kept in preferences: AES-128/CBC with the MD5 of the key
 * string as the AES key, a random IV put before the cipher text, all as Base64 text.
 * Null and "" pass through unchanged.
 */
public class KBNetBossUtils {

	private static final String TAG = "KBNetBossUtils";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String plain, String key) {
		if (plain == null || plain.length() == 0) {
			return plain;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
			byte[] out = new byte[IV_LENGTH + data.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(data, 0, out, IV_LENGTH, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			KBLogger.e(TAG, "encrypt:" + e);
			return "";
		}
	}

	/**
	 * Returns "" when the text was not made by encrypt with the same key.
	 */
	public static String decrypt(String cipherText, String key) {
		if (cipherText == null || cipherText.length() == 0) {
			return cipherText;
		}
		try {
			byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
			if (in.length <= IV_LENGTH) {
				return "";
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			KBLogger.e(TAG, "decrypt:" + e);
			return "";
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
