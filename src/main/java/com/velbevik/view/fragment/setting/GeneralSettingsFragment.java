/*
 * Builds the general settings screen: a distance-unit toggle pair, a home currency selector, a
 * language selector and a location-tracking switch. Each control writes its choice into the
 * inherited activity data. onViewCreated loads currencies and language codes from the trip
 * database and computes each selector's starting index. It then attaches text watchers that react
 * when a navigator changes the shown text. A language change re-applies the locale, relabels the
 * screen, resets the database and tells the parent fragment or host activity through
 * SettingsCallback. Helper listener classes in this package reach back into this fragment's
 * activity data and tap counter.
 */
package com.velbevik.view.fragment.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Currency;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.LanguageQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.GuideIAMtripActivity;
import com.velbevik.view.component.ExclusiveToggles;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.navigation.TextListNavigator;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.travel.GuideVoyageActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("unused")
public class GeneralSettingsFragment extends MtripBaseFragment {

	/**
	 * Display names built in the same loop and order as the local languages list, so a navigator
	 * index here is used to pick the Locale there.
	 */
	private ArrayList<String> languageNames;
	private ArrayList<Currency> currencies;
	
	// Taps on the home currency title; enough of them request an error report.
	int reportTapCount = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.settings_general_layout, container,
				false);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onViewCreated(View v, Bundle savedInstanceState) {

		super.onViewCreated(v, savedInstanceState);

		// Loaded for every view creation; the currency navigator and its watcher index into this
		// list by position.
		currencies = Currency.loadAll(TripDao.getInstance(getContext()));

		final ArrayList<Locale> languages = new ArrayList<Locale>();

		final ArrayList<String> lCodes = GuideQueries.getAppLanguageCodes(TripDao.getInstance(getContext()));
		languageNames = new ArrayList<String>();
		// Each code becomes a Locale whose name is rendered in the device's default locale, for
		// example "fr" giving "French" on an English device.
		for (String c : lCodes) {
			Locale locale = new Locale(c);
			languageNames.add(locale.getDisplayLanguage());
			languages.add(locale);
		}

		final Context context = getContext();
		final ExclusiveToggles distanceUnit = new ExclusiveToggles(
				(ToggleButton) v.findViewById(R.id.firstTB),
				(ToggleButton) v.findViewById(R.id.secondTB));

		boolean useMiles = AppPreferences.usesMilesUnit(context);
		// The pair's initial state comes from the stored miles preference.
		distanceUnit.setFirstChecked(useMiles);

		distanceUnit.setFirstOnTouchListener(new DistanceUnitOnTouchListener(this));
		distanceUnit.setSecondOnTouchListener(new DistanceUnitOffTouchListener(this));

		// Stays 0 when there is no current currency or no name matches.
		int position = 0;

		Currency currency = Currency.getCurrent(TripDao.getInstance(getContext()));
		if (currency != null) {
			for (Currency cur : currencies) {
				// Names are compared ignoring case, and a later match overwrites an earlier one.
				if (cur.name.equalsIgnoreCase(currency.name)) {
					position = currencies.indexOf(cur);
				}
			}
		}

		((TextView) v.findViewById(R.id.homeCurrencyTitleTV))
			.setOnClickListener(new HomeCurrencyClickListener(this));

		TextView homeCurrencyTV = (TextView) v.findViewById(R.id.homeCurrencyTV);

		final View homeCurrencyPreviousBtn = v.findViewById(R.id.previousHomeCurrencyBtn);
		final View homeCurrencyNextBtn = v.findViewById(R.id.nextHomeCurrencyBtn);

		final TextListNavigator<Currency> currencyNavigator = new TextListNavigator<Currency>(
				currencies, homeCurrencyPreviousBtn, homeCurrencyNextBtn,
				position, homeCurrencyTV) {

			@Override
			protected int getActiveColor(Context context) {
				return AppUtils.getColorValue(context, R.color.darkGreyColor);
			}

			@Override
			protected int getInactiveColor(Context context) {
				return AppUtils.getColorValue(context, R.color.lightGreyColor);
			}
		};

		// Added after the navigator is built, so text the navigator sets during construction does
		// not trigger it; only later navigation does.
		homeCurrencyTV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The formats and main profile held in AppState are nulled before the new currency
				// name is stored under currencyKey.
				AppState tempState = AppState.getState(context);
				tempState.setPercentFormat((NumberFormat) null);
				tempState.setDecimalFormat((NumberFormat) null);
				tempState.setMainProfile((Currency) null);

				activityData.putString("currencyKey", currencies
						.get(currencyNavigator.getPosition()).name);

			}
		});

		Locale currentLocale = AppPreferences.getCurrentLocale(context);
		String currentLang = currentLocale.getLanguage();
		// Several Norwegian language codes map to the display name of "no", so any of them can
		// match a single list entry.
		boolean norwegian = "nn".equalsIgnoreCase(currentLang)
				|| "nb_NO".equalsIgnoreCase(currentLang)
				|| "no".equalsIgnoreCase(currentLang)
				|| "nb".equalsIgnoreCase(currentLang);

		String language = norwegian ? (new Locale("no")).getDisplayLanguage()
				: currentLocale.getDisplayLanguage();

		// Without any stored language codes, the list falls back to the current locale's name, so
		// the navigator has at least one entry.
		if (languageNames.isEmpty()) {
			languageNames.add(currentLocale.getDisplayLanguage());
		}

		TextView languageTV = (TextView) v.findViewById(R.id.languageTV);
		// This is -1 when the computed display name is not in the list.
		int languagePosition = languageNames.indexOf(language);

		final View languagePreviousBtn = v.findViewById(R.id.previousLanguageBtn);
		final View languageNextBtn = v.findViewById(R.id.nextLanguageBtn);

		final TextListNavigator<String> languageNavigator = new TextListNavigator<String>(
				languageNames, languagePreviousBtn, languageNextBtn,
				languagePosition, languageTV) {
			@Override
			protected int getActiveColor(Context ctx) {
				return AppUtils.getColorValue(context, R.color.darkGreyColor);
			}

			@Override
			protected int getInactiveColor(Context context) {
				return AppUtils.getColorValue(context, R.color.lightGreyColor);
			}

		};

		languageTV.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The navigator position indexes the parallel Locale list built earlier.
				Locale loc = languages.get(languageNavigator.getPosition());

				if (loc != null) {

					// A language change clears the notification-sent flag.
					activityData.putBoolean("KEY_HAS_NOTIF_SENDED", false);

					loc.getLanguage();

					((BaseMtripActivity) getActivity()).setLocale(loc);

					// When the activity is gone the watcher returns early, skipping relabelling,
					// the database reset and the callback.
					if (!isActivityGone()) {

						if ((getActivity() instanceof GuideIAMtripActivity)
								|| (getActivity() instanceof GuideVoyageActivity)) {

							// Guide activities switch the locale through activity data. The user
							// language is saved and the AppState caches are cleared only when a
							// Locale comes back; other hosts just apply the language.
							Locale locale = activityData
									.switchLocale(loc.getLanguage());
							if (locale != null) {
								LanguageQueries.setUserLanguage(TripDao.getInstance(getContext()),
										locale.getLanguage());

								AppState tempState = AppState.getState(context);
								tempState.setPercentFormat((NumberFormat) null);
								tempState.setDecimalFormat((NumberFormat) null);
								tempState.setMainProfile((Currency) null);

							}

						} else {
							activityData.applyLanguage(
									loc.getLanguage(), context);

						}

					} else {
						return;
					}

					// Views that are already inflated keep their old text, so the titles and
					// toggle labels are set again from resources in the new locale.
					TextView homeCurrencyTitle = (TextView) v
							.findViewById(R.id.homeCurrencyTitleTV);
					TextView languageTitle = (TextView) v
							.findViewById(R.id.languageTitleTV);
					TextView distanceUnitTitle = (TextView) v
							.findViewById(R.id.distanceUnitTV);

					((TextView) v.findViewById(R.id.enableLocTrackBtn))
							.setText(R.string.Enable_location_tracking);
					homeCurrencyTitle.setText(R.string.Home_Currency);
					languageTitle.setText(R.string.Language);
					distanceUnitTitle.setText(R.string.Distance);

					distanceUnit.setFirstText(getString(R.string.Kilometers));
					distanceUnit.setSecondText(getString(R.string.Miles));

					((BaseMtripActivity) getActivity()).resetDatabase();
					// The parent fragment is notified in preference to the activity, and only one
					// of them is notified.
					if (getParentFragment() instanceof SettingsCallback) {
						((SettingsCallback) getParentFragment()).onSettingsChanged();
					} else {
						if (getActivity() instanceof SettingsCallback) {
							((SettingsCallback) getActivity()).onSettingsChanged();
						}
					}

				}
			}
		});

		SwitchButton sb = (SwitchButton) v.findViewById(R.id.trackSwitchBtn);
		// The switch is on only when UTA is 3; the default of -1 for an unset value leaves it off.
		sb.setChecked(activityData.getIntPref("UTA", -1) == 3);
		sb.setOnCheckedChangeListener(new TrackSwitchListener(this));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getContext();
		AppState.isFeatureEnabled();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases both lists when the fragment is destroyed.
		currencies.clear();
		languageNames.clear();
		currencies = null;
		languageNames = null;
	}

	/**
	 * Implemented by whichever parent fragment or host activity must react once the language has
	 * been changed here.
	 */
	public interface SettingsCallback {
		void onSettingsChanged();

		/** The selected guide is to be loaded again; hosts without a guide list ignore it. */
		default void onReloadSelectedGuide() {}
	}

}
