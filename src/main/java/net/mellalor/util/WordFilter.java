/*
 * Builds a character trie from comma-separated words, given as a string or a UTF-8 file, and uses
 * it to detect or mask those words inside other text. Both contains and filter walk the trie from
 * every start position while skipping ASCII characters that are not letters or digits, so symbols
 * between letters don't stop a match. Import must run before either query, and each Import
 * replaces the whole trie.
 */
package net.mellalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * <p>
 * 过滤器，用于字符串的过滤。
 * </p>
 * 应用:
 * 
 * <pre>
 * {@code
 * //过滤器定义
 * WordFilter filter = new WordFilter();
 * filter.Import("fuck,shit");
 * 
 * //字符串检查
 * Assert.assertEquals(true, filter.contains("you go to the fuck"));
 * Assert.assertEquals(false, filter.contains("you are best u!"));
 * 
 * //过滤
 * Assert.assertEquals(filter.filter("you go to the fuck", '*'), "you go to the ****");
 * Assert.assertEquals(filter.filter("shit piss", '*'), "**** piss");
 * }
 * </pre>
 */
public final class WordFilter {

    /**
     * Stays null until Import finishes. Each node's children are keyed by char code, and isEnd
     * marks the last char of a word.
     */
    private Entry mRoot;

    public WordFilter() {
    }

    /**
     * 定义过滤器内容
     * @param filter 过滤内容定义,词之间用","分割
     */
    public void Import(String filter) {
        // An empty trie is still installed, so later queries return no match instead of throwing.
        if (null == filter || filter.isEmpty()) {
            mRoot = new Entry(0);
            return;
        }

        final Entry root = new Entry(0);
        final int length = filter.length();

        // Symbol chars, including spaces, are dropped from words, so "f u" is stored as "fu". A
        // leading or repeated comma leaves parent at root, so no empty word is recorded.
        Entry parent = root;
        for (int i = 0; i < length; ++i) {
            final char chr = filter.charAt(i);
            if (SEP == chr) {
                if (parent != root) {
                    parent.isEnd = true;
                    parent = root;
                }
            } else if (!isSymbolChar(chr)) {
                parent = parent.setWord(chr);
            }
        }

        // The last word has no trailing comma to close it.
        if (parent != root) {
            parent.isEnd = true;
        }

        // The trie is only published once it is complete.
        mRoot = root;
    }

    /**
     * 定义过滤器内容
     * @param filterFile 过滤器内容定义文件,词之间用","分割
     * @throws IOException
     */
    public void Import(File filterFile) throws IOException {
        Reader reader = null;

        try {
            reader = new InputStreamReader(new FileInputStream(filterFile), "utf-8");

            final char[] buf = new char[4096];
            final Entry root = new Entry(0);
            // parent carries over between reads, so a word split across two 4096-char chunks is
            // still built as one path.
            Entry parent = root;
            while (true) {
                int size = reader.read(buf, 0, buf.length);
                if (-1 == size) {
                    break;
                }

                for (int i = 0; i < size; ++i) {
                    final char chr = buf[i];
                    if (SEP == chr) {
                        if (parent != root) {
                            parent.isEnd = true;
                            parent = root;
                        }
                    } else if (!isSymbolChar(chr)) {
                        parent = parent.setWord(chr);
                    }
                }
            }

            if (parent != root) {
                parent.isEnd = true;
            }

            // An IOException during reading skips this line, so the previous trie stays in place.
            mRoot = root;
        } finally {
            if (null != reader) {
                reader.close();
            }
        }
    }

