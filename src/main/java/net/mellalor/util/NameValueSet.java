package net.mellalor.util;

/**
 * A set of named values that can be walked with a NameValueIterator.
 */
public interface NameValueSet {
	NameValueIterator getIterator();
}
