/*
 * Runs guide downloads as queued background work and reports their progress through in-process
 * broadcasts. startTask stamps each intent with a random run id from 1 to 30 and enqueues it.
 * onStartCommand answers cancels, rebroadcasts and duplicate requests at once, while onHandleWork
 * skips any work whose id is not current and passes each guide to runDownload. From there,
 * handleCityStatus and installGuide fill pendingTasks with one DownloadTask per missing piece of
 * data, and runQueuedTasks runs them in order. The static currentTaskId and taskIds list are
 * shared by every instance: abortDownload sets the id to -1, and every loop and progress call
 * checks it again, so work stops at its next check.
 */
package com.velbevik.dao.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import ar.gob.buenosaires.baturismo.R;

import com.crashlytics.android.Crashlytics;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.action.CityDownloader;
import com.velbevik.api.ServerSync;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.download.ContentSyncTasks;
import com.velbevik.dao.services.download.VoyageSync;
import com.velbevik.download.HttpDownloader;
import com.velbevik.model.BaseModel;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FragmentUtils;
import com.velbevik.view.GuideContainerSplashScreenActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Intent service for managing trip data download and local database installation.
 */
public class DownloadManadgerCTIntentService extends JobIntentService {

	/**
	 * Holds the keys of sku requests now in flight, plus one fixed marker for action 232; it is
	 * static and synchronized because the command thread and the work thread both change it.
	 */
	private static final List<Integer> taskIds = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The single run id that isCurrentTask accepts. Any positive value is current, so the start
	 * value 20 counts as current until startTask or abortDownload replaces it.
	 */
	private static int currentTaskId = 20;

	/**
	 * Expansion-downloader notification that shows progress and is put in the foreground by action
	 * 232; its client intent reopens the splash screen.
	 */
	com.google.android.vending.expansion.downloader.impl.DownloadNotification downloader;

	public static boolean isDownloading(Context activity) {
		return AppPreferences.getInstance(activity).getBooleanPref("IS_DOWNLOADING_DATA");
	}

	/**
	 * Update city cached download status information
	 *
	 * @param sku - the city sku
	 * @param context the application context
	 * @param status - The download status.
	 */
	public static void updateDownloadStatus(String sku, Context context, int status) {
		// Writes the status code to the guide row of that sku. The codes used here are 2 (queued),
		// 4 and 10 (in progress or ready) and 1 (ended without a full install).
		GuideQueries.setDownloadStatus(status, sku, TripDao.getInstance(context));
	}

	/**
	 * Index 0 counts the tasks queued by addTask; index 1 starts at 1 after resetProgress and
	 * grows by one for each task that finishes while its run is still current.
	 */
	private final double[] progress = new double[2];

	/**
	 * Reused for every progress broadcast (fbMode 124), so its extras from an earlier call stay on
	 * it until they are overwritten.
	 */
	private Intent progressIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

	/**
	 * Reused for every state broadcast. Action 128 resends it with only the sku and speed changed,
	 * so it repeats the last fbMode and message that were put on it.
	 */
	private Intent broadcastIntent = new Intent("ba1.ar.gob.buenosaires.baturismo");

	private LinkedList<DownloadTask> pendingTasks = new LinkedList<DownloadTask>();

