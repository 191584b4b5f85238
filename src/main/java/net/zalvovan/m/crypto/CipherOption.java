/*
 * Carries a Cipher transformation name plus key and IV strings that SimpleCrypto converts with
 * CryptoUtil.hex2Bytes on every call.
 */
package net.zalvovan.m.crypto;

public class CipherOption {
	private String algorithm;
	private String key;
	private String iv;

	/**
	 * A null argument throws NullPointerException here, since new String needs a non-null source.
	 */
	public CipherOption(String algorithm, String key, String iv) {
		super();
		this.algorithm = new String(algorithm);
		this.key = new String(key);
		this.iv = new String(iv);
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public String getKey() {
		return this.key;
	}

	public String getIV() {
		return this.iv;
	}

}
