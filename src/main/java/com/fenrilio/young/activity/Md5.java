/*
 * Computes the MD5 digest of a string's bytes in the default charset and returns it as lowercase
 * hex, or "" if MD5 is unavailable; main only runs it on a sample.
 */
package com.fenrilio.young.activity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	public static void main(String args[]) {
		String s = "example";
		MD5(s);

	}

	static String MD5(String md5) {
		String returnStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Bytes are signed, so -1 becomes 255 (ff). Values below 16 get a leading 0, so
				// each byte gives two digits.
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			returnStr = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		}
		return returnStr;
	}

}