	/**
	 * Public entry that sends a state code with an empty message; it goes through broadcastState,
	 * so terminal codes also release the request key.
	 */
	public final void broadcastCode(int code, String sku, int speed) {
		broadcastCode(code, "", sku, speed);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Context c = getApplicationContext();

		// Clears the persisted flag when the service is created, so isDownloading reports false
		// until installGuide sets it again.
		setDownloading(false);

		downloader = new com.google.android.vending.expansion.downloader.impl.DownloadNotification(c);
		final Intent configIntent = new Intent(c, GuideContainerSplashScreenActivity.class);
		configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		downloader.setClientIntent(PendingIntent.getActivity(c, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	static void startTask(Context context, Intent intent) {
		// task ids must be positive to be treated as current
		currentTaskId = new Random().nextInt(30) + 1;
		intent.putExtra("TASK_EXECUTE_ID", currentTaskId);
		// The fixed job id 2674 puts every request into the same JobIntentService queue, so
		// onHandleWork runs them one at a time.
		enqueueWork(context, DownloadManadgerCTIntentService.class, 2674, intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent == null) {
				return super.onStartCommand(intent, flags, startId);
			}

			int action = intent.getIntExtra("action", -1);

			// The sku, flag and speed extras together form the request key that
			// ContentSyncTasks.buildTaskId builds; speed defaults to -1 and the flag to true.
			int rawSpeed = intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1);
			String sku = intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER");
			boolean isNCP = intent.getBooleanExtra("BCD_DL_NCP", true);

			// Uses the same key that the default branch adds and broadcastState removes, so a
			// second request for the same sku, flag and speed is ignored until the first one ends,
			// unless it is a cancel request (action 3).
			if (action != 3 && sku != null && getTaskIds().contains(ContentSyncTasks.buildTaskId(sku, isNCP, rawSpeed))) {
				// Passing null to the superclass keeps this duplicate intent from being handed to
				// onHandleWork.
				return super.onStartCommand(null, flags, startId);
			}

			if (action == 3) {
				// The second flag decides whether abortDownload also sends the finished broadcast
				// and stops the service; the passed id only clears currentTaskId if it matches.
				boolean sendBroadcasts = intent.getBooleanExtra("BCD_NCP_SPEED_BIG_HACK_S55_MIC_PHONE", true);
				int taskId = intent.getIntExtra("TASK_EXECUTE_ID", -1);
				abortDownload(sku, isNCP, rawSpeed, true, sendBroadcasts, taskId);
			} else {
				if (action == 128) {
					if (broadcastIntent == null) {
						return super.onStartCommand(null, flags, startId);
					}
					broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", sku);
					broadcastIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", rawSpeed);
					// Goes through the local override of sendBroadcast, so only receivers inside
					// this process get it.
					sendBroadcast(broadcastIntent);
					return super.onStartCommand(null, flags, startId);
				} else if (action == 232) {
					// Puts the service in the foreground before any long sync starts.
					startForeground(com.google.android.vending.expansion.downloader.impl.DownloadNotification.NOTIFICATION_ID, downloader.getNotification());
					if (intent.getBooleanExtra("BCD_NCP_SPEED_BIG_HACK_S554_MIC_PHONE", true)) {
						// A sync-all request whose id is not current resets everything an abort
						// would reset, but without broadcasting code 125 or stopping the service.
						if (!isCurrentTask(intent.getIntExtra("TASK_EXECUTE_ID", -1))) {
							if (downloader != null) {
								downloader.cancel();
							}
							if (pendingTasks != null) {
								pendingTasks.clear();
							}
							clearTaskIds();
							Context app = getApplicationContext();
							FragmentUtils.refresh();
							GuideQueries.resetDownloadingStatus(TripDao.getInstance(app));
							setDownloading(false);
							HttpDownloader.cancelDataQueries();
						}
					}

					// The hash code of a fixed string marks that a sync-all is already pending.
					// Only the first such request sends the finished broadcast and goes on to
					// onHandleWork; later ones are dropped until the list is cleared.
					int uid = "wfrgqtbfvqtbggter_test".hashCode();
					if (!getTaskIds().contains(uid)) {
						getTaskIds().add(uid);
						TripDao.getInstance(getApplicationContext());
						VoyageSync.sendFinishedBroadcast(getApplicationContext());
					} else {
						return super.onStartCommand(null, flags, startId);
					}
					return super.onStartCommand(intent, flags, startId);

				} else {
					// Any other action marks the guide as queued (2) and records its key, so
					// repeated requests for it are ignored until broadcastState releases the key.
					updateDownloadStatus(sku, getApplicationContext(), 2);
					getTaskIds().add(ContentSyncTasks.buildTaskId(sku, isNCP, rawSpeed));
					VoyageSync.sendFinishedBroadcast(getApplicationContext());
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, true);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fields are nulled after teardown, and the null checks in broadcastState, addTask,
		// runQueuedTasks and onProgress let calls that arrive later return quietly.
		setDownloading(false);
		pendingTasks = null;
		getTaskIds().clear();
		broadcastIntent = null;
		progressIntent = null;
		if (downloader != null) {
			downloader.cancel();
			downloader = null;
		}
	}

	private static synchronized List<Integer> getTaskIds() {
		return taskIds;
	}

	@Override
	protected void onHandleWork(Intent intent) {
		if (intent == null) {
			return;
		}

		try {
			int taskId = intent.getIntExtra("TASK_EXECUTE_ID", -1);
			// Work from a run that startTask has since replaced, or that an abort has ended, is
			// dropped here without any broadcast.
			if (!isCurrentTask(taskId)) {
				return;
			}
			int action = intent.getIntExtra("action", -1);

			if (action == 2) {
				// Actions 2 and 5 run the same download; only 5 sets isAutoDownload, which adds
				// the expansion task and is passed on to the map, metro, wiki and picture tasks.
				runDownload(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), intent.getBooleanExtra("BCD_DL_NCP", true), intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1), intent.getBooleanExtra("action_import", false), intent.getBooleanExtra("action_importd2", false), false, taskId);
			} else if (action == 5) {
				runDownload(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), intent.getBooleanExtra("BCD_DL_NCP", true), intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1), intent.getBooleanExtra("action_import", false), intent.getBooleanExtra("action_importd2", false), true, taskId);
			} else if (action == 232) {
				boolean actionImport = intent.getBooleanExtra("action_import", false);
				Cursor cur = null;
				try {
					// For each stored guide, the destination id column is passed as the speed
					// argument of runDownload, so the request key is built from sku, false and
					// that id.
					cur = DestinationQueries.queryGuideSkus(TripDao.getInstance(getApplicationContext()));
					if (cur != null && cur.getCount() > 0) {
						int indexZDS = cur.getColumnIndex("ZDS_ZIDM");
						int indexSKU = cur.getColumnIndex("ZGUIDE_SKU");
						// isCurrentTask is checked again on each row, so an abort during one guide
						// stops the loop before the next guide starts.
						while (cur.moveToNext() && isCurrentTask(taskId)) {
							String sku = cur.getString(indexSKU);
							// Blank skus and the literal "-1" are skipped.
							if (!CommonUtils.isBlank(sku) && !"-1".equalsIgnoreCase(sku)) {
								int destinationId = cur.getInt(indexZDS);
								runDownload(sku, false, destinationId, actionImport, false, false, taskId);
							}
						}
					} else {
						// no guides stored yet: download the default guide
						runDownload("buenos_aires_buenos_aires", false, -1, false, false, false, taskId);
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, true);
				} finally {
					AppUtils.closeCursor(cur);
					// Runs even after an exception, so listeners always learn that the sync-all
					// pass has ended.
					VoyageSync.sendFinishedBroadcast(getApplicationContext());
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, true);
		}
	}

