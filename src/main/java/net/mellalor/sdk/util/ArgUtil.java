/*
 * Turns JSON-like argument strings or JsonTable values into Java arrays and maps. The string forms
 * require the text to start with '[' or '{', parse it into a JsonTable and hand it to the matching
 * JsonTable form. They return null for null, empty or plain text. The JsonTable forms read array
 * values by index or walk a NameValueIterator for name/value pairs.
 */
package net.mellalor.sdk.util;

import java.util.HashMap;

import net.mellalor.util.JsonTable;
import net.mellalor.util.NameValueIterator;

public final class ArgUtil
{
    private static boolean isMultiArg( String s )
    {
		// Only the first character is checked. Callers have already ruled out null and empty
		// strings, so charAt(0) can't throw.
		return '[' == s.charAt(0) || '{' == s.charAt(0);
    }

	// target like : array (json)
    public static String[] argToArr( String arg )
    {
		if(null == arg || arg.isEmpty())
		{
			return null;
		}

		if(isMultiArg(arg))
		{
			return argToArr(new JsonTable(arg));
		}

		return null;
    }

	public static String[] argToArr( final JsonTable t )
	{
		if(null == t)
		{
			return null;
		}

		// An empty table yields an empty array, not null.
		String[] data = new String[t.arraySize()];

		if(data.length > 0)
		{
			int i = 0;

			while(i < data.length)
			{
				data[i] = t.getString(i);
				++i;
			}
		}

		return data;
	}

	// target like : array (json)
	public static String[] argToArr( final JsonTable t, int startIndex )
	{
		if(null == t)
		{
			return null;
		}

		if(startIndex < 0)
		{
			return null;
		}

		// For example, 5 items with startIndex 2 give 3 strings, taken from indices 2 to 4. A
		// startIndex at or past the end returns null.
		int sz = t.arraySize() - startIndex;
		int i = 0;
		if(sz < 1)
		{
			return null;
		}

		String[] data = new String[sz];

		while(i < data.length)
		{
			data[i] = t.getString(startIndex + i);
			++i;
		}

		return data;
	}

	// target like : {key:v, k2:v2}
    public static HashMap<String, String> argToStringMap( String arg )
    {
		if(null == arg || arg.isEmpty())
		{
			return null;
		}

		if(isMultiArg(arg))
		{
			return argToStringMap(new JsonTable(arg));
		}

		return null;
    }

	public static HashMap<String, String> argToStringMap( final JsonTable t )
	{
		if(null == t)
		{
			return null;
		}

		// The map is presized to the pair count; if the iterator yields a key twice, the last
		// value is kept.
		HashMap<String, String> data = new HashMap<String, String>(t.tableSize());

		if(t.tableSize()>0)
		{
			NameValueIterator i = t.getIterator();

			while(i.next())
			{
				data.put(i.getName(), i.getString());
			}
		}

		return data;
	}

	// target like : {key:v, k2:v2}
    public static HashMap<String, Object> argToMap( String arg )
    {
		if(null == arg || arg.isEmpty())
		{
			return null;
		}

		if(isMultiArg(arg))
		{
			return argToMap(new JsonTable(arg));
		}

		return null;
    }

	public static HashMap<String, Object> argToMap( final JsonTable t )
	{
		if(null == t)
		{
			return null;
		}

		HashMap<String, Object> data = new HashMap<String, Object>(t.tableSize());

		if(t.tableSize() > 0)
		{
			NameValueIterator i = t.getIterator();

			while(i.next())
			{
				// getObject keeps each value's own type, where argToStringMap converts it to a
				// string.
				data.put(i.getName(), i.getObject());
			}
		}

		return data;
	}
}
