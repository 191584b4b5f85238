/*
 * Converts between bytes and base-62 text through BigInteger, repeatedly dividing by 62 to encode
 * and multiplying by 62 to decode.
 */
package net.zalvovan.m.common;

import java.math.BigInteger;

/**
 * Base-62 text form of a byte string, used for the community cn values.
 * Alphabet 0-9, A-Z, a-z (digit value 0..61). The bytes are read as one unsigned big-endian
 * number written most significant digit first; each leading zero byte is kept as one leading '0'.
 */
public class Base62 {
	private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final BigInteger BASE = BigInteger.valueOf(62);

	public static String toBase62String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		BigInteger value = new BigInteger(1, bytes);
		// Digits come out least significant first and the builder is reversed at the end; an empty
		// or all-zero input skips this loop.
		while (value.signum() > 0) {
			BigInteger[] qr = value.divideAndRemainder(BASE);
			sb.append(ALPHABET.charAt(qr[1].intValue()));
			value = qr[0];
		}
		// E.g. bytes {0x00, 0x3E}: 62 gives digits "10", the zero byte adds one '0', and the
		// result is "010".
		for (int i = 0; i < bytes.length && bytes[i] == 0; i++) {
			sb.append(ALPHABET.charAt(0));
		}
		return sb.reverse().toString();
	}

	/**
	 * Decodes to bytes and returns them as a String in the platform default charset, the reverse
	 * of toBase62String(s.getBytes()). A character outside the alphabet throws
	 * IllegalArgumentException.
	 */
	public static String fromBase62String(String s) {
		BigInteger value = BigInteger.ZERO;
		int zeros = 0;
		// Leading '0's map back to zero bytes: "010" gives zeros 1, value 62, bytes {0x00, 0x3E}.
		while (zeros < s.length() && s.charAt(zeros) == ALPHABET.charAt(0)) {
			zeros++;
		}
		for (int i = zeros; i < s.length(); i++) {
			int digit = ALPHABET.indexOf(s.charAt(i));
			if (digit < 0) {
				throw new IllegalArgumentException("not a base62 character: " + s.charAt(i));
			}
			value = value.multiply(BASE).add(BigInteger.valueOf(digit));
		}
		// Zero yields no magnitude bytes, so an all-'0' string decodes to exactly that many zero
		// bytes.
		byte[] magnitude = value.signum() == 0 ? new byte[0] : value.toByteArray();
		// toByteArray may add one sign byte in front.
		int start = (magnitude.length > 1 && magnitude[0] == 0) ? 1 : 0;
		byte[] bytes = new byte[zeros + magnitude.length - start];
		System.arraycopy(magnitude, start, bytes, zeros, magnitude.length - start);
		return new String(bytes);
	}
}
