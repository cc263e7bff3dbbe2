/*
 * Shows a full-screen settings dialog where the user picks home currency, display language and
 * distance unit, each saved to preferences as soon as it changes. onViewCreated loads the
 * currencies and the guide's selected languages and puts each list in a TextListNavigator that
 * starts at the current value. It then reacts to each navigator's text changes: a currency change
 * clears cached formats in AppState, and a language change switches the activity locale and
 * relabels the screen. A language change also marks the settings as changed, so onDismiss starts
 * an import sync and opens the more panel. Repeated taps on the currency title can ask for an
 * error report.
 */
package com.velbevik.view.fragment.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.Currency;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ExclusiveToggles;
import com.velbevik.view.component.navigation.TextListNavigator;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint(value={"StaticFieldLeak"})
public class SettingsDialog extends BaseDialog {
	// Filled in onViewCreated; the currency watcher indexes it with the navigator's position, so
	// it must keep the order it was given to the navigator in.
	private ArrayList<Currency> currencies;
	// Display names built in the same loop and order as the local locales list, so a navigator
	// position names the Locale at that index.
	private ArrayList<String> languageNames;
	// Set only by a language change; onDismiss checks it to decide whether to sync and open the
	// more panel.
	private boolean settingsChanged = false;
	// Tap count for countReportTap: reset to 0 after the ninth tap, and set to -500 once the
	// request limit is reached.
	int tapCount = 0;

