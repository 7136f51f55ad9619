package net.mellalor.util;

/**
 * A scalar. Raw text (numbers, true, false, null) is written as it is; text that came from a
 * String is written quoted and escaped.
 */
public class JsonValue extends JsonNode {

	private final boolean mQuoted;

	public JsonValue(String value) {
		this(value, false);
	}

	public JsonValue(String value, boolean quoted) {
		mValue = value;
		mQuoted = quoted;
	}

	/**
	 * Keeps the original type: a quoted text stays a String, raw text becomes null, a Boolean, an
	 * Integer, a Long or a Double, and anything else stays as text.
	 */
	@Override
	public Object objectValue() {
		if (mQuoted || mValue == null) return mValue;
		String v = mValue.trim();
		if (v.equals("null")) return null;
		if (v.equals("true") || v.equals("false")) return Boolean.valueOf(v);
		try {
			long l = Long.parseLong(v);
			if (l == (int) l) return Integer.valueOf((int) l);
			return Long.valueOf(l);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(v);
			} catch (NumberFormatException e2) {
				return mValue;
			}
		}
	}

	@Override
	public void toJson(StringBuilder sb) {
		if (mValue == null) {
			sb.append("null");
		} else if (mQuoted) {
			sb.append('"').append(StringUtil.escape(mValue)).append('"');
		} else {
			sb.append(mValue);
		}
	}

	@Override
	public JsonNode Clone() {
		return new JsonValue(mValue, mQuoted);
	}
}
