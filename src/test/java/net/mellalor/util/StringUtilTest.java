package net.mellalor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void splitKeepsEmptyPiecesAndNeverOverlaps() {
		assertArrayEquals(new String[] { "a", "", "b", "" }, StringUtil.split("a,,b,", ","));
		assertArrayEquals(new String[] { "", "a" }, StringUtil.split("aaa", "aa"));
		assertArrayEquals(new String[] { "x", "y" }, StringUtil.split("x;y", ';'));
		assertArrayEquals(new String[] { "x;y" }, StringUtil.split("x;y", ""));
		assertNull(StringUtil.split(null, ","));
	}

	@Test
	public void levenshteinDistanceIsAShareOfTheLongerText() {
		assertEquals(3f / 7f, StringUtil.levenshteinDistancePercent("kitten", "sitting"), 1e-6);
		assertEquals(0f, StringUtil.levenshteinDistancePercent("same", "same"), 0f);
		assertEquals(1f, StringUtil.levenshteinDistancePercent(null, ""), 0f);
		assertEquals(0f, StringUtil.levenshteinDistancePercent("a", null), 0f);
	}

	@Test
	public void hexDumpsAndDecodes() throws Exception {
		byte[] data = { 0x1f, (byte) 0xff, 0 };
		assertEquals("1fff00", StringUtil.dumpHex(data, false));
		assertEquals("1FFF00", StringUtil.dumpHex(data, true));
		assertArrayEquals(data, StringUtil.decodeHex("1FfF00"));
	}

	@Test(expected = Exception.class)
	public void decodeHexRefusesAnOddLength() throws Exception {
		StringUtil.decodeHex("abc");
	}

	@Test
	public void escapesAndUnescapesWithUnicode() {
		String raw = "a\tb\"c\\d\n\u0007";
		String escaped = StringUtil.escape(raw);
		assertEquals("a\\tb\\\"c\\\\d\\n\\a", escaped);
		assertEquals(raw, StringUtil.unescape(escaped));
		assertEquals("\u4e2d\u6587!", StringUtil.unescape("\\u4e2d\\u6587!"));
		assertEquals("trail\\", StringUtil.unescape("trail\\"));
		assertEquals("C:\\users\\", StringUtil.unescape("C:\\users\\"));
	}

	@Test
	public void timeUtilCountsWholePeriods() {
		assertEquals(0, TimeUtil.getFiveMinute(299999));
		assertEquals(1, TimeUtil.getFiveMinute(300000));
		assertEquals(2, TimeUtil.getTenMinute(1200000));
		assertEquals(61, TimeUtil.getMinute(3660000));
		assertEquals(1, TimeUtil.getHour(3600000));
	}
}
