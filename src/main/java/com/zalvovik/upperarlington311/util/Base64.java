package com.zalvovik.upperarlington311.util;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding) for the image_data form field of the photo
 * uploads. The text has no line breaks; the form encoding escapes '+', '/' and '='.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
