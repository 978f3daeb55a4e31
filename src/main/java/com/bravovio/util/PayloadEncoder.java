package com.bravovio.util;

import java.nio.charset.Charset;

/**
 * The wire form of the JSON request bodies: their UTF-8 bytes, posted as application/octet-stream.
 */
public class PayloadEncoder {

	public static byte[] encode(String json) {
		return json.getBytes(Charset.forName("UTF-8"));
	}
}
