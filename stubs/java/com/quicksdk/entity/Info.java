/*
 * Stand-in for the QuickSDK channel sdk's entities (not rebuilt here): each keeps the fields the
 * game side sets, in order, for the log.
 */
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class Info {

	final Map<String, String> fields = new LinkedHashMap<>();

	void put(String name, Object value) {
		fields.put(name, value == null ? null : value.toString());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + fields;
	}
}
