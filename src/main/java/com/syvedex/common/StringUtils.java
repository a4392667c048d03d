package com.syvedex.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {
	public static String defaultIfNull(String str, String defaultStr) {
		return str == null ? defaultStr : str;
	}

	public static String gunzipToString(byte[] zipBytes) throws IOException {
		String result = "";
		// Anything with 4 bytes or fewer, or null, gives "" rather than an exception; other bad
		// data throws IOException from GZIPInputStream.
		if (zipBytes != null && zipBytes.length > 4) {
			ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
			GZIPInputStream gin = new GZIPInputStream(bis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int r = 0;
			while (r != -1) {
				// One byte per read call, copied until end of stream, then decoded as UTF-8.
				r = gin.read();
				if (r != -1) {
					baos.write(r);
				}
			}
			gin.close();
			baos.close();
			result = new String(baos.toByteArray(), "UTF-8");
		}
		return result;
	}
	
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() < 1;
	}
	
    /**
     * <p>Checks if a String is not empty (""), not null and not whitespace only.</p>
     *
     * <pre>
     * StringUtils.isNotBlank(null)      = false
     * StringUtils.isNotBlank("")        = false
     * StringUtils.isNotBlank(" ")       = false
     * StringUtils.isNotBlank("bob")     = true
     * StringUtils.isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is
     *  not empty and not null and not whitespace
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

	/**
	 * Null becomes AppConstants.EMPTY; other values pass through unchanged.
	 */
	public static String nullToDefault(String str) {
		return defaultIfNull(str, AppConstants.EMPTY);
	}

	public static byte[] gzipToBytes(String str) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(str.length());
		GZIPOutputStream gz = new GZIPOutputStream(os);
		// Encodes with the platform default charset, while gunzipToString decodes with UTF-8; the
		// two match only where the default is UTF-8.
		gz.write(str.getBytes());
		gz.close();
		byte[] ret = os.toByteArray();
		os.close();
		return ret;
	}
}
