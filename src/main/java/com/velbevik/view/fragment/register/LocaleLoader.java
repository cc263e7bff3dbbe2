/*
 * Builds a list with one locale per ISO country code on a background thread, sorted by displayed
 * country name, for the registration dialog's country spinner. While scanning the sorted list, it
 * writes a position back into the dialog's index fields. That position is the saved country's or,
 * when no country is saved, the device locale's country. The dialog reads these fields once
 * loading finishes.
 */
package com.velbevik.view.fragment.register;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

final class LocaleLoader extends AsyncTaskLoader<ArrayList<Locale>> {

	final RegisterGuideDialog dialog;

	LocaleLoader(RegisterGuideDialog fragment, Context context) {
		super(context);
		dialog = fragment;
	}

	@Override
	public final ArrayList<Locale> loadInBackground() {
		return loadLocales();
	}

	private ArrayList<Locale> loadLocales() {
		final ArrayList<Locale> locales = new ArrayList<Locale>();
		final boolean locationCountry;
		final boolean hasLocationCountry;

		try {
			final String defaultLocaleCountry = Locale.getDefault().getCountry();
			final String[] countries = Locale.getISOCountries();
			// A non-blank saved code turns off the device-country search entirely, even when that
			// code matches no entry.
			locationCountry = !CommonUtils.isBlank(dialog.selectedCountryCode);
			hasLocationCountry = !CommonUtils.isBlank(defaultLocaleCountry);

			for (final String countryCode : countries) {
				locales.add(new Locale("", countryCode));
			}

			// Sorting must come first, because the stored index is a position in this sorted list.
			Collections.sort(locales, LocaleComparator.INSTANCE);

			// The saved country wins over the device locale's country
			String tempCountry;
			int index = 0;
			for (final Locale locale : locales) {
				tempCountry = locale.getCountry();
				if (locationCountry) {
					if (dialog.countryIndex < 0 && dialog.selectedCountryCode.equalsIgnoreCase(tempCountry)) {
						dialog.countryIndex = index;
						break;
					}
				} else if (hasLocationCountry) {
					if (dialog.localeCountryIndex < 0 && defaultLocaleCountry.equalsIgnoreCase(tempCountry)) {
						dialog.localeCountryIndex = index;
						break;
					}
				}
				
				// Counts the position of the current locale; the loop breaks on the first match,
				// so index then equals that match's position.
				++index;
			}
		} catch (Exception e) {
			// On failure the partly built list is still returned, and an empty one makes the
			// dialog clear its spinner.
			AppUtils.logThrowable(e, false);
		}
		
		return locales;
	}

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		// AsyncTaskLoader does not start its own work, so loadInBackground runs again each time
		// loading starts.
		forceLoad();
	}
}
