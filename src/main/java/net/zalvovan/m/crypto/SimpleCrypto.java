/*
 * Encrypts and decrypts strings with the settings of a CipherOption. The public pair converts
 * between text, hex and bytes. The protected pair builds an AES key spec from the raw key, reads
 * the IV from the option and runs one doFinal on a fresh Cipher. The key spec is always AES,
 * whatever transformation the option names.
 */
package net.zalvovan.m.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

	public static String encrypt(String cleartext, CipherOption option) throws Exception {
		String key = option.getKey();
		byte[] rawKey = CryptoUtil.hex2Bytes(key);
		// getBytes uses the platform default charset, as does new String in decrypt, so both ends
		// need the same default for text to round-trip.
		byte[] result = encrypt(rawKey, cleartext.getBytes(), option);
		return CryptoUtil.bytes2Hex(result);
	}

	public static String decrypt(String encrypted, CipherOption option) throws Exception {
		String key = option.getKey();
		byte[] rawKey = CryptoUtil.hex2Bytes(key);
		byte[] enc = CryptoUtil.hex2Bytes(encrypted);
		byte[] result = decrypt(rawKey, enc, option);
		return new String(result);
	}

	protected static byte[] encrypt(byte[] raw, byte[] clear, CipherOption option) throws Exception
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

		String algorithm = option.getAlgorithm();
		Cipher cipher = Cipher.getInstance(algorithm);

		String IV = option.getIV();
		byte[] iv = CryptoUtil.hex2Bytes(IV);

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(clear);

		return encrypted;
	}

	protected static byte[] decrypt(byte[] raw, byte[] encrypted, CipherOption option) throws Exception
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

		String algorithm = option.getAlgorithm();
		Cipher cipher = Cipher.getInstance(algorithm);

		String IV = option.getIV();
		byte[] iv = CryptoUtil.hex2Bytes(IV);

		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		// A wrong key or IV usually fails the padding check in doFinal, and that exception goes to
		// the caller unchanged.
		byte[] decrypted = cipher.doFinal(encrypted);

		return decrypted;
	}
}
