package com.galvoria.loong.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gunzips whole byte arrays: the asset list, packed game files and the extend.jar payload.
 */
public class GZIP {

	public static byte[] inflate(byte[] data) throws IOException {
		// Empty or non-gzip data fails here with an IOException.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		// Twice the input size is only a starting capacity; the buffer grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
