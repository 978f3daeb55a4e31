package com.bravovio.util;

public class NumberUtils {

	/** 0 for text that is not a whole number. */
	public static int toInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