	// Uses the class name string as the fragment tag, both for dismissing an earlier instance and
	// for showing this one.
	public static void showSettingsDialog(FragmentManager fragmentManager) {
		dismissTag(fragmentManager, SettingsDialog.class.toString());
		SettingsDialog settingsDialog = new SettingsDialog();
		settingsDialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle bundle = new Bundle();
		settingsDialog.setArguments(bundle);
		settingsDialog.show(fragmentManager, SettingsDialog.class.toString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.currencies.clear();
		this.languageNames.clear();
		this.currencies = null;
		this.languageNames = null;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		AnalyticsLogger.logActivityView("App setting");
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.more_settings_activity, viewGroup);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		view.findViewById(R.id.backBtn).setOnClickListener(new DismissClickListener(this));
		this.currencies = Currency.loadAll(TripDao.getInstance(SettingsDialog.this.getContext()));
		final ArrayList<Locale> locales = new ArrayList<Locale>();
		ArrayList<String> languageCodes = GuideQueries.getSelectedLanguageCodes(TripDao.getInstance(SettingsDialog.this.getContext()));
		this.languageNames = new ArrayList<String>();
		for(String languageCode : languageCodes) {
			Locale locale = new Locale(languageCode);
			this.languageNames.add(locale.getDisplayLanguage());
			locales.add(locale);
		}
		final ExclusiveToggles distanceToggles = new ExclusiveToggles((ToggleButton)view.findViewById(R.id.firstTB), (ToggleButton)view.findViewById(R.id.secondTB));
		distanceToggles.setFirstChecked(AppPreferences.usesMilesUnit(SettingsDialog.this.getContext()));
		distanceToggles.setFirstOnTouchListener(new ZeroKeyTouchListener(this));
		distanceToggles.setSecondOnTouchListener(new OneKeyTouchListener(this));
		Currency currentCurrency = Currency.getCurrent(TripDao.getInstance(SettingsDialog.this.getContext()));
		// Finds the saved currency by case-insensitive name match; with several matches the last
		// one wins, and with no match or no current currency the navigator starts at the first
		// entry.
		int currencyIndex = 0;
		if(currentCurrency != null) {
			for(Currency currency : this.currencies) {
				if(currency.name.equalsIgnoreCase(currentCurrency.name)) {
					currencyIndex = this.currencies.indexOf(currency);
				}
			}
		}
		TextView currencyTextView = (TextView)view.findViewById(R.id.homeCurrencyTV);
		View previousCurrencyButton = view.findViewById(R.id.previousHomeCurrencyBtn);
		View nextCurrencyButton = view.findViewById(R.id.nextHomeCurrencyBtn);
		final TextListNavigator<Currency> currencyNavigator = new TextListNavigator<Currency>(this.currencies, previousCurrencyButton, nextCurrencyButton, currencyIndex, currencyTextView) {
			@Override
			protected final int getActiveColor(Context context) {
				return AppUtils.getColorValue(context, R.color.darkGreyColor);
			}

			@Override
			protected final int getInactiveColor(Context context) {
				return AppUtils.getColorValue(context, R.color.lightGreyColor);
			}
		};
		currencyTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public final void afterTextChanged(Editable editable) {
				// A currency change clears AppState's cached percent format, decimal format and
				// main profile, then saves the name of the currency at the navigator's present
				// position under "currencyKey".
				AppState appState = AppState.getState(SettingsDialog.this.getContext());
				appState.setPercentFormat((NumberFormat)null);
				appState.setMainProfile((Currency)null);
				appState.setDecimalFormat((NumberFormat)null);
				((BaseMtripActivity)SettingsDialog.this.getActivity()).getAppPreferences().putString("currencyKey", SettingsDialog.this.currencies.get(currencyNavigator.getPosition()).name);
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Locale currentLocale = AppPreferences.getCurrentLocale(this.getContext());
		String language = currentLocale.getLanguage();
		// Any of these codes is shown as the display name of the "no" locale, so for "nb" the
		// lookup in languageNames matches a guide language coded "no".
		boolean norwegian = "nn".equalsIgnoreCase(language) || "nb_NO".equalsIgnoreCase(language) || "no".equalsIgnoreCase(language) || "nb".equalsIgnoreCase(language);
		String currentLanguageName = norwegian ? new Locale("no").getDisplayLanguage() : currentLocale.getDisplayLanguage();
		// When the guide lists no languages, the current locale's name becomes the only entry, so
		// the navigator still has one value to show.
		if(this.languageNames.isEmpty()) {
			this.languageNames.add(currentLocale.getDisplayLanguage());
		}
		TextView languageTextView = (TextView)view.findViewById(R.id.languageTV);
		final TextView titleTextView = (TextView)view.findViewById(R.id.titleDescriptionTV);
		final TextView currencyTitleTextView = (TextView)view.findViewById(R.id.homeCurrencyTitleTV);
		currencyTitleTextView.setOnClickListener(new TwoKeyClickListener(this));
		final TextView languageTitleTextView = (TextView)view.findViewById(R.id.languageTitleTV);
		final TextView distanceTitleTextView = (TextView)view.findViewById(R.id.distanceUnitTV);
		// indexOf gives -1 when the current language name is not among the guide's languages.
		int languageIndex = this.languageNames.indexOf(currentLanguageName);
		View previousLanguageButton = view.findViewById(R.id.previousLanguageBtn);
		View nextLanguageButton = view.findViewById(R.id.nextLanguageBtn);
		final TextListNavigator<String> languageNavigator = new TextListNavigator<String>(this.languageNames, previousLanguageButton, nextLanguageButton, languageIndex, languageTextView){

			@Override
			protected final int getActiveColor(Context context) {
				return AppUtils.getColorValue(context, R.color.darkGreyColor);
			}

			@Override
			protected final int getInactiveColor(Context context) {
				return AppUtils.getColorValue(context, R.color.lightGreyColor);
			}

		};
		languageTextView.addTextChangedListener(new TextWatcher(){

			@Override
			public final void afterTextChanged(Editable editable) {
				// The navigator position picks the Locale at the same index as the shown name. The
				// change sets the activity locale, stores the language code and reloads every
				// label's string, so the open screen switches language at once.
				Locale locale = locales.get(languageNavigator.getPosition());
				if(locale != null) {
					SettingsDialog.this.settingsChanged = true;
					locale.getLanguage();
					((BaseMtripActivity)SettingsDialog.this.getActivity()).setLocale(locale);
					Context context = SettingsDialog.this.getContext();
					((BaseMtripActivity)SettingsDialog.this.getActivity()).getAppPreferences().applyLanguage(locale.getLanguage(), context);
					titleTextView.setText(R.string.Settings);
					currencyTitleTextView.setText(R.string.Home_Currency);
					languageTitleTextView.setText(R.string.Language);
					distanceTitleTextView.setText(R.string.Distance);
					distanceToggles.setFirstText(SettingsDialog.this.getString(R.string.Kilometers));
					distanceToggles.setSecondText(SettingsDialog.this.getString(R.string.Miles));
				}
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		// Only a language change gets here: it starts an import sync with the current category POI
		// translation setting, then opens the more panel on the activity.
		if(this.settingsChanged) {
			Context context = this.getContext();
			boolean poiTranslated = AppSettings.isCategoryPoiTranslated(context);
			AppSettings.getInstance(context);
			AutoSyncLauncher.startImportSync(context, poiTranslated, true, false, AppSettings.getAppName());
			AppNavigator.openMorePanel((BaseMtripActivity)this.getActivity());
		}
	}

	// Sets the AppState flag and the stored "distance_unit_key" value together, so the in-memory
	// and saved units agree; always returns true.
	static boolean setDistanceUnitOn(SettingsDialog dialog) {
		AppState.getState(dialog.getContext()).distanceUnitFlag = true;
		((BaseMtripActivity)dialog.getActivity()).getAppPreferences().putBoolean("distance_unit_key", true);
		return true;
	}

	// Clears both the AppState flag and the stored "distance_unit_key" value; always returns true.
	static boolean setDistanceUnitOff(SettingsDialog dialog) {
		AppState.getState(dialog.getContext()).distanceUnitFlag = false;
		((BaseMtripActivity)dialog.getActivity()).getAppPreferences().putBoolean("distance_unit_key", false);
		return true;
	}

	// Counts taps; the ninth one asks for a user error report, as long as no more than three were requested before.
	static void countReportTap(SettingsDialog dialog) {
		// From 0, taps one to eight only raise the count to 8, and the ninth finds 8 and goes on.
		// After the limit is hit, -500 needs 508 more taps before this check runs again.
		int count = dialog.tapCount;
		if(count < 8) {
			count++;
			dialog.tapCount = count;
			return;
		}
		dialog.tapCount = 0;
		// Stored counts 0 to 3 allow a request, and each request raises the stored count by one,
		// so after the fourth request stores 4, later checks refuse.
		int requestCount = AppPreferences.getInstance(dialog.getContext()).getInt("userErrorRequest", 0);
		if(requestCount > 3) {
			dialog.tapCount = -500;
			return;
		}
		AnalyticsLogger.logMessage("User requesting report ");
		AppPreferences preferences = AppPreferences.getInstance(dialog.getContext());
		requestCount++;
		preferences.putInt("userErrorRequest", requestCount);
		AppNavigator.requestErrorReport((Activity)(BaseMtripActivity)dialog.getActivity(), "User request report");
	}
}
