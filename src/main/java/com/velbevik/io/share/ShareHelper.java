/*
 * Builds Android share intents for an itinerary, a trip journal, a trip summary, a free text
 * message, journal pictures and a journal PDF, then opens them. Each public share method starts an
 * anonymous AsyncTask: doInBackground builds the intent on a worker thread, and onPostExecute,
 * back on the main thread, hands it to startShareChooser or, for the PDF, starts it directly.
 * Every builder catches its own exceptions, logs them and returns null, and a null intent ends the
 * flow without opening anything. Several tasks call sendEmptyHandlerMessage(93) on the activity in
 * onPreExecute and sendMessageWithArg(93) in onPostExecute.
 */
package com.velbevik.io.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.api.JournalApi;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.model.TripJournal;
import com.velbevik.model.VoyageSummary;
import com.velbevik.model.b.TimeKey;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * Holds only static methods and a nested callback interface and keeps no fields, so the only state
 * a share carries is what its anonymous task captures: the activity and the method's arguments.
 */
public final class ShareHelper {

	/**
	 * The lint warning is suppressed because the anonymous task holds the activity until it
	 * completes; onPostExecute therefore rechecks null and isFinishing before touching the UI.
	 */
	@SuppressLint("StaticFieldLeak")
	public static void shareItinerary(final BaseMtripActivity activity, final BaseDao dao) {
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				// Runs on a worker thread; the result, null on any failure, is passed to
				// onPostExecute on the main thread.
				return buildShareIntent();
			}


