/*
 * Full-screen registration dialog that collects name, password, country, city, email and a
 * subscription choice, then creates a profile through a sign-up request. A loader fills the
 * country spinner and reports the preselected position through the package-private index fields;
 * each spinner choice is saved to preferences. The submit button's waiting task validates the
 * fields, disables them, signs up, then fetches the user's guides, storing credentials and guides
 * encrypted in preferences before showing a toast and re-enabling the fields. Cancelling without
 * both stored credentials opens a login-required prompt.
 */
package com.velbevik.view.fragment.register;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.view.web.LoginRequiredDialog;
import com.velbevik.MtripApplication;
import com.velbevik.action.MtripActions;
import com.velbevik.http.HttpResult;
import com.velbevik.api.UserApi;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RegisterGuideDialog extends LocationPermissionFragment implements
			LoaderManager.LoaderCallbacks<ArrayList<Locale>> {
	
	/**
	 * Position of the saved country in the loaded list, written by LocaleLoader; -1 means not
	 * found or not loaded yet.
	 */
	int countryIndex = -1;
	/**
	 * Position of the device locale's country in the loaded list, consulted only when countryIndex
	 * does not qualify; -1 when unknown.
	 */
	int localeCountryIndex = -1;
	
	/**
	 * Also read by SpinnerTouchListener for its window token; set to null in onDestroy, which the
	 * loader callbacks check.
	 */
	Spinner countrySpinner;

	/**
	 * Restored from preferences in onViewCreated and read by LocaleLoader to find countryIndex.
	 */
	String selectedCountryCode;
	
	public static void show(FragmentManager fm) {
		// Uses the same class-name tag that show is given below.
		BaseDialog.dismissTag(fm, RegisterGuideDialog.class.getName());

		RegisterGuideDialog dialogFragment = new RegisterGuideDialog();
		dialogFragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		dialogFragment.setArguments(new Bundle());
		
		dialogFragment.show(fm, RegisterGuideDialog.class.getName());

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys loader 0, the one started in onActivityCreated, so its work is not kept for a
		// finished fragment.
		getLoaderManager().destroyLoader(0);
		
		countrySpinner = null;
		selectedCountryCode = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 must match the id destroyed in onDestroy; this fragment receives the
		// callbacks below.
		getLoaderManager().initLoader(0, null, this);
		
		getView().findViewById(R.id.layoutMainLL).setVisibility(View.VISIBLE);
		// Blurs the splash image in the background and sets it as the backdrop once the blur is
		// done.
		new AsyncTask<Void, Object, Bitmap>() {
		
		    @Override
		    protected Bitmap doInBackground(Void... params) {
		        return MtripActions.blur(AppUtils.getDrawableBitmap(getResources(), R.drawable.mtrip_splash_screen), getContext());
		    }

			@Override
			protected final void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// The dialog may be closed before the blur ends; its view and resources are gone then.
				if (isViewDestroyed()) {
					return;
				}
				AppHelper.setViewBackground(getView().findViewById(R.id.bkgLoginIV), new BitmapDrawable(getResources(), result));
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg,
			Bundle savedInstanceState) {

		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower fields stay
		// reachable.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		return inflater.inflate(R.layout.dialog_register_guide, vg, false);
	}

	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		// Without stored credentials, fall back to the account prompt
		AppPreferences appPrefs = ((BaseMtripActivity) getActivity()).getAppPrefs();
		// Either stored value being blank is enough; performSignUp writes both together only on a
		// 201 response.
		if (!isActivityUnavailable() && (CommonUtils.isBlank(appPrefs.getEncryptedStringFor("MAIN_ZENTATEC_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER")) || CommonUtils.isBlank(appPrefs.getEncryptedStringFor("MAIN_ZENTATEC_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER2")))) {
			LoginRequiredDialog.showDialog(getActivity().getSupportFragmentManager(), getContext());
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final EditTextMtrip firstNameET = (EditTextMtrip) view.findViewById(R.id.firstNameET);
		final EditTextMtrip lastNameET = (EditTextMtrip) view.findViewById(R.id.lastNameET);
		final EditTextMtrip passwordET = (EditTextMtrip) view.findViewById(R.id.passwordET);

		// The loader uses this last chosen country to preselect the spinner.
		selectedCountryCode = ((BaseMtripActivity) getActivity()).getAppPrefs().getString("country_c_sp");
		countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
		countrySpinner.setOnTouchListener(new SpinnerTouchListener(this));
		// Selections the spinner makes itself after onLoadFinished sets its adapter and position
		// also arrive here and are saved under the same key.
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((BaseMtripActivity) getActivity()).getAppPrefs().putString("country_c_sp", ((Locale) parent.getItemAtPosition(position)).getCountry());
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		TextView privacyPolicy = (TextView) view.findViewById(R.id.privacyPolicy);
		privacyPolicy.setText(AppUtils.fromHtml(getString(R.string.By_creating_a_LUXE_Profile__you_agree_to_our__Terms___Conditions_and_Privacy_Policy___)));
		privacyPolicy.setOnClickListener(new PrivacyClickListener(this));
		
		final EditTextMtrip cityET = (EditTextMtrip) view.findViewById(R.id.cityET);
		final EditTextMtrip emailET = (EditTextMtrip) view.findViewById(R.id.emailET);
		final CheckBox subscribe = (CheckBox) view.findViewById(R.id.subscribe);

		final WaitingButton signIn = (WaitingButton) view.findViewById(R.id.waitingSubmitBtn);
		signIn.setWaitingTask(new WaitingButton.WaitingTask() {
			
			 // Returns the sign-up result, replaced by the guides result after a 201. A failed
			 // sign-up returns a result whose body is the server message and whose code is -500.
			 // Any exception returns null.
			 private HttpResult<String> performSignUp() {
				 try {
					String uuid = null;
					
					final BaseMtripActivity activity = (BaseMtripActivity) getActivity();
					final AppPreferences appPrefs = activity.getAppPrefs();
					
					final Context context = RegisterGuideDialog.this.getContext();
						
						// The country sent is the code of the spinner's selected locale.
						HttpResult<String> result = UserApi.signUp(	
																firstNameET.getText().toString() ,
																lastNameET.getText().toString(), 
																passwordET.getText().toString(), 
																((Locale) countrySpinner.getSelectedItem()).getCountry(),
																cityET.getText().toString(), 
																emailET.getText().toString() , subscribe.isChecked(), 
																context);
					
					// A null or blank body skips all parsing, so the raw result is returned
					// unchanged.
					if (result != null && result.body != null && !CommonUtils.isBlank(result.body) ) {
						// Only 201 Created counts as a new account; any other code with a body is
						// treated as an error message.
						if (result.code == HttpURLConnection.HTTP_CREATED) {
							// Keeps the whole response body, encrypted, before its auth_data part
							// is parsed.
							appPrefs.putStringEncrypted("MAIN_ZENTATEC_V4_REGISTER_USER_IDGUIDE_MAP_BROWSERoldtest", result.body);
							JSONObject jsonObj = new JSONObject(result.body);
							jsonObj = jsonObj.optJSONObject("auth_data");
							
							uuid = jsonObj.optString("uuid");
							// uuid and token go under the two keys onCancel checks, so a later
							// cancel no longer shows the login prompt.
							appPrefs.putStringEncrypted("MAIN_ZENTATEC_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER", uuid);
							String user_auth_token = jsonObj.optString("user_auth_token");
							appPrefs.putStringEncrypted("MAIN_ZENTATEC_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER2", user_auth_token);
							
							// The guides request result becomes the returned result
							result = UserApi.getUserGuides(user_auth_token, uuid, context);
							
							// Guides are cached only on success; a failed guides request is still
							// returned, and handleResult judges it with isOk.
							if (result != null && result.isSuccess()) {
								appPrefs.putStringEncrypted("MAIN_MAP_MTRIP_V8_MAP_VIEW_ACTIVITY", (new JSONObject(result.body)).optJSONArray("guides").toString());
							}
							
							try {
								// Sets the tracker user id; a failure here is logged and does not
								// change the returned result.
								if (!CommonUtils.isBlank(uuid)) {
									((MtripApplication) getActivity().getApplication()).getTracker().set("&uid", uuid);
								}
							} catch (Exception e) {
								AppUtils.logThrowable(e, false);
							}
							
						} else {
							// Pulls result.message from the error body; for example,
							// {"result":{"message":"Email taken"}} turns the body into "Email
							// taken".
							JSONObject jsonObj = new JSONObject(result.body);
							jsonObj = jsonObj.optJSONObject("result");
							
							if (jsonObj != null) {
								result.body = jsonObj.optString("message");
							}
							
							// A fixed -500 replaces whatever code the server sent.
							result.code = -500;
						}
					}
				
				return result;
				} catch (Exception e) {
					AppUtils.logThrowable(e, true);
				}
				// A null result reaches handleResult, which then only records the failed event.
				return null;
			 }
			
			 // Always returns false, whatever the outcome.
			 private boolean handleResult(HttpResult<String> result) {
				 // Returning here also skips re-enabling the fields, since the try and finally
				 // below are never entered.
				 if (isActivityUnavailable()) {
					 return false;
				 }
				
				try {
					if (result != null) {
						// On success it thanks the user and caches offline data; otherwise a
						// server message is shown as text; otherwise the generic error toast
						// appears only if the network check returns true.
						if (result.isOk()) {
							
							final EventParamsBuilder builder = new EventParamsBuilder();
							final Context context = getContext();
							builder.putString("result", "success");
							TrackingHelper.sendEvent("Container", "Sign In Pass", "Create Profile", false, false, context);
							
							
							TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Thank_you_for_registering);
							
							AppNavigator.cacheOfflineData((BaseMtripActivity)getActivity(), true);

						} else if (!CommonUtils.isBlank(result.body)) {
							TravelGuideUtils.showMessageToastText(getActivity(), result.body);
						} else {
							if (((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
								TravelGuideUtils.showMessageToast(getActivity(), R.string.An_error_occurred_during__registration);
							}
						}
					}
					
					// Failure tracking covers both a null result and a non-ok one.
					if (result == null || !result.isOk()) {
						final EventParamsBuilder builder = new EventParamsBuilder();
						final Context context = getContext();
						builder.putString("result", "failed");
						TrackingHelper.sendEvent("Container", "Sign In Fail", "Create Profile", false, false, context);
						
					}
				} catch (Exception e) {
					 AppUtils.logThrowable(e, false);
				} finally {
					// Re-enables the inputs disabled in onBeforeTask; neither list includes
					// passwordET.
					if (!isActivityUnavailable()) {
						firstNameET.setEnabled(true);
						lastNameET.setEnabled(true);
						emailET.setEnabled(true);
						subscribe.setEnabled(true);
						countrySpinner.setEnabled(true);
						cityET.setEnabled(true);
					}
				}
				
				return false;
			 }
			
			// Checks fields in form order and stops at the first failure, marking only that field;
			// for example, an empty last name with a 5-character password flags only lastNameET.
			@Override
			public final boolean canStart() {
				
				if (firstNameET.getText().toString().length() <= 0) {
					firstNameET.setError(getString(R.string.Please_fill_every_fields));
					return false;
				}
				
				if (lastNameET.getText().toString().length() <= 0) {
					lastNameET.setError(getString(R.string.Please_fill_every_fields));
					return false;
				}
				
				// At least 8 characters are required, so a 7-character password fails here.
				if (passwordET.getText().toString().length() < 8) {
					passwordET.setError(getString(R.string.You_must_provide_a_valid_password_with_at_least_8_characters));
					return false;
				}
				
				if (cityET.getText().toString().length() <= 0) {
					cityET.setError(getString(R.string.Please_fill_every_fields));
					return false;
				}

				// A length under 2 is reported as an unfilled field before the format check runs.
				if (emailET.getText().toString().length() < 2) {
					emailET.setError(getString(R.string.Please_fill_every_fields));
					return false;
				}

				if (!AppUtils.isValidEmail(emailET.getText().toString())) {
					emailET.setError(getString(R.string.Please_enter_a_valid_email));
					return false;
				}
				
				// The last gate: the task starts only if the network check returns true.
				return ((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in);
			}
			
			// Disables the same inputs that handleResult's finally block re-enables.
			@Override
			public final void onBeforeTask() {
				firstNameET.setEnabled(false);
				lastNameET.setEnabled(false);
				emailET.setEnabled(false);
				subscribe.setEnabled(false);
				countrySpinner.setEnabled(false);
				cityET.setEnabled(false);
			}

			@Override
			public final Object computeResult() {
				return performSignUp();
			}
	

			@Override
			public final boolean isSuccessful(Object result) {
				return handleResult((HttpResult<String>) result);
			}
		});
	
	}

		
	@Override
	public Loader<ArrayList<Locale>> onCreateLoader(int id, Bundle args) {
		// The loader gets this fragment so it can read selectedCountryCode and write the index
		// fields.
		return new LocaleLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Locale>> loader, ArrayList<Locale> data) {
		// Drops results that arrive after onDestroy cleared countrySpinner or after the activity
		// is gone.
		if (!isActivityUnavailable() && countrySpinner != null) {
			if (data != null && !data.isEmpty()) {
				countrySpinner.setAdapter(new LocaleAdapter(data));

				// The saved country's index is tried before the device country's; each must fall
				// inside the list, or the spinner keeps its default position.
				if (countryIndex > 0 && countryIndex < data.size()) {
					countrySpinner.setSelection(countryIndex);
				} else if (localeCountryIndex > 0 && localeCountryIndex < data.size()) {
					countrySpinner.setSelection(localeCountryIndex);
				}
			} else {
				// A null or empty list clears the spinner.
				countrySpinner.setAdapter(null);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Locale>> loader) {
		if (!isActivityUnavailable() && countrySpinner != null) {
			// Removes the adapter that holds the loader's data.
			countrySpinner.setAdapter(null);
		}
	}	

	/**
	 * Adapter over the loaded locale list that shows each locale's display country, both in the
	 * closed spinner and in its drop-down.
	 */
	private static final class LocaleAdapter extends BaseAdapter implements SpinnerAdapter {
		private final List<Locale> locales;

		public LocaleAdapter (final List<Locale> locales) {
			this.locales = locales;
		}
		
		@Override
		public final int getCount() {
			// A null list reads as empty.
			if (locales != null) {
				return locales.size();
			}
			
			return 0;
		}
		
		@Override
		public final Object getItem(int position) {
			return getLocale(position);
		}
		
		private Locale getLocale(int position) {
			if (locales != null) {
				return locales.get(position);
			}
			
			return null;
		}
		
		@Override
		public final long getItemId(int position) {
			// The position serves as the id, since the list has no other key.
			return position;
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			View view;
			LocaleViewHolder holder;
			// Reuses the holder stored in convertView's tag, and otherwise inflates a row with the
			// application context.
			if (convertView == null) {
				final Context context = parent.getContext().getApplicationContext();
				final LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
				holder = new LocaleViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (LocaleViewHolder) convertView.getTag();
				view = convertView;
			}

			holder.bind(getLocale(position));

			return view;
		}
		
		@Override
		public final View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view;
			LocaleViewHolder holder;
			if (convertView == null) {
				final Context context = parent.getContext().getApplicationContext();
				final LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.spinner_drop_down_item, parent, false);
				holder = new LocaleViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (LocaleViewHolder) convertView.getTag();
				view = convertView;
			}

			holder.bind(getLocale(position));

			return view;
		}
		
		final class LocaleViewHolder {
			public final TextView nameView;
			
			String countryCode;

			public LocaleViewHolder(View v) {
				nameView = (TextView) v.findViewById(R.id.itemBtn1);
			}
			
			public final void bind(Locale locale) {
				// A null locale, which happens only when the list is null, leaves the row's
				// previous text in place.
				if (locale == null) {
					return;
				}
				
				nameView.setText(locale.getDisplayCountry());
				countryCode = locale.getCountry();
			}
		}

	}

	/**
	 * Location results are ignored by this dialog.
	 */
	@Override
	public final void onLocationResult(int requestCode, int resultCode,
			Location lastLocation) {

	}


	@Override
	public final boolean canRegisterReceiver() {
		return false;
	}
}
