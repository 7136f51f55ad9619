/*
 * Checks ArgUtil's conversion of JSON-like argument text into string arrays and maps, with the
 * parsing done by JsonTable.
 */
package net.mellalor.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import net.mellalor.util.JsonTable;

import org.junit.Test;

public class ArgUtilTest {

	@Test
	public void arraysFromJsonAndFromAStartIndex() {
		assertArrayEquals(new String[] { "a", "1", "c" }, ArgUtil.argToArr("[a,1,\"c\"]"));
		JsonTable t = new JsonTable("[108,x,y]");
		// argToArr(t, 1) copies from index 1 to the end. A start of 3 (the size) or -1 gives null.
		assertArrayEquals(new String[] { "x", "y" }, ArgUtil.argToArr(t, 1));
		assertNull(ArgUtil.argToArr(t, 3));
		assertNull(ArgUtil.argToArr(t, -1));
		// Text that is not an array gives null, while "[]" gives an empty array.
		assertNull(ArgUtil.argToArr("plain"));
		assertEquals(0, ArgUtil.argToArr("[]").length);
	}

	@Test
	public void mapsKeepTextOrTheOriginalTypes() {
		String arg = "{\"n\":1,\"s\":\"1\",\"b\":true,\"d\":1.5}";
		HashMap<String, String> text = ArgUtil.argToStringMap(arg);
		assertEquals("1", text.get("n"));
		assertEquals("true", text.get("b"));
		HashMap<String, Object> typed = ArgUtil.argToMap(arg);
		// argToMap keeps the parsed Integer, Boolean and Double types where argToStringMap turns
		// every value into text. An empty argument gives null.
		assertEquals(Integer.valueOf(1), typed.get("n"));
		assertEquals("1", typed.get("s"));
		assertEquals(Boolean.TRUE, typed.get("b"));
		assertEquals(Double.valueOf(1.5), typed.get("d"));
		assertNull(ArgUtil.argToMap(""));
	}
}
