package net.mellalor.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {

    public static boolean isEmptyOrNull(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Returns the trimmed string, or null when the input is null, empty or holds only characters
     * that trim removes.
     */
    public static String trimEmptyNull(String string) {
        if (null != string) {
            string = string.trim();
            if (!string.isEmpty()) {
                return string;
            }
        }

        return null;
    }

    /**
     * 转换分割字符串
     * @param string 源字符串
     * @param separator 分割字符串
     * @return 分割后的字符串组
     */
    public static String[] split(String string, String separator) {
        // Every separator splits, so empty pieces are kept: "a,,b" with "," gives [a, , b] and
        // "a," gives [a, ]. The result always has at least one element.
        if (null == string) {
            return null;
        }
        if (null == separator || 0 == separator.length()) {
            return new String[] { string };
        }

        int curPos = 0, prePos = 0;
        final int sepLength = separator.length();
        final List<String> strList = new ArrayList<String>();
        // A longer separator must match in full, and the search resumes after it, so matches never
        // overlap: "aaa" split by "aa" gives [, a].
        if (sepLength > 1) {
            while ((curPos = string.indexOf(separator, prePos)) >= 0) {
                strList.add(string.substring(prePos, curPos));
                prePos = curPos + sepLength;
            }
        } else {
            final char sep = separator.charAt(0);
            while ((curPos = string.indexOf(sep, prePos)) >= 0) {
                strList.add(string.substring(prePos, curPos));
                prePos = curPos + 1;
            }
        }

        // The text after the last separator is always the final element, even when it is empty.
        strList.add(string.substring(prePos));
        return strList.toArray(new String[strList.size()]);
    }

    /**
     * Same splitting rules as the String overload, with the separator given as a character code
     * passed to indexOf(int).
     */
    public static String[] split(String string, int separator) {
        if (null == string) {
            return null;
        }

        int curPos = 0, prePos = 0;
        final List<String> strList = new ArrayList<String>();
        while ((curPos = string.indexOf(separator, prePos)) >= 0) {
            strList.add(string.substring(prePos, curPos));
            prePos = curPos + 1;
        }

        strList.add(string.substring(prePos));
        return strList.toArray(new String[strList.size()]);
    }

    /**
     * Returns the edit distance divided by the longer length: 0 for equal non-empty strings, at
     * most 1. For "kitten" and "sitting" the distance is 3, giving 3/7, about 0.43. Null counts as
     * empty; two empty inputs give 1.0 and exactly one empty gives 0.0.
     */
    public static float levenshteinDistancePercent(String source, String target) {
        int sourceCharCount = (null == source || source.isEmpty() ? 0 : source.length());
        int targetCharCount = (null == target || target.isEmpty() ? 0 : target.length());

        if (0 == sourceCharCount) {
            return (0 == targetCharCount ? 1.0f : 0.0f);
        }

        if (0 == targetCharCount) {
            return 0.0f;
        }

        // Cell [i][j] holds the distance between the first i source chars and the first j target
        // chars, so memory grows with the product of both lengths.
        int row = sourceCharCount + 1;
        int col = targetCharCount + 1;
        // 生成矩阵
        int[][] dif = new int[row][col];
        // 第一列初始化
        for (int i = 0; i < row; i++) {
            // Turning i source chars into an empty prefix costs i deletions; the first row works
            // the same way for the target.
            dif[i][0] = i;
        }
        // 第一行初始化
        for (int i = 0; i < col; i++) {
            dif[0][i] = i;
        }

        for (int i = 1; i < row; i++) {
            int sourceCharIndex = i - 1;
            char sourceChar = source.charAt(sourceCharIndex);
            for (int j = 1; j < col; j++) {
                int targetCharIndex = j - 1;
                char targetChar = target.charAt(targetCharIndex);
                int insert = dif[i - 1][j] + 1;
                int delete = dif[i][j - 1] + 1;
                // The diagonal step is free when the characters match, otherwise it costs one
                // substitution.
                int edit = dif[i - 1][j - 1] + (sourceChar == targetChar ? 0 : 1);
                dif[i][j] = Math.min(Math.min(insert, delete), edit);
            }
        }

        return (dif[row - 1][col - 1] / (float) Math.max(sourceCharCount, targetCharCount));
    }

    /**
     * Decodes a hex encoded <code>String</code> into a byte array.
     * 
     * @param data
     *            A String containing hex encoded data.
     * @return The results of the Hex conversion.
     */
    public static byte[] decodeHex(String data) throws Exception {
        char[] chars = data.toCharArray();
        return decodeHex(chars);
    }

    /**
     * Decodes an array of hex characters into a byte array.
     * 
     * @param data
     *            An array containing hex characters.
     * @return A byte array containing binary data decoded from the supplied
     *         char array.
     * @throws Exception
     *             Thrown if an odd number or illegal of characters is supplied.
     */
    public static byte[] decodeHex(char[] data) throws Exception {
        int len = data.length;

        // Each byte needs two characters. Rejecting an odd length before the loop also keeps
        // data[j] after j++ inside the array.
        if ((len & 0x01) != 0) {
            throw new Exception("Odd number of characters.");
        }

        byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // The first character is the high nibble: "1f" gives 0x10 | 0xF = 0x1F. Upper and
            // lower case hex letters are both accepted.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    private static int toDigit(int ch, int index) throws Exception {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            // ch is an int here, so the message shows the character's numeric code rather than the
            // character itself.
            throw new Exception("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }

    /**
     * Converts the byte array to HEX string.
     * 
     * @param data
     *            the byte array to convert to HEX string.
     * @param toUpperCase
     *            <code>true</code> converts to uppercase, <code>false</code> to
     *            lowercase.
     * @return A HEX string representing the specified byte array.
     */
    public static String dumpHex(byte[] data, boolean toUpperCase) {
        if (null == data) {
            return null;
        }
        if (0 == data.length) {
            return "";
        }
        // Two output characters per byte.
        StringBuilder sb = new StringBuilder(data.length << 1);
        char[] hexCode = toUpperCase ? _HEX_CODE_UPPER : _HEX_CODE_LOWER;
        for (int i = 0; i < data.length; ++i) {
            // The mask drops sign extension: byte 0xFF is -1, -1 >> 4 stays -1, and & 0x0F turns
            // it into 15, giving "ff".
            sb.append(hexCode[(data[i] >> 4) & 0x0F]);
            sb.append(hexCode[(data[i] & 0x0F)]);
        }
        return sb.toString();
    }

    private static final char _HEX_CODE_LOWER[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private static final char _HEX_CODE_UPPER[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * 解析unicode编码的字符串。
     */
    public static String parseUnicode(String string) {
        if (null == string || string.isEmpty()) {
            return string;
        }

        final int length = string.length();
        final StringBuilder sb = new StringBuilder(length);
        // buf holds the pending escape: the backslash, the 'u' and up to four digits. pos counts
        // its chars, and pos2 is pos before the current char.
        final char[] buf = new char[6];
        int pos = 0, pos2 = 0;

        for (int i = 0; i < length; ++i) {
            final char chr = string.charAt(i);
            // A new backslash flushes any pending partial escape as text and starts over.
            if (chr == '\\') {
                if (pos > 0) {
                    sb.append(buf, 0, pos);
                }

                pos = 1;
                buf[0] = chr;
            } else if (pos == 1 && chr == 'u') {
                buf[pos++] = chr;
            } else if (pos2 >= 2 && pos2 < 6) {
                buf[pos++] = chr;
                if (pos == 6) {
                    final String tmp = new String(buf, 2, 4);
                    try {
                        sb.append((char) Integer.parseInt(tmp, 16));
                    } catch (NumberFormatException e) {
                        // not four hex digits: kept as text
                        sb.append(buf, 0, pos);
                    }
                    pos = 0;
                }
            } else {
                if (pos > 0) {
                    sb.append(buf, 0, pos);
                }

                pos = 0;
                sb.append(chr);
            }

            pos2 = pos;
        }

        // keep an unfinished escape at the end as plain text
        if (pos > 0) {
            sb.append(buf, 0, pos);
        }

        return sb.toString();
    }

    /**
     * The characters unescape acts on after a backslash; u is passed on to parseUnicode.
     */
    public static final String UnescapeChars = "\\\"'nrutvabf";

    /**
     * Puts a backslash before backslash and both quotes, and writes \n \r \t \f \b, BEL and VT as
     * a backslash and a letter: "a" TAB "b" becomes a, backslash, t, b. Returns the input instance
     * when nothing needs escaping.
     */
    public static String escape(String string) {
        if (null == string || string.isEmpty()) {
            return string;
        }

        final int length = string.length();
        StringBuilder sb = null;

        for (int i = 0; i < length; ++i) {
            char chr = string.charAt(i);
            switch (chr) {
            case '\n':
                chr = 'n';
                break;
            case '\r':
                chr = 'r';
                break;
            case '\t':
                chr = 't';
                break;
            case '\f':
                chr = 'f';
                break;
            case ASCII_BEL:
                chr = 'a';
                break;
            case ASCII_VT:
                chr = 'v';
                break;
            case ('\\'):
            case ('\"'):
            case ('\''):
                break;
            case ('\b'):
                chr = 'b';
                break;
            default:
                if (null != sb) {
                    sb.append(chr);
                }

                continue;
            }

            // The builder is made only at the first escaped char and first receives the untouched
            // prefix. Its capacity is length * 1.5 + 1, e.g. 16 for 10 chars.
            if (null == sb) {
                sb = new StringBuilder((length >> 1) + length + 1);
                sb.append(string, 0, i);
            }

            sb.append('\\');
            sb.append(chr);
        }

        return (null != sb ? sb.toString() : string);
    }

    public static String unescape(String string) {
        if (null == string || string.isEmpty()) {
            return string;
        }

        int curPos = string.indexOf('\\');
        final int length = string.length();
        // curPos moves to the char after the first backslash. A lone trailing backslash leaves the
        // input unchanged.
        if (curPos < 0 || ++curPos >= length) {
            return string;
        }

        int prePos = 0;
        boolean isUnicode = false;
        final StringBuilder sb = new StringBuilder(length);
        do {
            //尝试解析curChar
            final char curChar = string.charAt(curPos);
            switch (curChar) {
            case 'n':
                // Text from prePos up to the backslash (curPos - 1) is copied before the decoded
                // char.
                sb.append(string, prePos, curPos - 1);
                sb.append('\n');
                prePos = curPos + 1;
                break;
            case 'r':
                sb.append(string, prePos, curPos - 1);
                sb.append('\r');
                prePos = curPos + 1;
                break;
            case 't':
                sb.append(string, prePos, curPos - 1);
                sb.append('\t');
                prePos = curPos + 1;
                break;
            case 'a':
                sb.append(string, prePos, curPos - 1);
                sb.append(ASCII_BEL);
                prePos = curPos + 1;
                break;
            case 'v':
                sb.append(string, prePos, curPos - 1);
                sb.append(ASCII_VT);
                prePos = curPos + 1;
                break;
            case 'f':
                sb.append(string, prePos, curPos - 1);
                sb.append('\f');
                prePos = curPos + 1;
                break;
            case 'b':
                sb.append(string, prePos, curPos - 1);
                sb.append('\b');
                prePos = curPos + 1;
                break;
            case ('\\'):
            case ('\"'):
            case ('\''):
                sb.append(string, prePos, curPos - 1);
                // A backslash that a 'u' follows is written as its own unicode escape, so that
                // parseUnicode below does not read it as the start of one.
                if (curChar == '\\' && curPos + 1 < length && string.charAt(curPos + 1) == 'u') {
                    sb.append("\\u005c");
                    isUnicode = true;
                } else {
                    sb.append(curChar);
                }
                prePos = curPos + 1;
                break;
            case 'u':
                isUnicode = true;
            default:
                break;
            }

            // Searching from the char after the escape letter keeps an escaped backslash from
            // starting another escape. When indexOf returns -1, the increment makes curPos 0,
            // which ends the loop.
            ++curPos;
            curPos = string.indexOf('\\', curPos);
            ++curPos;
        } while (curPos > 0 && curPos < length);

        // prePos stays 0 when no recognised escape was replaced, so the original string is kept
        // and sb is discarded.
        if (prePos != 0) {
            if (prePos < length) {
                sb.append(string, prePos, length);
            }
            string = sb.toString();
        }

        if (isUnicode) {
            string = parseUnicode(string);
        }

        return string;
    }

    /**
     * 响铃(BEL)
     */
    private static final char ASCII_BEL = 0x7;
    /**
     * 垂直制表符(VT)
     */
    private static final char ASCII_VT = 0xB;
}