	private void setDownloading(boolean isDownloading) {
		AppPreferences.getInstance(getApplicationContext()).putBoolean("IS_DOWNLOADING_DATA", isDownloading);
	}

	@Override
	public void sendBroadcast(final Intent intent) {
		// Every broadcast from this service, including those sent through the Context API, is
		// delivered through LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private static void clearTaskIfCurrent(int taskId) {
		if (DownloadManadgerCTIntentService.currentTaskId != taskId) {
			return;
		}
		// Setting the id to -1 makes isCurrentTask false for every run id, because only positive
		// ids count as current.
		DownloadManadgerCTIntentService.currentTaskId = -1;
	}

	private static boolean isCurrentTask(int taskId) {
		// Example: after startTask chose 7, only work stamped 7 is current; after an abort sets
		// -1, even work stamped -1 fails the positive test.
		return DownloadManadgerCTIntentService.currentTaskId > 0 && DownloadManadgerCTIntentService.currentTaskId == taskId;
	}

	private void abortDownload(String sku, boolean isNCP, int rawSpeed, boolean sendStatus, boolean sendBroadcasts, int taskId) {
		// The id is cleared first, so loops in onHandleWork and runQueuedTasks see the run as
		// ended at their next check while the rest of the teardown runs.
		clearTaskIfCurrent(taskId);

		if (downloader != null) {
			downloader.cancel();
		}

		clearTaskIds();

		Context app = getApplicationContext();

		FragmentUtils.refresh();
		// Resets the downloading status of the stored guides and the persisted flag, so the UI
		// stops showing any guide as in progress.
		GuideQueries.resetDownloadingStatus(TripDao.getInstance(app));
		setDownloading(false);

		if (sendStatus) {
			// Code 125 is one of the states for which broadcastState removes the request key.
			broadcastState(125, "", sku, isNCP, rawSpeed);
		}
		HttpDownloader.cancelDataQueries();

		if (sendBroadcasts) {
			VoyageSync.sendFinishedBroadcast(app);
			// Stops the whole service, not just this run.
			stopSelf();
		}
	}

