/*
 * Loads WordFilter word lists from a string and from a UTF-8 file, then checks matching and
 * masking across symbols, plus the refusal to match before any import.
 */
package net.mellalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class WordFilterTest {

	@Test
	public void importsFromAStringAndFindsWordsAcrossSymbols() {
		WordFilter f = new WordFilter();
		// The empty piece between the commas is ignored. Spaces and dots between letters do not
		// stop a match, so "b.a.d" is found, while "bat" and "dab" are not.
		f.Import("bad,badword,,坏");
		assertTrue(f.contains("a b.a.d thing"));
		assertTrue(f.contains("很坏"));
		assertFalse(f.contains("a bat, dab"));
		// The longer word is masked in full, and in "b-a-d" the hyphens are masked with the
		// letters, giving five stars.
		assertEquals("a *******!", f.filter("a badword!", '*'));
		assertEquals("x ***** y", f.filter("x b-a-d y", '*'));
		String clean = "nothing here";
		// Text with no match comes back as the very same instance.
		assertTrue(clean == f.filter(clean, '*'));
	}

	@Test
	public void importsFromAUtf8File() throws Exception {
		File file = File.createTempFile("words", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "foo,\u810f\u8bdd".getBytes(StandardCharsets.UTF_8));
		WordFilter f = new WordFilter();
		// The file is read as UTF-8, so the two Chinese characters match and are masked as two
		// stars.
		f.Import(file);
		assertTrue(f.contains("xfoox"));
		assertEquals("**!", f.filter("\u810f\u8bdd!", '*'));
	}

	@Test(expected = IllegalStateException.class)
	public void refusesToMatchBeforeImport() {
		// contains on a filter with nothing imported throws IllegalStateException.
		new WordFilter().contains("x");
	}
}
