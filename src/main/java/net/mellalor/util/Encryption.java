package net.mellalor.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The file format of the sdk config asset and the persist files: UTF-8 text, deflated, then
 * scrambled with a key whose bytes follow from its length. Only the same length reads it back.
 */
public final class Encryption {

	public static byte[] CompressStr(String text, int keyLength) {
		if (text == null) return null;
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(256);
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return scramble(out.toByteArray(), keyLength);
	}

	/**
	 * Returns null for null data, or data that does not inflate with this key length.
	 */
	public static String DecompressStr(byte[] data, int keyLength) {
		if (data == null) return null;
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(scramble(data.clone(), keyLength));
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
			byte[] buffer = new byte[1024];
			while (!inflater.finished()) {
				int len = inflater.inflate(buffer);
				if (len == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) return null;
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		} finally {
			inflater.end();
		}
	}

	/**
	 * XOR with the key, in place; applying it twice gives the data back.
	 */
	private static byte[] scramble(byte[] data, int keyLength) {
		if (keyLength <= 0) return data;
		byte[] key = new byte[keyLength];
		for (int i = 0; i < keyLength; ++i) {
			key[i] = (byte) ((i + 1) * 0x9D + keyLength * 0x3B);
		}
		for (int i = 0; i < data.length; ++i) {
			data[i] ^= key[i % keyLength];
		}
		return data;
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 text, or null for null.
	 */
	public static String getMd5(String text) {
		if (text == null) return null;
		try {
			return StringUtil.dumpHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)), false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