	static void clearTaskIds() {
		if (getTaskIds() != null) {
			getTaskIds().clear();
		}
	}

	private void broadcastState(int state, String errorMessage, String sku, boolean isNCP, int rawSpeed) {
		if (broadcastIntent == null) {
			return;
		}

		// Codes 121, 130, 131 and 125 end a request and release its key, so the same sku can be
		// requested again. Other codes, including 121121, leave the key in place.
		if (state == 121 || state == 130 || state == 131 || state == 125) {
			getTaskIds().remove(ContentSyncTasks.buildTaskId(sku, isNCP, rawSpeed));
		}

		broadcastIntent.putExtra("fbMode", state);
		broadcastIntent.putExtra("BRODCAST_INFO_INTENT", errorMessage);
		broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", errorMessage);
		broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", sku);
		broadcastIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", rawSpeed);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastCode(int code, String message, String sku, int speed) {
		// Always passes false as the flag, so for terminal codes the key it removes is the one
		// built with false.
		broadcastState(code, message, sku, false, speed);
	}

	private void runDownload(String hackForChineseCaracter, boolean isNcp, int rawSpeed, boolean action_import, boolean actionImportd2, boolean isAutoDownload, int taskId) {
		this.getClass().getName();
		new EmptyHolder(0);
		GuideState status = null;
		try {

			// A blank sku ends the call before any broadcast or status change.
			if (CommonUtils.isBlank(hackForChineseCaracter)) {
				return;
			}

			Context app = getApplicationContext();
			TripDao.getInstance(app);
			FragmentUtils.refresh();

			try {
				// Crash-report keys are set for context only; a failure here is ignored so the
				// download still goes on.
				Crashlytics.setString("current", hackForChineseCaracter);
				Crashlytics.setString("language", AppPreferences.getCurrentLocale(app).getLanguage());
				FragmentUtils.refresh();
			} catch (Exception e) {
				//don't care
			}
			status = CityDownloader.buildCityStatus(app, hackForChineseCaracter, isNcp, rawSpeed, actionImportd2, action_import, true);
			// A guide with all data present is marked 10 and announced with code 126, and nothing
			// is queued.
			if (status.isAllReady()) {
				updateDownloadStatus(status.guideName, app, 10);
				broadcastCode(126, status.guideName, rawSpeed);
				return;
			}

			chooseEdition(app, status.guideName);
			handleCityStatus(status, rawSpeed, action_import, isAutoDownload, taskId);
		} catch (Exception e) {
			AppUtils.logThrowable(e, true);
			if (isCurrentTask(taskId)) {
				abortDownload(hackForChineseCaracter, isNcp, rawSpeed, false, true, taskId);
			}
			// The failure message is broadcast even when abortDownload did not run because the run
			// was no longer current; "city_error" names the guide if no status was built.
			broadcastCode(121, getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@example.com") + " (451)", status != null ? status.guideName : "city_error", rawSpeed);
		} finally {
			if (downloader != null) {
				// The notification is dismissed when the call ends, on success as well as on
				// failure.
				downloader.cancel();
			}
		}
	}

	/**
	 * Returns which city edition to use: coupon or full.
	 *
	 * @param context the application context
	 * @param sku     the city guide sku
	 * @return the edition name
	 */
	private static String chooseEdition(Context context, String sku) {
		AppSettings.getInstance(context);
		// The edition depends on a setting looked up for the sku: "coupon" when the
		// always-show-accommodation preference is set for it, "full" otherwise.
		String isoCode = AppSettings.valueOrEmpty(context, sku);
		String edition;

		if (AppPreferences.isAlwaysShowAccommodation(isoCode, context)) {
			edition = "coupon";
		} else {
			AppPreferences.isListPoiAroundMe(isoCode, context);
			edition = "full";
		}
		return edition;
	}

	private void handleCityStatus(GuideState status, int rawSpeed, boolean actionImport, boolean isAutoDownload, int taskId) {
		Context app = getApplicationContext();
		try {
			JSONObject speed = ContentSyncTasks.loadDefaultSize(app);

			// A null or empty warning lets the install go ahead; a non-empty one ends the run and
			// is sent as code 130 with the warning text.
			String message = CityDownloader.getStorageWarning(status, app, speed);
			if (message != null) {
				if (message.length() > 0) {
					if (isCurrentTask(taskId)) {
						abortDownload(status.guideName, status.ipFiltered, rawSpeed, false, true, taskId);
					}
					broadcastState(130, message, status.guideName, status.ipFiltered, rawSpeed);
					return;
				} else {
					installGuide(status, rawSpeed, isAutoDownload, actionImport, taskId);
				}
			} else {
				installGuide(status, rawSpeed, isAutoDownload, actionImport, taskId);
			}
		} catch (Exception e) {
			boolean isConnected = AppUtils.isInternetReachable(app);
			// Reachability is checked first, so the failure is reported as 121121 with a network
			// message when offline, and as 131 with the exception text when online.
			AppUtils.logThrowable(e, isConnected);
			try {
				if (isCurrentTask(taskId)) {
					abortDownload(status.guideName, status.ipFiltered, rawSpeed, false, true, taskId);
				}

				if (!isConnected) {
					broadcastState(121121, getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@example.com") + " (450)", status.guideName, status.ipFiltered, rawSpeed);
				} else {
					broadcastState(131, "C102 \n" + e.getMessage(), status.guideName, status.ipFiltered, rawSpeed);
				}
			} catch (Exception ee) {
				AppUtils.logThrowable(ee, true);
			}
		}
	}

	private void installGuide(GuideState status, int rawSpeed, boolean isAutoDownload, boolean withCategories, int taskId) {
		// The same key that onStartCommand recorded for this request; it is removed in the finally
		// block however the install ends.
		Integer taskGuideId = ContentSyncTasks.buildTaskId(status.guideName, status.ipFiltered, rawSpeed);
		Context app = getApplicationContext();
		try {
			setDownloading(true);
			// Must run before queueDownloadTasks, because addTask counts into progress[0] from
			// zero.
			resetProgress();
			if (downloader != null) {
				if (status.hasDownloadData && status.hasSource()) {
					downloader.setTitle(status.sourceUrl, status.isUsable());
				} else {
					downloader.setTitle("", true);
				}
			}

			if (status.hasDownloadData) {
				// With download data the guide is marked 10 and announced with 128; without it, it
				// is marked 4 and announced with 126126126.
				updateDownloadStatus(status.guideName, app, 10);
				broadcastCode(128, status.guideName, rawSpeed);
			} else {
				updateDownloadStatus(status.guideName, app, 4);
				broadcastCode(126126126, status.guideName, rawSpeed);
			}

			queueDownloadTasks(status, rawSpeed, isAutoDownload, withCategories, taskId);
			int install = runQueuedTasks(taskId);

			if (status.forced) {
				// For a forced guide the result is treated as success whatever the tasks returned.
				install = -1;
			}
			// Example: still current with result -1 gives status 10; result -9, or a run that was
			// aborted meanwhile, gives status 1.
			updateDownloadStatus(status.guideName, app, !isCurrentTask(taskId) || install != -1 ? 1 : 10);

			if (install == 0) {
				// Result 0 means nothing ran or the run stopped being current, so code 125
				// releases the key.
				broadcastState(125, "", status.guideName, status.ipFiltered, rawSpeed);
			} else {
				if (install != -1) {
					if (isCurrentTask(taskId)) {
						// Rebuilds the status after a failed run, so the 121 message describes
						// what is still missing.
						GuideState refreshed = CityDownloader.buildCityStatus(app, status.guideName, status.ipFiltered, rawSpeed, status.forced, withCategories, true);
						broadcastCode(121, "C103-" + refreshed.toString(), refreshed.guideName, rawSpeed);
					}
					if (isCurrentTask(taskId)) {
						abortDownload(status.guideName, status.ipFiltered, rawSpeed, false, true, taskId);
					}
				} else {
					VoyageSync.sendFinishedBroadcast(app);
				}
			}

		} catch (Exception e) {
			AppUtils.logThrowable(e, true);
		} finally {

			if (getTaskIds() != null && !getTaskIds().isEmpty()) {
				getTaskIds().remove(taskGuideId);
			}
			resetProgress();
			// The finally block always clears the flag and progress, even after a failure that was
			// only logged.
			setDownloading(false);
		}

	}

	private void queueDownloadTasks(final GuideState status, final int rawSpeed, boolean isAutoDownload, boolean actionImport, int taskId) {

		// the same GuideState is added to DownloadTasks
		if (isAutoDownload) {
			// Every task shares the same GuideState, so a flag changed by one task is seen by the
			// tasks after it. Tasks run in the order they are added here.
			addTask(new ExpansionDownloadTask(this, getString(R.string.Downloading_Poi_Database), status, taskId, status));
		}

		if (!status.userDataUpdated) {
			addTask(new DocumentSyncTask(this, getString(R.string.Downloading_map_data), status, taskId, status));
		}

		if (!status.hasWeather) {
			addTask(new TripDatabaseSyncTask(this, getString(R.string.Downloading_map_data), status, taskId, status));
		}

		if (!status.hasDownloadData) {
			addTask(new DownloadTask(getString(R.string.Downloading_Poi_Database), status, taskId) {
				@Override
				public void run() {
					Context app = getApplicationContext();
					// The anonymous task reports success through succeeded; only after a
					// successful database sync does it rename the notification and sync
					// itineraries.
					succeeded = ContentSyncTasks.syncTripDatabase(status, this, app);
					if (succeeded) {
						if (!status.isUsable()) {
							broadcastCode(128, status.guideName, rawSpeed);
						}
						try {
							if (downloader != null) {
								downloader.setTitle(GuideQueries.getGuideNameBySku(TripDao.getInstance(app), status.guideName), false);
							}
						} catch (Exception e) {
							AppUtils.logThrowable(e, false);
						}
						ServerSync.syncItineraries(status.guideName, app, this);
					}
				}
			});
		}

		if (!status.hasPoiSync) {
			// Clearing hasPictures whenever POI sync is missing makes sure the media task at the
			// end is queued as well.
			status.hasPictures = false;
			addTask(new ContentUpdateTask(this, "", status, taskId, status, actionImport));
		}

		if (!status.hasDownloadData && !status.forced) {
			// Queued only when there is no download data and the guide is not forced.
			addTask(new PoiDatabaseDeleteTask(this, getString(R.string.Downloading_Poi_Database), status, taskId, status, rawSpeed));
		}

		if (!status.hasEditData) {
			addTask(new GuideCatalogLoadTask(this, getString(R.string.Downloading_map_data), status, taskId, status));
		}

		if (!status.hasMapData) {
			addTask(new MapSyncTask(this, getString(R.string.Downloading_map_data), status, taskId, status, rawSpeed, isAutoDownload));
		}

		if (!status.hasResourceSource) {
			addTask(new DownloadTask(getString(R.string.Downloading_routing_data), status, taskId) {
				@Override
				public void run() {
					succeeded = ContentSyncTasks.syncStreets(status, this, getApplicationContext());
				}
			});
		}

		if (!status.hasResourceMap) {
			addTask(new MetroSyncTask(this, getString(R.string.Downloading_routing_data), status, taskId, status, isAutoDownload));
		}

		if (!status.hasWiki) {
			addTask(new WikiSyncTask(this, getString(R.string.Downloading_wiki_data), status, taskId, status, isAutoDownload));
		}

		if (!status.hasOffline) {
			addTask(new WeatherSyncTask(this, getString(R.string.Downloading_map_data), status, taskId, status));
		}

		if (!status.downloaded) {
			addTask(new PictureSyncTask(this, getString(R.string.Downloading_picture_data), status, taskId, status, isAutoDownload));
		}

		if (!status.hasPictures) {
			addTask(new PoiMediaDownloadTask(this, getString(R.string.Downloading_picture_data), status, taskId, status));
		}
	}

	private int runQueuedTasks(int taskId) {

		// Returns 0 when nothing was queued or the run is no longer current, -1 when every task
		// succeeded (or the guide is forced) and the run is still current, and -9 otherwise.
		if (pendingTasks == null || pendingTasks.isEmpty() || !isCurrentTask(taskId)) {
			return 0;
		}

		try {
			ArrayList<String> failedGuides = new ArrayList<String>();

			boolean isFirstTask = true;
			boolean isSuccessful = true;

			new EmptyHolder();

			while (isCurrentTask(taskId) && pendingTasks != null && !pendingTasks.isEmpty()) {
				DownloadTask currentTask = pendingTasks.removeFirst();
				GuideState currentCity = currentTask.initialState;

				// Once a guide is in failedGuides, its remaining tasks are taken off the queue
				// without running.
				if (failedGuides.contains(currentCity.guideName)) {
					continue;
				}

				if (isFirstTask && !currentCity.isUsable()) {
					// Sends one first progress update at the current done count before the first
					// task of a guide that is not yet usable.
					currentTask.onProgress(new double[]{progress[0], 0.0D}, null, currentCity);
					isFirstTask = false;
				}

				currentTask.run();

				// Forced guides count as successful even when a task fails.
				isSuccessful &= currentTask.succeeded || currentCity.forced;

				// a failed task of a forced guide skips the guide's remaining tasks
				if (currentTask.isCancelled() && currentCity.forced && !currentTask.succeeded) {
					failedGuides.add(currentCity.guideName);
					continue;
				}

				// isCancelled is true while the task's run is still current, so here a failed task
				// of a current run stops the loop. The task stays removed and the result is -9.
				if (currentTask.isCancelled() && !isSuccessful) {
					break;
				}

				if (currentTask.isCancelled()) {
					// Example: with four tasks queued, progress moves from {4, 1} to {4, 2} after
					// the first finished task.
					progress[1] += 1.0;
					currentTask.onProgress(progress, currentTask.getLabel(), currentCity);
				}
			}

			if (!isCurrentTask(taskId) && pendingTasks != null) {
				// Drops tasks left over from an aborted run, so a later run does not start them.
				pendingTasks.clear();
			}

			if (isSuccessful && isCurrentTask(taskId)) {
				return -1;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, true);
		}

		return isCurrentTask(taskId) ? -9 : 0;
	}

	private void addTask(DownloadTask task) {
		// isCancelled returns true only while the task's id is current, so a task created for a
		// replaced or aborted run is never queued or counted.
		if (!task.isCancelled()) {
			return;
		}
		if (pendingTasks == null) {
			pendingTasks = new LinkedList<DownloadManadgerCTIntentService.DownloadTask>();
		}
		pendingTasks.addLast(task);
		// Each queued task adds one to the total that the notification and progress broadcasts
		// report.
		progress[0] += 1.0;
	}

	private void resetProgress() {
		progress[0] = 0.0D;
		progress[1] = 1.0D;
	}

	static boolean alwaysTrue() {
		return true;
	}

	/**
	 * Inner class so that each task can reach the service's progress array, notification, progress
	 * intent and run id check.
	 */
	public abstract class DownloadTask extends BaseModel {

		private final GuideState initialState;
		/**
		 * Starts true, so a task whose run method never sets it counts as successful.
		 */
		public boolean succeeded = true;
		public int weight = 1;
		private final String label;
		protected final int taskId;

		public DownloadTask(String label, GuideState initialState, int taskId) {
			this.label = label;
			this.initialState = initialState;
			this.taskId = taskId;
		}

		@Override
		public final void onProgress(double[] rate, String label, GuideState state) {
			if (progressIntent == null || !isCurrentTask(taskId)) {
				return;
			}

			// Progress is shown only while the guide is not yet usable, or when no state is given.
			boolean isTripDataDownloading = state == null || !state.isUsable();

			if (!isTripDataDownloading) {
				return;
			}

			if (downloader != null) {
				// Reports the queued count and the done count plus the fraction rate[1] / rate[0],
				// both cut to long. Example: progress {4, 2} with rate {200, 100} gives 2.5, shown
				// as 2.
				downloader.onDownloadProgress(new DownloadProgressInfo((long) progress[0], (long) (progress[1] + rate[1] / rate[0]), 1L, -1.0f));
			}

			progressIntent.putExtra("fbMode", 124);
			progressIntent.putExtra("BRODCAST_INFO_INTENT", new double[]{progress[0], progress[1] + rate[1] / rate[0]});

			// A null label falls back to the label the task was built with.
			String l = label != null ? label : this.label;

			progressIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", l);

			if (state != null) {
				progressIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", state.guideName);
				// The retry count of the state goes under the same extra key that state broadcasts
				// use for speed.
				progressIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", state.retryCount);
			}

			sendBroadcast(progressIntent);
		}

		public final String getLabel() {
			return label;
		}

		@Override
		public final boolean isCancelled() {
			// Returns true while this task's run id is still current; the queue and run loop use
			// it for that check.
			return isCurrentTask(taskId);
		}

	}

}
