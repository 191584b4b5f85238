/*
 * Small byte helpers: hex encoding in both directions and zlib inflation of response bodies.
 */
package net.zalvovan.m.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CryptoUtil {

	/**
	 * "0a1B..." to bytes; two hex digits a byte, either case.
	 */
	public static byte[] hex2Bytes(String hex) {
		// An odd-length string drops its last digit, e.g. "abc" gives one byte 0xAB; a non-hex
		// pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Bytes to lowercase hex, two digits a byte.
	 */
	public static String bytes2Hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift undoes sign extension, so -1 still yields "f" for the high
			// digit.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * Inflates a "Content-Encoding: deflate" body (zlib format) to UTF-8 text.
	 */
	public static String decompress(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// A zero count while more input or a dictionary is needed means the data is
				// truncated or needs a preset dictionary; stopping avoids looping forever and
				// keeps what was inflated.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, count);
			}
		} catch (DataFormatException e) {
			throw new IOException(e);
		} finally {
			inflater.end();
		}
		return out.toString("UTF-8");
	}
}
