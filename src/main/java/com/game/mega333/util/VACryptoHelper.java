package com.game.mega333.util;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packet cipher shared by the client and the game server: AES-128/CBC with one key for both ends.
 * Each encrypted body is a fresh 16-byte IV followed by the cipher text.
 */
public class VACryptoHelper {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;
	/**
	 * Sixteen UTF-8 bytes, which makes this AES-128; AES accepts only 16, 24 or 32 key bytes.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"VA1.00 packetkey".getBytes(Charset.forName("UTF-8")), "AES");
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] encrypt(byte[] _plain) throws Exception {
		byte[] iv = new byte[IV_SIZE];
		// A fresh IV per message, so equal plaintexts encrypt differently; decrypt reads it back
		// from the first 16 bytes.
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(_plain);
		// An 18-byte body pads to 32 bytes of cipher text, giving 16 + 32 = 48 bytes out.
		byte[] output = new byte[IV_SIZE + body.length];
		System.arraycopy(iv, 0, output, 0, IV_SIZE);
		System.arraycopy(body, 0, output, IV_SIZE, body.length);
		return output;
	}

	public static String decrypt(byte[] _data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// _data must hold the 16-byte IV plus a non-empty whole number of 16-byte blocks, or init
		// or doFinal throws.
		cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(_data, 0, IV_SIZE));
		return new String(cipher.doFinal(_data, IV_SIZE, _data.length - IV_SIZE), Charset.forName("UTF-8"));
	}
}
