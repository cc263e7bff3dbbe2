/*
 * Orders locales alphabetically by country name as displayed in the device's default locale, for
 * the country list.
 */
package com.velbevik.view.fragment.register;

import java.util.Comparator;
import java.util.Locale;

final class LocaleComparator implements Comparator<Locale> {
	public static final LocaleComparator INSTANCE = new LocaleComparator();

	@Override
	public final int compare(Locale one, Locale two) {
		return one.getDisplayCountry().compareTo(two.getDisplayCountry());
	}
}