    /**
     * 查询词中是否包含违禁词
     * @param word 待查询的词
     * @return <b>true</b>该词中包含违禁词<br>
     *         <b>false</b>该词中不包含违禁词
     */
    public boolean contains(String word) {
        if (null == mRoot) {
            throw new IllegalStateException("you must WordFilter.Import first.");
        }

        if (null == word || word.isEmpty()) {
            return false;
        }

        final int length = word.length();
        for (int i = 0; i < length; ++i) {
            final char ca = word.charAt(i);
            if (isSymbolChar(ca)) {
                continue;
            }

            // Each position is a possible word start. Symbols are skipped during the walk, so
            // "f.u.c.k" matches the stored "fuck".
            Entry entry = mRoot.getWord(ca);
            if (null == entry) {
                continue;
            }

            // single-character words
            if (entry.isEnd) {
                return true;
            }

            // The walk returns at the first word end it reaches, because any match is enough for a
            // yes.
            for (int j = i + 1; j < length; ++j) {
                final char cb = word.charAt(j);
                if (isSymbolChar(cb)) {
                    continue;
                }

                entry = entry.getWord(cb);
                if (null == entry) {
                    break;
                }

                if (entry.isEnd) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 过滤词中的违禁词
     * @param word 待过滤的词
     * @param replace 填充字符
     * @return 若没有过滤则返回输入的字符串,若有过滤则返回过滤后新的字符串
     */
    public String filter(String word, char replace) {
        if (null == mRoot) {
            throw new IllegalStateException("you must WordFilter.Import first.");
        }

        if (null == word || word.isEmpty()) {
            return word;
        }

        boolean isfilter = false;
        final char[] wordChars = word.toCharArray();
        final int length = wordChars.length;
        for (int i = 0; i < length; ++i) {
            final char ca = wordChars[i];
            if (isSymbolChar(ca)) {
                continue;
            }

            Entry entry = mRoot.getWord(ca);
            if (null == entry) {
                continue;
            }

            // pos keeps the last word end seen, so the longest match from i wins: with words "ab"
            // and "abc", the text "abcd" masks indexes 0 to 2.
            int pos = -1;
            if (entry.isEnd) {
                pos = i;
            }

            for (int j = i + 1; j < length; ++j) {
                final char cb = wordChars[j];
                if (isSymbolChar(cb)) {
                    continue;
                }

                entry = entry.getWord(cb);
                if (null == entry) {
                    break;
                }

                if (entry.isEnd) {
                    pos = j;
                }
            }

            if (-1 == pos) {
                continue;
            }

            // Every char from i through pos is replaced, including the symbols skipped inside the
            // match. i ends at pos, so scanning resumes after the masked span.
            wordChars[i] = replace;
            while (i < pos) {
                wordChars[++i] = replace;
            }

            isfilter = true;
        }

        // When nothing was masked, the caller gets the same instance back.
        return (isfilter ? new String(wordChars) : word);
    }

    /**
     * 判断是否为符号字符(非字母数字的ASCII字符)
     * @param chr 判断的字符
     * @return <b>true</b>符号字符<br>
     *         <b>false</b>非符号字符
     */
    private static boolean isSymbolChar(int chr) {
        // Only chars up to 127 can be symbols; digits and ASCII letters are not, and every char
        // above 127, such as CJK text, counts as a word char.
        return (chr <= ('0' - 1)
                || (chr >= '0' + 10 && chr <= 'A' - 1)
                || (chr >= 'A' + 26 && chr <= 'a' - 1) || (chr >= 'a' + 26 && chr <= 127));
    }

    private static final int SEP = ',';

    /**
     * A trie node that holds its children in its own chained hash table. mNext links nodes that
     * share a bucket.
     */
    private static class Entry {

        final int code;
        boolean isEnd;

        private Entry mNext;
        private Entry[] mWord;
        private int mWordSize;

        Entry(int code) {
            this.code = code;
        }

        Entry setWord(int code) {
            if (null == mWord) {
                // The table is created only when a node gets its first child.
                mWord = new Entry[HashHelpers.GetMinPrime()];
            }

            // Search 
            int index = code % mWord.length;
            for (Entry entry = mWord[index]; null != entry; entry = entry.mNext) {
                if (code == entry.code) {
                    return entry;
                }
            }

            // Expand
            if (mWordSize >= mWord.length) {
                int newSize = HashHelpers.ExpandPrime(mWordSize);
                Entry[] newWord = new Entry[newSize];

                for (int i = 0; i < mWord.length; ++i) {
                    for (Entry entry = mWord[i]; null != entry;) {
                        // Insert
                        int newIndex = entry.code % newSize;
                        Entry next = entry.mNext;
                        entry.mNext = newWord[newIndex];
                        newWord[newIndex] = entry;
                        entry = next;
                    }
                }

                mWord = newWord;

                // Search again
                index = code % newSize;
            }

            // Insert
            Entry entry = new Entry(code);
            // New nodes are put at the head of their bucket.
            entry.mNext = mWord[index];
            mWord[index] = entry;
            ++mWordSize;

            return entry;
        }

        Entry getWord(int code) {
            // A zero count also covers a node whose table was never created.
            if (mWordSize <= 0) {
                return null;
            }

            for (Entry entry = mWord[code % mWord.length]; null != entry; entry = entry.mNext) {
                if (code == entry.code) {
                    return entry;
                }
            }

            return null;
        }
    }
}
