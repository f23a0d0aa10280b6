package com.selritra.adsdk.simple.util;

/**
 * Turns a key into a file name: two lowercase hex digits per byte, so any key is safe to use.
 */
public final class KeyEncoder {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private KeyEncoder() {
	}

	public static String encode(byte[] key) {
		char[] out = new char[key.length * 2];
		for (int i = 0; i < key.length; i++) {
			out[i * 2] = HEX[(key[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[key[i] & 0xf];
		}
		return new String(out);
	}
}
