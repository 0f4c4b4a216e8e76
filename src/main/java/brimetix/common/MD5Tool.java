package brimetix.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers for the password challenge; client and server compute the same answer.
 */
public class MD5Tool {

	public static byte[] makeBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * MD5 of the data followed by the key.
	 */
	public static byte[] makeHash(byte[] data, byte[] key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			md.update(key);
			return md.digest();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower-case hexadecimal form of the bytes.
	 */
	public static String makeString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
