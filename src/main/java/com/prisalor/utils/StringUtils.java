/*
 * Null-tolerant emptiness checks on strings; a string of spaces counts as not empty, since only
 * null and length zero are tested.
 */
package com.prisalor.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * True if any of the values is empty.
	 */
	public static boolean checkTextFieldsOnEmpty(String... values) {
		for (String value : values) {
			if (isEmpty(value)) {
				return true;
			}
		}
		return false;
	}
}
