/*
 * Round-trips text through Encryption's key-length-based compress and decompress, and checks the
 * MD5 hex output.
 */
package net.mellalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class EncryptionTest {

	private static final String TEXT = "{\"Quick2\":{\"enable\":true,\"goodsName\":\"元宝 — ü\"}}";

	@Test
	public void roundTripsNonAsciiTextWithTheSameKeyLength() {
		byte[] data = Encryption.CompressStr(TEXT, 16);
		// ISO-8859-1 maps each byte to one char, so finding "Quick2" would mean the text was
		// stored readable.
		assertFalse(new String(data, StandardCharsets.ISO_8859_1).contains("Quick2"));
		assertEquals(TEXT, Encryption.DecompressStr(data, 16));
		assertEquals("", Encryption.DecompressStr(Encryption.CompressStr("", 16), 16));
	}

	@Test
	public void anotherKeyLengthOrCutDataDoesNotGiveTheTextBack() {
		byte[] data = Encryption.CompressStr(TEXT, 16);
		// Key lengths 8 and 0 decode to something other than the text, while data cut in half
		// gives null.
		assertNotEquals(TEXT, Encryption.DecompressStr(data, 8));
		assertNotEquals(TEXT, Encryption.DecompressStr(data, 0));
		assertNull(Encryption.DecompressStr(Arrays.copyOf(data, data.length / 2), 16));
	}

	@Test
	public void md5IsLowercaseHex() {
		// This is the MD5 of "abc", a well-known test value.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Encryption.getMd5("abc"));
	}
}
