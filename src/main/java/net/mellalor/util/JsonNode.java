package net.mellalor.util;

/**
 * Base of every JSON node. A scalar keeps its text in mValue; a table keeps none, so value() gives
 * null for it and the number and bool readers give 0 and false.
 */
public abstract class JsonNode {

	protected String mValue;

	public String value() {
		return mValue;
	}

	public void value(String value) {
		mValue = value;
	}

	public int intValue() {
		try {
			return Integer.parseInt(mValue.trim());
		} catch (Exception e) {
			return (int) doubleValue();
		}
	}

	public long longValue() {
		try {
			return Long.parseLong(mValue.trim());
		} catch (Exception e) {
			return (long) doubleValue();
		}
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public double doubleValue() {
		try {
			return Double.parseDouble(mValue.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * "true" in any case is true; other text is true when it reads as a non-zero number.
	 */
	public boolean boolValue() {
		return mValue != null && (mValue.trim().equalsIgnoreCase("true") || doubleValue() != 0.0);
	}

	public Object objectValue() {
		return mValue;
	}

	public abstract void toJson(StringBuilder sb);

	public String toJson() {
		StringBuilder sb = new StringBuilder();
		toJson(sb);
		return sb.toString();
	}

	public abstract JsonNode Clone();
}
