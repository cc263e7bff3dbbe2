/*
 * Shows the city's guides as a sticky-header RecyclerView and drives guide selection, downloading
 * and purchase from it. A loader fetches the guides in the background through GuideCatalog, and
 * onLoadFinished installs a GuideAdapter and restores the scroll position saved in preferences.
 * Download broadcasts received while the screen is resumed are debounced through UiHandler, which
 * may show an error or settings dialog and then hands the intent to the visible item holders so
 * they redraw their progress views. Tapping an item either builds the guide's status off the main
 * thread and starts a download or selection, or opens a dialog whose answers return through
 * onGuideAction, onPositive and onNegative. The scrolling and isStarted flags are shared by these
 * paths and pause progress dispatch while the list loads or scrolls, while a guide is being built,
 * and after destruction.
 */
package com.velbevik.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.CityDownloader;
import com.velbevik.action.VoyageImporter;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.model.Description;
import com.velbevik.model.Guide;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.adapter.decorator.SpacingDecoration;
import com.velbevik.view.adapter.decorator.StickyHeaderAdapter;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;
import com.velbevik.view.fragment.dialog.GuideDialog;
import com.velbevik.view.fragment.setting.GeneralSettingsFragment;
import com.velbevik.view.fragment.setting.SettingsFragment;
import com.velbevik.view.web.WebViewDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
public class GuideIAMtripActivity extends BaseMtripActivity
		implements LoaderManager.LoaderCallbacks<ArrayList<Guide>>, AbsListView.OnScrollListener,
		GuideDialog.GuideDialogListener, GeneralSettingsFragment.SettingsCallback, ActionCallbacks.ActionListener {

	/**
	 * Appended to a guide's lower-cased short name to form its thumbnail file name; set in
	 * onCreate.
	 */
	public String imageSuffix;
	private StickyListHeadersRecyclerGridView recyclerView;
	private int firstVisibleItem;
	/**
	 * Intent actions for the two local broadcasts; each filter is paired with its receiver in
	 * onResume and onPause.
	 */
	IntentFilter downloadFilter = new IntentFilter(
			"ba1.ar.gob.buenosaires.baturismo");
	private IntentFilter refreshFilter = new IntentFilter(
			"ba7.ar.gob.buenosaires.baturismo");
	/**
	 * Guide id chosen through onGuideAction cases 41 or 42; the next tap on an unavailable guide
	 * with the same id, ignoring case, loads it directly instead of showing GuideDialog, and
	 * clears this field.
	 */
	private String pendingGuideId = null;

	private int visibleItemCount;

	private int scrollState;
	/**
	 * Starts true, so no progress is dispatched to items until the first load finishes and
	 * onLoadFinished sets it false; the loader sets it true again on each reload.
	 */
	private boolean scrolling = true;
	private SwipeRefreshLayout swipeRefresh;

	private final android.content.BroadcastReceiver refreshReceiver = new android.content.BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isFinishing()) {
				return;
			}
			int mode = intent.getIntExtra("fbMode", -1);
			getClass().getName();
			new EmptyHolder((byte) 0);
			// A refresh broadcast with mode 122 stores the current first visible position before
			// reloading without restore, so onLoadFinished can scroll back to it.
			if (mode == 122) {
				saveScrollPosition();
				reloadGuides(false);
			}

		}
	};

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the activity.
	 */
	private UiHandler uiHandler = new UiHandler(this);

	/**
	 * Debounces download broadcasts: every pending message is dropped before the new one is queued
	 * for 200 ms, so of broadcasts arriving at 0, 100 and 250 ms only the ones at 100 and 250 ms
	 * are handled.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = uiHandler.obtainMessage();

			msg.obj = intent;

			uiHandler.removeCallbacksAndMessages(null);
			uiHandler.sendMessageDelayed(msg, 200);

		}
	};

	/**
	 * Holds the activity weakly so a delayed message does not keep a destroyed activity alive;
	 * each message is dropped once the activity is gone or finishing.
	 */
	private static final class UiHandler extends Handler {
		private final WeakReference<GuideIAMtripActivity> activityRef;

		UiHandler(GuideIAMtripActivity activity) {
			super();
			activityRef = new WeakReference<GuideIAMtripActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			GuideIAMtripActivity act = activityRef.get();
			if (act == null || act.isFinishing())
				return;
			try {
				final Intent intent = (Intent) msg.obj;

				if (act == null || act.isFinishing()) {
					return;
				}

				try {

					int mode = intent.getIntExtra("fbMode", -1);

					// Only modes 121, 121121, 130 and 131 open a dialog or error here; every other
					// mode only reaches the item dispatch below.
					switch (mode) {
					case 121:
						// Dialog tag 2110 sends the negative answer to onNegative, which starts
						// the default city update.
						AppNavigator
								.showDialogWithButtons(
										act,
										act.getString(R.string.Contact_us),
										act.getString(R.string.try_again),
										act.getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING,
												intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"),
												"contact@guide-service.example"),
										2110);

						break;

					case 121121:
						// Dialog tag 7 sends the negative answer to onNegative, which runs the
						// network check in checkInternetAndStart.
						act.showDialog(
								AppHelper.getSettingsString(act
										.getApplicationContext()),
								act.getString(R.string.try_again),
								act.getString(R.string.We_need_to_download_guide_s_data)
										+ "\n"
										+ act.getString(R.string.Do_you_want_to_proceed_now__),
								7);

						break;

					case 130:

						String settings = intent
								.getStringExtra("BRODCAST_INFO_INTENT");

						act.showSettingsDialog(settings);

						break;

					case 131:
						act.showDownloadError(intent);
						break;

					default:
						break;
					}

				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

				// Runs for every broadcast, after any dialog, and also when the dialog code threw,
				// because that exception is caught and logged by the inner handler.
				act.dispatchProgressToItems(intent);

			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
				return;
			}
		}
	}

	@Override
	public void onLoadFinished(final Loader<ArrayList<Guide>> loader,
			final ArrayList<Guide> data) {

		// Also returns when the activity was destroyed, because onDestroy nulls recyclerView and
		// swipeRefresh.
		if (isFinishing() || recyclerView == null || swipeRefresh == null) {
			return;
		}

		swipeRefresh.setRefreshing(false);
		// A null list means the background load threw; the list is emptied instead of keeping
		// stale rows.
		if (data == null) {

			recyclerView.setAdapter(null);

			return;
		}

		recyclerView.setAdapter(new GuideAdapter(data));
		// Progress dispatch resumes only now, after the new adapter is in place.
		scrolling = false;
		int position = prefs
				.getIntOrZero("KY_KEY_SCROLL_STATE_");

		// A saved position is applied and removed only if it still fits the new list; with 8
		// guides a saved 10 is skipped and kept in preferences.
		if (position != -1) {
			if (position < data.size()) {
				recyclerView.setSelectionNew(position);
				prefs.removeKey("KY_KEY_SCROLL_STATE_");

			}
		}

	}

	@Override
	public final void onBackAction() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != 44233
				|| resultCode != RESULT_OK) {
			return;
		}

		getApplicationContext();

	}

	@Override
	protected void onDestroy() {

		// Saved before the view is torn down so the next screen can restore the list position.
		saveScrollPosition();

		super.onDestroy();
		// Setting isStarted makes dispatchProgressToItems return at once, so broadcast messages
		// still queued in UiHandler never touch the recyclerView that is nulled below.
		isStarted = true;
		LoaderManager supportLoaderManager = getSupportLoaderManager();
		supportLoaderManager.destroyLoader(0);
		imageSuffix = null;

		if (recyclerView != null) {

			recyclerView.clearAdapter();

			recyclerView = null;
		}

		downloadFilter = null;
		progressReceiver = null;
		uiHandler = null;
		swipeRefresh = null;
		refreshFilter = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Context applicationContext = getApplicationContext();

		LocalBroadcastManager instance = LocalBroadcastManager
				.getInstance(applicationContext);

		// Registered here and unregistered in onPause, so items receive progress only while the
		// screen is in the foreground.
		instance.registerReceiver(progressReceiver, downloadFilter);
		instance.registerReceiver(refreshReceiver, refreshFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager instance = LocalBroadcastManager
				.getInstance(getApplicationContext());
		instance.unregisterReceiver(progressReceiver);
		instance.unregisterReceiver(refreshReceiver);
	}

	/**
	 * Stores the first visible position under the key onLoadFinished reads back; does nothing if
	 * the list or prefs are gone.
	 */
	private void saveScrollPosition() {
		if (recyclerView != null) {
			if (prefs != null) {
				int firstVisiblePosition = recyclerView
						.getFirstVisiblePosition();
				prefs.putInt("KY_KEY_SCROLL_STATE_",
						firstVisiblePosition);
			}
		}
	}

	@Override
	public final void onPositive(int tag, String txt, Object caller) {
		// Confirming the download prompt only records the current time under LAST_TIM_POPUP; tag 1
		// comes from onRestoreFailed and restarts the screen.
		if (tag == R.string.Do_you_want_to_proceed_now__) {
			Context context = getApplicationContext();
			AppPreferences prf = AppPreferences.getInstance(context);
			prf.putLong("LAST_TIM_POPUP", System.currentTimeMillis());
		} else if (tag == 1) {
			restartActivity();
		} else {
			super.onPositive(tag, txt, caller);
		}
	}

	@Override
	public final void onNegative(final int tag, final String text, Object caller) {

		// Tag 7 and the download-prompt tag both lead to the network check; 470139 passes the
		// typed text as a coupon code, with this activity receiving the result in onConfirm.
		if (tag == 7) {
			checkInternetAndStart();
		} else if (tag == R.string.Do_you_want_to_proceed_now__) {
			checkInternetAndStart();
		}

		else if (tag == 470139) {

			AppHelper.validateCoupon(this, text, this);

		} else if (tag == 1) {

			checkNetworkOrShowError(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet);

		} else if (tag == 2110) {
			CityDownloader.startDefaultCityUpdate(this);

		} else {
			super.onNegative(tag, text, caller);
		}

	}

	/**
	 * Does nothing when the network check fails; otherwise it disables the import services through
	 * VoyageImporter.
	 */
	private void checkInternetAndStart() {
		if (!checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
			return;
		}
		VoyageImporter.setServicesEnabled(this, false);

	}

	/**
	 * Passes a download broadcast to the holders of the visible items, unless
	 * the list is scrolling.
	 * 
	 * @param intent
	 * @throws Exception
	 */
	public final void dispatchProgressToItems(final Intent intent) throws Exception {
		// Skipped while a guide is being built in loadGuide or after onDestroy, both of which set
		// isStarted.
		if (isFinishing() || isStarted) {
			return;
		}

		StickyListHeadersRecyclerGridView lsv = recyclerView;
		int firstVisiblePosition = lsv.getFirstVisiblePosition();
		int lastVisiblePosition = lsv.getLastVisiblePosition();

		int childCount = lsv.getChildCount();

		// Widens the range by one row when the layout holds more children than the visible range;
		// first 0, last 2 and 5 children give last 3, so children 0 to 3 are visited.
		int safeCount = lastVisiblePosition + 1;
		if (safeCount < childCount) {
			lastVisiblePosition = safeCount;
		}
		for (int i = firstVisiblePosition; !isFinishing()
				&& i <= lastVisiblePosition; ++i) {

			int diff = i - firstVisiblePosition;
			// Child indexes are positions relative to the first visible row, so the loop stops
			// once it runs past the attached children.
			if (diff >= lsv.getChildCount()) {
				break;
			}

			// Checked on each pass because a scroll or a guide build can begin while the loop
			// runs; the remaining rows are then skipped.
			if (scrolling || isStarted) {
				break;
			}

			View contentView = lsv.getChildAt(diff);
			if (contentView == null) {
				continue;
			}

			Object tag = contentView.getTag();

			// Only item rows carry a holder tag, set in the GuideItemHolder constructor; header
			// rows are passed over.
			if (tag instanceof BaseGuideHolder) {

				BaseGuideHolder holder = (BaseGuideHolder) tag;

				holder.handleDownloadIntent(intent);
			}
		}
		// Mode 122 changes item state in handleDownloadIntent, so the whole list is redrawn as
		// well.
		if (intent.getIntExtra("fbMode", -1) == 122) {
			lsv.postInvalidate();
		}
	}

	@Override
	public final void onPurchased(String productId) {
		super.onPurchased(productId);
		reloadGuides(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context context = getApplicationContext();

		setContentView(R.layout.guide_in_app_activity_mtrip);
		AppPreferences.setResetGmap(context, true);
		imageSuffix = "_thb" + (prefs.isTestBuild() ? "@2x" : "") + ".png";

		setLocale(AppPreferences.getCurrentLocale(context));
		prefs.removeKey("is_edit_mode");

		View button = findViewById(R.id.aboutBtn);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// show about dialog
				final AsyncTask<Void, Void, String> async = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {

						try {

							TripDao dao = TripDao.getInstance(getApplicationContext());
							String text = Description.findFirstText(dao);
							return text;

						} catch (Exception e) {
							AppUtils.logThrowable(e, false);

						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (isFinishing()) {
							return;
						}

						if (result == null) {
							return;
						}

						AppPaths paths = AppPaths.getInstance(getApplicationContext());
						// The web dialog receives the app's files directory as a file URL so that
						// relative references in the text resolve against local files.
						String realyWeWantOnlyTheFiles = "file://" + paths.getDataDir() + "/files";

						WebViewDialogFragment.show(getSupportFragmentManager(), -1, realyWeWantOnlyTheFiles,
								false, result, getString(R.string.About),
								false, -18, false, false, false);
					}

				};

				async.execute();
			}
		});

		View settingBtn = findViewById(R.id.settingTv);
		settingBtn.setOnClickListener(new GuideIAMtripClickListener(this));

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.light_light_gray);
		swipeRefresh.setColorSchemeResources(R.color.mainColor);

		swipeRefresh.setOnRefreshListener(new GuideIAMtripRefreshListener(this));
		swipeRefresh.setDistanceToTriggerSync(prefs.pixels150dp);

		recyclerView = (StickyListHeadersRecyclerGridView) findViewById(R.id.recyclerViewList);
		recyclerView.setHasFixedSize(true);

		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		recyclerView.addItemDecoration(new SpacingDecoration(), 0);

		// The restore flag from the launching intent reaches loadInBackground through the loader
		// arguments; loader id 0 is also the one restarted by reloadGuides and destroyed in
		// onDestroy.
		Bundle bb = new Bundle();
		bb.putBoolean("restore_previous_p",
				getIntent().getBooleanExtra("restore_previous_p", false));
		LoaderManager supportLoaderManager = getSupportLoaderManager();
		supportLoaderManager.initLoader(0, bb, this);

	}

	@Override
	public final void onRestoreFailed(String message) {
		// Tag 1 routes the answers to onPositive, which restarts the screen, and onNegative, which
		// checks the network.
		AppNavigator.showDialogWithButtons(this, getString(R.string.Cancel),
				getString(R.string.try_again), message, 1);
	}

	/**
	 * Maps the guide list one row per position; rows for visible or selected guides render as
	 * section headers, all others as guide items.
	 */
	public final class GuideAdapter extends RecyclerView.Adapter
			implements StickyHeaderAdapter {

		private final ArrayList<Guide> guides;

		private GuideAdapter(ArrayList<Guide> guides) {
			this.guides = guides;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Type 0 gets a header view; every other type, including the -1 of an out-of-range
			// position, gets an item view.
			if (viewType == 0) {
				return new HeaderHolder(inflater.inflate(R.layout.list_hearder, parent,
						false));
			} else {
				return new GuideItemHolder(inflater.inflate(R.layout.guide_in_app_items,
						parent, false));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

			int type = getItemViewType(pos);
			if (type == 0) {
				HeaderHolder hold = (HeaderHolder) holder;
				Guide guide = getGuideAt(pos);
				String upperCase = guide.shortName;
				if (!CommonUtils.isBlank(upperCase))
					hold.titleView.setText(upperCase.toUpperCase());
				else {
					hold.titleView.setText("");
				}
				return;
			}
			if (type == -1) {
				return;
			}

			// The last row gets no next guide, which hides its separator; other rows pass the next
			// guide and the next position to bind.
			boolean lastItem = pos == getItemCount() - 1;

			if (lastItem || pos + 1 >= getItemCount()) {

				GuideItemHolder hold = (GuideItemHolder) holder;
				Guide guide = getGuideAt(pos);
				hold.bind(guide, null, pos);
				return;
			}
			GuideItemHolder hold = (GuideItemHolder) holder;
			Guide guide = getGuideAt(pos);
			Guide nextGuide = getGuideAt(pos + 1);
			hold.bind(guide, nextGuide, pos + 1);
		}

		@Override
		public int getItemViewType(int position) {
			Guide gd = getGuideAt(position);
			// A position outside the list yields -1, which onBindViewHolder leaves unbound.
			if (gd == null) {
				return -1;
			}
			if (gd.visible || gd.selected) {
				return 0;
			} else {
				return 1001;
			}
		}

		@Override
		public int getItemCount() {
			return guides != null ? guides.size() : 0;
		}

		private Guide getGuideAt(int pos) {
			ArrayList<Guide> arr = guides;
			return (pos < 0 || arr == null || pos >= arr.size()) ? null
					: arr.get(pos);
		}

		@Override
		public long getHeaderId(int i) {

			Guide guidePOI = getGuideAt(i);

			if (guidePOI == null) {
				return -200;
			}

			if (guidePOI.selected) {

				return -201;
			}
			return -200;
		}

		@Override
		public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			return new HeaderHolder(inflater.inflate(R.layout.list_hearder, parent,
					false));

		}

		@Override
		public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			Guide guide = getGuideAt(position);

			HeaderHolder hold = (HeaderHolder) holder;

			if (guide != null) {
				String upperCase = guide.shortName;
				if (!CommonUtils.isBlank(upperCase))
					hold.titleView.setText(upperCase.toUpperCase());
				else {
					hold.titleView.setText("");
				}
			} else {
				hold.titleView.setText("");
			}

		}

		@Override
		public boolean isHeader(int itemPosition) {
			return getItemViewType(itemPosition) == 0;
		}

		@Override
		public long getSectionId(int i) {
			Guide guide = getGuideAt(i);
			if (guide == null) {
				return -200;
			}

			if (guide.selected) {
				return -201;
			} else if ((!guide.visible) && guide.owned) {
				return -201;
			}

			return -200;
		}

		@Override
		public int getSpanCount() {
			return 1;
		}

		@Override
		public boolean hasHeaders() {
			return true;
		}

		@Override
		public int getHeaderPosition(int itemPosition) {
			return itemPosition;
		}

		@Override
		public int getIndexInSection(int itemPosition) {
			return itemPosition;
		}
	}

	public static final class HeaderHolder extends RecyclerView.ViewHolder {

		public final TextView titleView;

		public HeaderHolder(View itemView) {
			super(itemView);
			// The header layout's root view must be the TextView, since it is cast directly.
			titleView = (TextView) itemView;
		}
	}

	/**
	 * Shared progress handling for item rows: downloadState holds the guide's download state, with
	 * 10 drawn as indeterminate, 2 as spinning and 4 as tracking progress from broadcasts.
	 */
	private abstract class BaseGuideHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		private final CircularDownloadProgressView progressView;
		protected String guideId;
		public int downloadState, position;

		private BaseGuideHolder(View itemView) {
			super(itemView);

			progressView = (CircularDownloadProgressView) itemView
					.findViewById(R.id.circularDownloadProgressview);
			progressView.setOnClickListener(this);

		}

		/**
		 * Redraws the circular progress view for a guide and state; an intent counts only when its
		 * name extra has the same hash as the guide name, and no intent is compared as -10.
		 */
		public final void updateProgress(String guideName, int state,
				Intent intent) {
			guideId = guideName;

			if (CommonUtils.isBlank(guideName)) {
				progressView.setVisibility(View.GONE);
				return;
			}

			int hash = guideName.hashCode();
			progressView.setVisibility(View.VISIBLE);
			// State 10 shows indeterminate progress whatever the intent says.
			final boolean waiting = state == 10;

			int intentHash = -10;
			if (intent != null) {
				intentHash = CommonUtils.orEmpty(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"))
						.hashCode();
			}

			if (waiting) {
				progressView.startIndeterminate();
				return;
			}

			boolean relatedToCurrentMsg = hash == intentHash;
			if (relatedToCurrentMsg && state == 4) {
				try {
					if (intent == null) {
						if (progressView != null)
							progressView.clearProgress();
						return;
					}
					int messageId = intent.getIntExtra("fbMode", -1);
					switch (messageId) {
					case 121:
					case 125:
					case 130:
					case 131:
						// These modes re-render the holder from its stored state without an
						// intent.
						this.handleDownloadIntent(null);
						break;

					case 124: {
						double[] all = intent
								.getDoubleArrayExtra("BRODCAST_INFO_INTENT");

						if ((isFinishing() || progressView == null || all == null)) {
							break;
						}
						progressView.setVisibility(View.VISIBLE);

						// The array gives the total in slot 0 and the amount done in slot 1; done
						// is raised to at least 1% of the total, so {1000, 0} shows 1 and {200,
						// 50} shows 25.
						double total = all[1];
						total = Math.max(total, Math.abs(all[0] / 100D));

						int percent = (int) (total / all[0] * 100D);
						progressView.setProgressValue(percent);

						break;
					}

					default:
						break;
					}

				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

			} else if (state == 2) {

				progressView.startSpinning();

			} else {
				progressView.clearProgress();
			}
		}

		/**
		 * Updates downloadState from a broadcast meant for this guide and then redraws; a null
		 * intent only redraws from the current state.
		 */
		public final void handleDownloadIntent(Intent intent) {
			boolean waiting = downloadState == 10;

			boolean relatedToCurrentMsg = false;
			if (intent != null) {
				int hash = guideId.hashCode();
				int intentHash = CommonUtils.orEmpty(
						intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER")).hashCode();
				relatedToCurrentMsg = hash == intentHash;
			}
			if (relatedToCurrentMsg) {
				boolean stopped = intent
						.getIntExtra("fbMode", -1) == 126126126;

				boolean installed = intent
						.getIntExtra("fbMode", -1) == 122;

				boolean progressing = intent
						.getIntExtra("fbMode", -1) == 124;

				// An install moves the state to 10 unless it is already there; a stop or progress
				// message moves it to 4.
				if (downloadState != 10 && installed) {
					downloadState = 10;

				} else if (stopped || progressing) {
					downloadState = 4;
				}

			}

			// A holder already at 10 is not redrawn, so its indeterminate animation is not
			// restarted by each broadcast.
			if (waiting && downloadState == 10) {
				return;
			}
			updateProgress(guideId, downloadState, intent);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Tapping the progress view while the state is 2 offers to abort the download; any
			// other tap runs the row's action.
			if (id == R.id.circularDownloadProgressview
					&& !CommonUtils.isBlank(guideId)) {
				boolean queued = downloadState == 2;

				if (queued) {
					AppNavigator.showAbortDownloadDialog((FragmentActivity) GuideIAMtripActivity.this);
					return;
				}

			}

			performAction();

		}

		protected abstract void performAction();
	}

	private final class GuideItemHolder extends BaseGuideHolder {
		public final TextView titleView;
		public boolean hasStatue;
		public ImageView photoView;
		private Guide guide;
		private final View separator;
		public String guideName;
		public TextView statusView;

		public GuideItemHolder(View convertView) {
			super(convertView);
			// The tag lets dispatchProgressToItems find this holder from its child view.
			convertView.setTag(this);
			convertView.setOnClickListener(this);
			separator = convertView.findViewById(R.id.separatorIV);

			photoView = (ImageView) convertView.findViewById(R.id.photoIV);
			// Photo height is the screen height divided by AppPreferences.getImageHeightDivisor(), using
			// integer division.
			photoView.getLayoutParams().height = AppPreferences
					.getInstance(convertView.getContext()).screenHeight
					/ AppPreferences.getImageHeightDivisor();
			titleView = (TextView) convertView.findViewById(R.id.poiTitleTV);
			statusView = (TextView) convertView
					.findViewById(R.id.guideStatueTV);

		}

		public final void bind(Guide guide, Guide nextGuide, int position) {
			this.position = position;
			this.guide = guide;
			// The guide's level is the initial download state, and its short name serves as the id
			// for matching broadcasts.
			downloadState = guide.level;
			updateProgress(guide.shortName, downloadState, null);
			separator.setVisibility(View.VISIBLE);
			// The separator is hidden on the last row and above a row whose guide is visible,
			// since that row renders as a header.
			if (nextGuide == null) {
				separator.setVisibility(View.GONE);
			} else {
				boolean vis = nextGuide.visible;
				if (vis) {
					separator.setVisibility(View.GONE);
				}
			}

			hasStatue = guide.free;
			statusView.setVisibility(hasStatue ? View.VISIBLE : View.GONE);
			Context context = getApplicationContext();
			if (guide.shortName != null) {

				String imageString = guide.shortName.toLowerCase(Locale
						.getDefault()) + imageSuffix;

				String imageUrl = GuideCatalog.resolveUrl(imageString, "graphics",
						context);
				String destDir = AppPaths.getInstance(context).getGraphicsDir();

				ImageLoader.loadFromUrl(imageString, imageUrl, photoView,
						destDir);

			} else {
				photoView.setImageBitmap(null);
			}

			guideId = guide.shortName;
			guideName = guide.getName();

			titleView.setText(guide.getTitle(context));
		}

		@Override
		protected final void performAction() {

			if (isFinishing()) {
				return;
			}

			Context ctx = getApplicationContext();

			AppSettings.saveAppName(guideId, ctx);
			final boolean available = guide.isAvailable();
			AppSettings.setCategoryPoiTranslated(!available, ctx);

			if (available) {

				final AsyncTask<Void, Void, GuideState> async = new AsyncTask<Void, Void, GuideState>() {

					@Override
					protected GuideState doInBackground(Void... params) {

						try {

							GuideQueries.selectGuide(guideId,
									TripDao.getInstance(getApplicationContext()));

							GuideState buildCityStatus = CityDownloader
									.buildCityStatus(getApplicationContext(), guideId, false,
											-1,
											false, true, true);
							return buildCityStatus;

						} catch (Exception e) {

							AppUtils.logThrowable(e, false);

						}
						return null;
					}

					@Override
					protected void onPostExecute(GuideState result) {
						super.onPostExecute(result);
						if (isFinishing()) {
							return;
						}

						// A null, incomplete or outdated status starts a city download; a status
						// with everything ready or no update needed also opens the guide, so an
						// incomplete one that needs no update gets both.
						if (result == null || !result.isAllReady() || result.needsUpdate()) {

							CityDownloader.startCityUpdate(
									GuideIAMtripActivity.this, guideId,
									false, -1, false);

						}

						if (result != null && prefs != null
								&& (result.isAllReady() || !result.needsUpdate())) {
							startSelectionUpdate(GuideIAMtripActivity.this);
						}

					}
				};

				async.execute();

			}

			else {

				// An unavailable guide loads directly only if it was just chosen through
				// onGuideAction; otherwise the user is asked through GuideDialog.
				if (guideId.equalsIgnoreCase(pendingGuideId)) {
					pendingGuideId = null;
					loadGuide(guideId);
				} else {
					GuideDialog.showDialog(getSupportFragmentManager());
				}
			}

		}

	}

	@Override
	public final void onGuideAction(final int itemId) {

		Context applicationContext = getApplicationContext();

		switch (itemId) {

		case 40: {
			AppSettings.setCategoryPoiTranslated(true, applicationContext);
			ActionCallbacks.show(getSupportFragmentManager());

			break;
		}
		case 41:

			AppSettings.setCategoryPoiTranslated(true, applicationContext);
			AppSettings.getInstance(applicationContext);
			pendingGuideId = AppSettings.getAppName();
			loadGuide(pendingGuideId);
			break;

		case 42:

			AppSettings.setCategoryPoiTranslated(false, applicationContext);
			AppSettings.getInstance(applicationContext);
			pendingGuideId = AppSettings.getAppName();
			loadGuide(pendingGuideId);
			break;

		case 43:

			AppSettings.getInstance(applicationContext);
			String name = AppSettings.getAppNameFor(applicationContext);
			addToCart(name, true);
			break;
		case 44:

			reloadGuides(true);

			break;

		case 45:

			checkAndReload();

			break;

		default:
			break;
		}
	}

	/**
	 * Selects the guide, builds its status off the main thread, then starts any needed download
	 * and either reloads the list or opens the guide.
	 */
	private void loadGuide(final String guidePoiName) {

		Context applicationContext = getApplicationContext();
		final boolean categoryPoiTranslated = AppSettings.isCategoryPoiTranslated(applicationContext);

		// The scroll position is kept only for translated loads; otherwise the saved one is
		// dropped so the list opens at the top.
		if (categoryPoiTranslated && recyclerView != null) {
			saveScrollPosition();

		} else {
			prefs.removeKey("KY_KEY_SCROLL_STATE_");

		}

		final AsyncTask<Void, Void, GuideState> async = new AsyncTask<Void, Void, GuideState>() {

			@Override
			protected GuideState doInBackground(Void... params) {

				try {

					GuideQueries.selectGuide(guidePoiName,
							TripDao.getInstance(getApplicationContext()));

					GuideState result = CityDownloader.buildCityStatus(
							getApplicationContext(), guidePoiName,
							categoryPoiTranslated, -1,
							false, true, true);
					return result;

				} catch (Exception e) {

					AppUtils.logThrowable(e, false);

				}
				return null;
			}

			@Override
			protected void onPostExecute(GuideState result) {
				super.onPostExecute(result);
				if (isFinishing()) {
					return;
				}

				// A failed background build returns null; progress dispatch is re-enabled and
				// nothing else is done.
				if (result == null) {
					isStarted = false;
					return;
				}
				boolean allReady = result.isAllReady();

				if (!allReady) {

					// Downloads use the stored legacy code here, unlike performAction, which
					// passes -1.
					CityDownloader.startCityUpdate(GuideIAMtripActivity.this,
							result.guideName, categoryPoiTranslated,
							AppSettings.getLegacyCode(getApplicationContext()), false);

				}

				isStarted = false;

				// A guide that is incomplete and outdated reloads the list to show its new state;
				// in every other case the guide is opened.
				if (!allReady && result.needsUpdate()) {
					reloadGuides(false);
				} else {
					startSelectionUpdate(GuideIAMtripActivity.this);
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Set on the main thread before the build starts, so progress dispatch pauses
				// until onPostExecute clears it.
				isStarted = true;

			}
		};

		async.execute();
	}

	/**
	 * Restarting loader 0 discards any load in progress and runs loadInBackground again with the
	 * new restore flag.
	 */
	private void reloadGuides(boolean restore) {

		Bundle bb = new Bundle();
		bb.putBoolean("restore_previous_p", restore);

		LoaderManager supportLoaderManager = getSupportLoaderManager();
		supportLoaderManager.restartLoader(0, bb, this);

	}

	@Override
	public Loader<ArrayList<Guide>> onCreateLoader(int id, final Bundle args) {
		return new AsyncTaskLoader<ArrayList<Guide>>(this) {

			@Override
			public ArrayList<Guide> loadInBackground() {

				ArrayList<Guide> state = null;

				try {
					// Marks the list as busy so progress dispatch stops until onLoadFinished
					// clears the flag.
					scrolling = true;
					boolean restore = false;
					if (args != null) {
						restore = args.getBoolean("restore_previous_p",
								false);
					}
					// The city id is fixed; the restore flag is passed through unchanged.
					String city = "buenos_aires_buenos_aires";
					state = GuideCatalog.loadGuides(restore, city,
							GuideIAMtripActivity.this);

				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

				return state;
			}

			/**
			 * Handles a request to start the Loader.
			 */
			@Override
			protected void onStartLoading() {
				super.onStartLoading();

				// Forces a fresh load every time the loader starts, since no earlier result is
				// kept and delivered.
				forceLoad();
			}

		};
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Guide>> loader) {
		if (isFinishing()) {
			return;
		}

		if (recyclerView != null) {

			// Removes the adapter when the loader's data is released, so the list does not show
			// guides that are no longer current.
			recyclerView.setAdapter(null);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle counts as scrolling and pauses progress dispatch.
		scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		this.scrollState = scrollState;
		boolean lastItem = true;

		// When idle, or when the saved window runs past the attached children, the list is
		// redrawn; first item 10 with 5 visible and 12 children gives 15 > 12.
		if (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			lastItem = false;
			if (recyclerView != null) {
				int childCount = recyclerView.getChildCount();
				int visible = firstVisibleItem + visibleItemCount;
				lastItem = visible > childCount;
			}
		}
		if (lastItem) {
			if (recyclerView != null) {
				recyclerView.invalidate();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;

	}

	/** A coupon was accepted: the screen starts again to show what it unlocked. */
	@Override
	public final void onConfirm() {
		restartActivity();
	}

	@Override
	public final void onReloadSelectedGuide() {

		Context applicationContext = getApplicationContext();
		AppSettings.setCategoryPoiTranslated(false, applicationContext);
		AppSettings.getInstance(applicationContext);
		loadGuide(AppSettings.getAppName());
	}

	@Override
	public final void onSettingsChanged() {
		if (isFinishing() || prefs == null) {
			return;
		}
		// Runs CheckStoredGuidesTask after a settings change, but not once the activity is
		// finishing or prefs is gone.
		new CheckStoredGuidesTask(this).execute(new Void[0]);

	}

	/**
	 * Static entry points that let other classes open the selected guide, show settings or reload
	 * with restore through the activity.
	 */
	static void startSelectionUpdate(GuideIAMtripActivity activity) {
		new OpenGuideOrAdsTask(activity).execute(new Void[0]);
	}

	static void showGeneralSettings(GuideIAMtripActivity activity) {
		SettingsFragment.showSettings(activity.getSupportFragmentManager());
	}

	static void reloadRestoring(GuideIAMtripActivity activity) {
		activity.reloadGuides(true);
	}

	@Override
	protected final String getScreenName() {
		return "Guide list";
	}

}