			@Override
			protected void onPostExecute(Intent intent) {
				super.onPostExecute(intent);
				// The activity may have closed while the intent was built; returning here also
				// skips the closing 93 message.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// Sent before the chooser opens and even when the intent is null, so it always
				// follows the message sent in onPreExecute while the activity is still open.
				activity.sendMessageWithArg(93);
				startShareChooser(activity, intent);
			}


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.sendEmptyHandlerMessage(93);
			}


			/**
			 * @return the intent
			 */
			private Intent buildShareIntent() {
				try {
					final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					final String linkUrl = "https://" + TravelGuideUtils.getItineraryUrl(dao);
					String sendViaHtml = TravelGuideUtils.buildDownloadLinksHtml(dao);
					String htmlTemplate = "<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>";
					// A placeholder can occur more than once in the template, and replaceAll
					// replaces every occurrence of it.
					htmlTemplate = htmlTemplate.replaceAll("TRIP_JOURNAL_LINK_TAG", linkUrl)
											   .replaceAll("TRIP_NAME_TAG", activity.getString(R.string.My_itinerary))
											   .replaceAll("SEND_VIA_TAG", sendViaHtml);
					intent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(htmlTemplate));
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_my_itinerary__));
					return intent;
				} catch (final Exception exc) {
					AppUtils.logThrowable(exc, false);
				}
				// Reached only after a caught exception; the null result makes startShareChooser
				// return without opening anything.
				return null;
			}
		}.execute();
	}


	/**
	 * Wraps the intent in a system chooser titled with the Share string. A null or finishing
	 * activity or a null intent is ignored, so callers can pass a builder's result straight
	 * through. If starting fails, for instance when no installed app handles the intent, the error
	 * is logged and a toast is shown.
	 */
	public static void startShareChooser(final FragmentActivity activity, final Intent aShareIntent) {
		if (activity == null || activity.isFinishing() || aShareIntent == null) {
			return;
		}
		try {
			activity.startActivity(Intent.createChooser(aShareIntent, activity.getString(R.string.Share)));
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
			TravelGuideUtils.showMessageToastText(activity, "No app available for this action");
		}
	}


	/**
	 * Same as startShareChooser but launched from a fragment; there is no isFinishing check, and
	 * the failure toast uses the fragment's current activity.
	 */
	public static void startFragmentShareChooser(final Fragment fragment, final Intent aShareIntent) {
		if (fragment == null || aShareIntent == null) {
			return;
		}
		try {
			fragment.startActivity(Intent.createChooser(aShareIntent, fragment.getString(R.string.Share)));
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
			TravelGuideUtils.showMessageToastText(fragment.getActivity(), "No app available for this action");
		}
	}


	/**
	 * Builds an HTML card with the main journal's name, its date range and its share link on a
	 * worker thread, then opens the chooser with the same pair of 93 messages as shareItinerary.
	 */
	@SuppressWarnings("deprecation")
	public static void shareTripJournal(final BaseMtripActivity activity, final BaseDao dao) {
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				return buildShareIntent();
			}


			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				activity.sendMessageWithArg(93);
				startShareChooser(activity, result);
			}


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.sendEmptyHandlerMessage(93);
			}


			/* *************************
			 * Private Methods
			 * ************************/
			/**
			 * @return the intent
			 */
			private Intent buildShareIntent() {
				try {
					final Context context = activity.getApplicationContext();
					final String linkUrl = TravelGuideUtils.getTripShareUrl(dao);
					final String subject = context.getString(R.string.My_Trip_Journal);
					// The date pattern is read from a string resource, so the printed layout
					// follows that resource rather than a fixed pattern.
					final SimpleDateFormat formatdate = new SimpleDateFormat(context.getString(R.string.dd_MMMM_yyyy));
					Date startDate = null;
					Date endDate = null;
					final ArrayList<TimeKey> journalDates = TripJournal.getJournalDates(dao);
					// The first and last entries of the list become the start and end date. With
					// an empty list both stay null; they then compare equal, formatting null
					// throws, and the catch below returns null so no chooser opens.
					if (!journalDates.isEmpty()) {
						startDate = journalDates.get(0);
						endDate = journalDates.get(journalDates.size() - 1);
					}
					final String title = TripJournal.loadMainJournal(false, dao).name;
					// The == test compares references, not times: a one-entry list yields the same
					// object twice and prints one date, while two entries print "start | end",
					// even two distinct entries with the same time.
					final String description = startDate == endDate ? formatdate.format(startDate) : formatdate.format(startDate) + " | " + formatdate.format(endDate);
					String sendViaHtml = TravelGuideUtils.buildDownloadLinksHtml(dao);
					String htmlTemplate = "<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div><div class=\"td\" style=\"color:#999;font-size:12px;clear:both;\">TRIP_DATE_TAG</div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>";
					// The title, dates and links are placed into the HTML unescaped, and are
					// quoted so replaceAll takes '$' and '\' in them literally.
					htmlTemplate = htmlTemplate.replaceAll("TRIP_JOURNAL_LINK_TAG", Matcher.quoteReplacement("https://" + linkUrl)).replaceAll("TRIP_NAME_TAG", Matcher.quoteReplacement(title)).replaceAll("TRIP_DATE_TAG", Matcher.quoteReplacement(description))
											   .replaceAll("SEND_VIA_TAG", Matcher.quoteReplacement(sendViaHtml));
					// The intent is created only after the HTML is complete, so an exception above
					// returns null rather than a partly filled intent.
					Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
					sendIntent.setType("text/html");
					sendIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(htmlTemplate));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					return sendIntent;
				} catch (final Exception exc) {
					AppUtils.logThrowable(exc, false);
				}
				return null;
			}
		}.execute();
	}


	/**
	 * Shares the trip summary text, as an e-mail when byEmail is set.
	 */
	public static void shareAppDetails(final BaseMtripActivity activity, final boolean byEmail) {
		// No 93 messages are sent by this task; the summary is built from the TripDao instance on
		// a worker thread and handed to the chooser.
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				return buildShareIntent();
			}


			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				startShareChooser(activity, result);
			}


			/**
			 * @return the intent
			 */
			private Intent buildShareIntent() {
				try {
					VoyageSummary summary = VoyageSummary.buildSummary(TripDao.getInstance(activity.getApplicationContext()));
					Intent intent;
					// With byEmail, ACTION_SENDTO on a mailto URI with an empty address goes to
					// mail apps with no recipient filled in, and no MIME type is set on this
					// branch. Otherwise a text/html ACTION_SEND reaches any app that accepts
					// shared text.
					if (byEmail) {
						intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
					} else {
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/html");
					}
					// The summary's description is passed through AppUtils.fromHtml for the body,
					// and its title becomes the subject.
					intent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(summary.description));
					intent.putExtra(Intent.EXTRA_SUBJECT, summary.title);
					return intent;
				} catch (final Exception exc) {
					AppUtils.logThrowable(exc, false);
				}
				return null;
			}
		}.execute();
	}


	/**
	 * Shares a caller-supplied message followed by the download links; like shareAppDetails, it
	 * sends no 93 messages.
	 */
	public static void shareTextMessage(final BaseMtripActivity activity, final String message) {
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				return buildShareIntent();
			}


			private Intent buildShareIntent() {
				try {
					final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					// A null message becomes empty through orEmpty, leaving only the break tags
					// and the links; the two break tags separate the message from the links.
					String comment = CommonUtils.orEmpty(message) + "<br/><br/> ";
					String sendViaHtml = TravelGuideUtils.buildDownloadLinksHtml(TripDao.getInstance(activity.getApplicationContext()));
					intent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(comment + sendViaHtml));
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip));
					return intent;
				} catch (final Exception exc) {
					AppUtils.logThrowable(exc, false);
				}
				return null;
			}


			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				startShareChooser(activity, result);
			}
		}.execute();
	}


	/**
	 * Shares one journal picture as an image stream after writing a scaled copy of it into the
	 * device's media store.
	 */
	public static void sharePicture(final BaseMtripActivity activity, final String photoBitmapId) {
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				return buildShareIntent();
			}


			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				activity.getApplicationContext();
				// Tracking runs before startShareChooser checks the intent, so the event is
				// recorded even when the intent is null.
				ScreenNames.trackContentView("picture", "email", -1);
				TrackingHelper.sendEvent("Picture", "Share", "Email", false, false, activity.getApplicationContext());
				activity.sendMessageWithArg(93);
				startShareChooser(activity, result);
			}


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.sendEmptyHandlerMessage(93);
			}


			/**
			 * @return the intent
			 */
			@SuppressWarnings("deprecation")
			private Intent buildShareIntent() {
				try {
					final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("image/*");
					final Context context = activity.getApplicationContext();
					// A null bitmap leaves the intent without EXTRA_STREAM; that intent is still
					// returned and offered in the chooser.
					final Bitmap bmp = JournalBitmapStore.loadScaledBitmap(photoBitmapId, context);
					if (bmp != null) {
						// Put extras in intent
						final String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, photoBitmapId, Picture
								.getCaption(TripDao.getInstance(activity.getApplicationContext()), photoBitmapId));
						// insertImage stores the bitmap with the picture id as title and its
						// caption as description and returns a content URI string, or null when
						// the insert fails; Uri.parse throws on null and the catch then returns
						// null.
						final Uri uri = Uri.parse(url);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
					}
					return intent;
				} catch (final Exception exc) {
					AppUtils.logThrowable(exc, false);
				}
				return null;
			}
		}.execute();
	}


	/**
	 * Same flow as sharePicture, but loads the full bitmap from BitmapStore and only after
	 * checking that its file exists; a missing file yields an image intent with no stream.
	 */
	public static void shareSavedPicture(final BaseMtripActivity activity, final String photoBitmapId) {
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				return buildShareIntent();
			}


			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				activity.getApplicationContext();
				ScreenNames.trackContentView("picture", "email", -1);
				TrackingHelper.sendEvent("Picture", "Share", "Email", false, false, activity.getApplicationContext());
				activity.sendMessageWithArg(93);
				startShareChooser(activity, result);
			}


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.sendEmptyHandlerMessage(93);
			}


			/**
			 * @return the intent
			 */
			@SuppressWarnings("deprecation")
			private Intent buildShareIntent() {
				try {
					final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("image/*");
					final Context context = activity.getApplicationContext();
					if (BitmapStore.fileExists(photoBitmapId, context)) {
						final Bitmap bmp = BitmapStore.loadBitmap(photoBitmapId, context);
						if (bmp != null) {
							// Put extras in intent
							final String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, photoBitmapId, Picture
									.getCaption(TripDao.getInstance(activity.getApplicationContext()), photoBitmapId));
							final Uri uri = Uri.parse(url);
							intent.putExtra(Intent.EXTRA_STREAM, uri);
						}
					}
					return intent;
				} catch (final Exception exc) {
					AppUtils.logThrowable(exc, false);
				}
				return null;
			}
		}.execute();
	}


	/**
	 * Fetches the main journal's PDF and starts a send intent for it directly, without a chooser,
	 * then notifies the callback. The finishing and network checks run on the calling thread
	 * before the task is created; with no connection checkNetworkOrShowError returns false and
	 * nothing is queued.
	 */
	public static void sharePdf(final BaseMtripActivity activity, final ShareCallback callback) {
		if (activity.isFinishing() || !activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
			return;
		}
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				return buildShareIntent();
			}


			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				if (activity.isFinishing()) {
					return;
				}
				// A null intent covers an unshared journal, a blank PDF result and any caught
				// exception; the 93 message is still sent here, but the callback is not called.
				if (result == null) {
					activity.sendMessageWithArg(93);
					return;
				}
				try {
					activity.startActivity(result);
				} catch (Exception e) {
					// An exception from startActivity, such as no app handling PDFs, only shows a
					// notice toast; the flow continues below.
					TravelGuideUtils.showNoticeToast(activity, activity.getString(R.string.no_application_found_to_handle));
				}
				// Runs whether or not startActivity threw, so the message sent in onPreExecute is
				// always followed by this one once a non-null intent arrives. A null result
				// sends it too but returns without calling the callback.
				activity.sendMessageWithArg(93);
				if (callback != null) {
					callback.onShareFinished();
				}
			}


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Unlike the other tasks, the opening message is skipped when the activity is
				// already finishing.
				if (activity.isFinishing()) {
					return;
				}
				activity.sendEmptyHandlerMessage(93);
			}


			/**
			 * @return the intent
			 */
			private Intent buildShareIntent() {
				try {
					BaseDao dao = TripDao.getInstance(activity.getApplicationContext());
					TripJournal journal = TripJournal.loadMainJournal(false, dao);
					// A share id of zero or less returns null before any PDF request is made.
					if (journal.idShare <= 0) {
						return null;
					}
					// The response body is used as a local file path; a blank body returns null.
					String pdf = JournalApi.getJournalPdf(journal.idShare, dao.appContext).body;
					if (CommonUtils.isBlank(pdf)) {
						return null;
					}
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("application/pdf");
					// AppUtils.getFileUri turns the file into the URI for EXTRA_STREAM. setFlags
					// replaces all flags with FLAG_ACTIVITY_NO_HISTORY, which keeps the started
					// activity out of the history stack once the user leaves it.
					intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(dao.appContext, new File(pdf)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					return intent;
				} catch (final Exception exc) {
					AppUtils.logThrowable(exc, false);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Notified only by sharePdf, on the main thread, after a non-null PDF intent was passed to
	 * startActivity, whether or not that start succeeded.
	 */
	public static interface ShareCallback {

		public void onShareFinished();
	}
}
