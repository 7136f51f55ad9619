/*
 * Tests JsonTable's lenient parser, serializer and editing operations, along with
 * NameValueIterator over its named entries.
 */
package net.mellalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class JsonTableTest {

	/**
	 * Mixes double- and single-quoted keys, an escaped quote and newline, an unquoted word, null
	 * and an empty string.
	 */
	private static final String JSON = "{\"a\":1, \"b\":\"x\\\"y \\n z\", 'c':[1,2.5,{\"d\":true}], \"e\":abc, \"f\":null, \"g\":\"\"}";

	@Test
	public void parsesNestedObjectsAndArraysWithQuotedEscapedAndUnquotedValues() {
		JsonTable t = new JsonTable(JSON);
		assertEquals(6, t.tableSize());
		assertEquals(1, t.getInt("a"));
		assertEquals("x\"y \n z", t.getString("b"));
		JsonTable c = t.getTable("c");
		assertEquals(3, c.arraySize());
		assertEquals(2.5, c.getDouble(1), 0.0);
		// getInt on 2.5 gives 2, truncating the fraction.
		assertEquals(2, c.getInt(1));
		assertTrue(c.getTable(2).getBool("d"));
		assertEquals("abc", t.getString("e"));
		assertNull(t.getObject("f"));
		assertEquals("", t.getString("g"));
		// An unquoted 1 comes back as an Integer, while a quoted "1" stays a String.
		assertEquals(Integer.valueOf(1), t.getObject("a"));
		assertEquals(Boolean.TRUE, c.getTable(2).getObject("d"));
		assertEquals("1", new JsonTable("{\"s\":\"1\"}").getObject("s"));
	}

	@Test
	public void serializesAndParsesBack() {
		JsonTable t = new JsonTable(JSON);
		t.set("q", "tab\there");
		// 12345678901 lies outside the int range, so it parses back as a Long.
		t.set("n", 12345678901L);
		JsonTable back = new JsonTable(t.toJson());
		assertEquals(t.tableSize(), back.tableSize());
		assertEquals("x\"y \n z", back.getString("b"));
		assertEquals("tab\there", back.getString("q"));
		assertEquals(12345678901L, back.getLong("n"));
		assertEquals(Long.valueOf(12345678901L), back.getObject("n"));
		assertTrue(back.getTable("c").getTable(2).getBool("d"));
		// Single quotes are written out as double quotes, and empty objects are kept, even inside
		// an array.
		assertEquals("[1,\"two\"]", new JsonTable("[1,'two']").toJson());
		String empties = new JsonTable("{\"e\":{},\"l\":[{},1]}").toJson();
		assertTrue(empties, empties.contains("\"e\":{}") && empties.contains("\"l\":[{},1]"));
	}

	@Test
	public void parsesABareListAndABareEntryToTheLastToken() {
		// Without brackets, a comma list parses as an array and "k:v" as one named entry.
		JsonTable list = new JsonTable("a,b,c");
		assertEquals(3, list.arraySize());
		assertEquals("c", list.getString(2));
		assertEquals("v", new JsonTable("k:v").getString("k"));
	}

	@Test
	public void getsSetsAndRemovesByNameAndIndex() {
		JsonTable t = new JsonTable();
		for (int i = 0; i < 50; ++i) t.set("k" + i, i);
		t.add("first");
		t.add(7);
		// 50 named entries plus 2 positional ones make a size of 52.
		assertEquals(52, t.size());
		assertEquals(49, t.getInt("k49"));
		t.set("k3", "three");
		assertEquals("three", t.getString("k3"));
		// remove returns the node. "three" reads as int 0, so 0 + 3 equals 3.
		assertEquals(3, ((JsonValue) t.remove("k3")).intValue() + 3);
		assertFalse(t.containsKey("k3"));
		assertNull(t.remove("k3"));
		t.set(0, new JsonValue("second", true));
		assertEquals("second", t.getString(0));
		assertEquals("second", t.remove(0).value());
		// Removing index 0 shifts 7 down to it, leaving one positional entry. Index 5 is out of
		// range and gives null.
		assertEquals(7, t.getInt(0));
		assertEquals(1, t.arraySize());
		assertNull(t.get(5));
		assertEquals(0, t.getInt("missing"));
	}

	@Test
	public void removingAValueUnlinksEveryMatchAndIteratorRemovalSkipsNothing() {
		JsonTable t = new JsonTable();
		t.set("Aa", 1);
		// "Aa" and "BB" share a String.hashCode of 2112, and both hold the same value. Removing
		// that value unlinks both names and returns the count, 2.
		t.set("BB", t.get("Aa"));
		assertEquals(2, t.remove(t.get("BB")));
		assertEquals(0, t.tableSize());
		assertFalse(t.containsKey("Aa") || t.containsKey("BB"));
		JsonTable list = new JsonTable("[1,2,3]");
		List<String> seen = new ArrayList<>();
		// Removing the first element through the iterator still lets 2 and 3 be visited.
		for (Iterator<JsonNode> it = list.values().iterator(); it.hasNext();) {
			String v = it.next().value();
			seen.add(v);
			if (v.equals("1")) it.remove();
		}
		assertEquals(Arrays.asList("1", "2", "3"), seen);
		assertEquals("[2,3]", list.toJson());
	}

	@Test
	public void mergeOverwritesAndAddsNamedEntries() {
		JsonTable a = new JsonTable("{\"x\":1,\"y\":2}");
		// y is overwritten, z is added, and x is kept.
		a.merge(new JsonTable("{\"y\":3,\"z\":{\"w\":4}}"));
		assertEquals(1, a.getInt("x"));
		assertEquals(3, a.getInt("y"));
		assertEquals(4, a.getTable("z").getInt("w"));
	}

	@Test
	public void cloneIsDeepAndCanClearValues() {
		JsonTable t = new JsonTable("{\"a\":\"1\",\"b\":{\"c\":2},\"l\":[3]}");
		// The clone is deep, so edits to it leave the original untouched. Clone(true) keeps the
		// structure but clears values, so "a" reads null.
		JsonTable copy = (JsonTable) t.Clone();
		copy.getTable("b").set("c", 9);
		copy.set("a", "other");
		assertEquals(2, t.getTable("b").getInt("c"));
		assertEquals("1", t.getString("a"));
		assertEquals(t.toJson().length(), ((JsonTable) t.Clone()).toJson().length());
		JsonTable cleared = t.Clone(true);
		assertNull(cleared.getString("a"));
		assertEquals("1", t.getString("a"));
	}

	@Test
	public void iteratorVisitsEveryNamedEntryOnce() {
		JsonTable t = new JsonTable("{\"a\":1,\"b\":\"2\",\"c\":[3]}");
		t.add(4);
		Set<String> seen = new HashSet<>();
		NameValueIterator it = t.getIterator();
		// Only named entries are visited, so the positional 4 is skipped. A nested table reads as
		// null through getString, and reset lets the walk start over.
		while (it.next()) {
			assertTrue(seen.add(it.getName() + "=" + it.getString()));
		}
		assertEquals(new HashSet<>(Arrays.asList("a=1", "b=2", "c=null")), seen);
		it.reset();
		assertTrue(it.next());
	}
}
