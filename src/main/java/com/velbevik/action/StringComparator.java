/*
 * A stateless comparator using String.compareTo, the order Collections.sort gives Strings, so
 * Collections.binarySearch with it finds names in lists sorted that way. A null argument throws
 * NullPointerException.
 */
package com.velbevik.action;

import java.util.Comparator;

/**
 * Natural string order, the order Collections.sort gives, for binary searches in sorted name
 * lists.
 */
public final class StringComparator implements Comparator<String> {

	/**
	 * One shared instance serves every caller, since the comparator keeps no state.
	 */
	public static final StringComparator INSTANCE = new StringComparator();

	private StringComparator() {
	}

	@Override
	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
