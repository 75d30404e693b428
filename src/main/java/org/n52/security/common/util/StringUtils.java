/*
 * Reads a stream to its end in 4096-byte chunks and then decodes all the collected bytes at once
 * with the named charset. Decoding once means a multi-byte character split across two chunks still
 * decodes correctly.
 */
package org.n52.security.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	public static String getStreamAsString(InputStream input, String encoding) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
			output.write(buffer, 0, read);
		}
		return output.toString(encoding);
	}
}
