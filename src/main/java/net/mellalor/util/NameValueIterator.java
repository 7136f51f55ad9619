package net.mellalor.util;

/**
 * Walks the named entries of a set: call next() first, then read the current entry.
 */
public interface NameValueIterator {
	void reset();

	boolean next();

	String getName();

	String getString();

	Object getObject();
}
