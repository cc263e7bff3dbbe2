/*
 * Static helpers that build and share the details of a trip's accommodation entry.
 * inflateAccommodationItem inflates one row layout and shows or hides each field depending on
 * whether its string is blank, with addTags filling the tag chips. shareVoyage runs the database
 * work in an AsyncTask, then on the main thread either passes the data to ShareTask for email,
 * opens a plain-text share chooser, or opens a calendar event editor. The email and text paths
 * share buildItineraryText and differ only in the line break they pass.
 */
package com.velbevik.view.fragment.itinerary;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.flexbox.FlexboxLayout;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CityRepository;
import com.velbevik.model.Poi;
import com.velbevik.model.Visit;
import com.velbevik.task.ShareTask;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.web.WebHtmlHelper;

import java.util.Iterator;

public final class VoyageItemViews {

    /**
     * Every string argument is optional. The check-in and check-out label/value pairs are toggled
     * together, while reservation, room type and comment hide their whole containing layout.
     */
    public static View inflateAccommodationItem(String checkInTime,
                                                String checkOutTime,
                                                String nightNumberTime,
                                                String reservationNumber,
                                                String roomType,
                                                String comment,
                                                String tags,
                                                String checkInTimeStr,
                                                String checkOutTimeStr,
                                                Context context,
                                                ViewGroup parent) {

        // attachToRoot is false: parent only supplies layout params, and the caller must add the
        // returned view itself.
        final View baseView = LayoutInflater.from(context).inflate(R.layout.voyage_transport_acco_checking_items, parent, false);
        final TextView checkInLabelTV = ((TextView) baseView.findViewById(R.id.checkInTV));
        final TextView checkInRefTV = ((TextView) baseView.findViewById(R.id.checkInRefTV));
        if (!CommonUtils.isBlank(checkInTime)) {
            checkInLabelTV.setVisibility(View.VISIBLE);
            checkInRefTV.setVisibility(View.VISIBLE);
            checkInRefTV.setText(checkInTime);
        } else {
            checkInRefTV.setVisibility(View.GONE);
            checkInLabelTV.setVisibility(View.GONE);
        }
        final TextView checkOutLabelTV = ((TextView) baseView.findViewById(R.id.checkOutTV));
        final TextView checkOutRefTV = ((TextView) baseView.findViewById(R.id.checkOutRefTV));
        if (!CommonUtils.isBlank(checkOutTime)) {
            checkOutLabelTV.setVisibility(View.VISIBLE);
            checkOutRefTV.setVisibility(View.VISIBLE);
            checkOutRefTV.setText(checkOutTime);
        } else {
            checkOutRefTV.setVisibility(View.GONE);
            checkOutLabelTV.setVisibility(View.GONE);
        }

        // NUMBER OF NIGHTS
        final TextView numberNightRefTV = ((TextView) baseView.findViewById(R.id.numberNightRefTV));
        final TextView numberNightTV = (TextView) baseView.findViewById(R.id.numberNightTV);
        // When the value is blank its text is cleared, but only numberNightTV is hidden;
        // numberNightRefTV stays visible with empty text.
        if (!CommonUtils.isBlank(nightNumberTime)) {
            numberNightRefTV.setText(nightNumberTime);
            numberNightTV.setVisibility(View.VISIBLE);
        } else {
            numberNightRefTV.setText("");
            numberNightTV.setVisibility(View.GONE);
        }

        // RESERVATION
        View reservationLL = baseView.findViewById(R.id.reservationLL);
        final TextView reservationRefTV = ((TextView) baseView.findViewById(R.id.reservationRefTV));
        if (!CommonUtils.isBlank(reservationNumber)) {
            reservationRefTV.setText(reservationNumber);
            reservationLL.setVisibility(View.VISIBLE);
        } else {
            reservationLL.setVisibility(View.GONE);
        }

        // ROOM TYPE
        View roomTypeLL = baseView.findViewById(R.id.titleRoomTypeLL);
        final TextView roomTypeRefTV = ((TextView) baseView.findViewById(R.id.roomTypeRefTV));
        if (!CommonUtils.isBlank(roomType)) {
            roomTypeLL.setVisibility(View.VISIBLE);
            roomTypeRefTV.setText(roomType);
        } else {
            roomTypeLL.setVisibility(View.GONE);
        }

        // COMMENT
        View commentLL = baseView.findViewById(R.id.titleCommentLL);
        TextView commentRefTV = ((TextView) baseView.findViewById(R.id.commentRefTV));
        if (!CommonUtils.isBlank(comment)) {
            // Line breaks (\r\n or \n) become <br/> before HTML parsing, because fromHtml would
            // otherwise collapse them. For example, "late\r\narrival" becomes "late<br/>arrival".
            commentRefTV.setText(AppUtils.fromHtml(WebHtmlHelper.fixImageTags(comment.replaceAll("(\r\n|\n)", "<br/>"))));
            commentLL.setVisibility(View.VISIBLE);
        } else {
            commentLL.setVisibility(View.GONE);
        }

        // TAG
        final FlexboxLayout flexboxLayout = ((FlexboxLayout) baseView.findViewById(R.id.tagFL));
        addTags(flexboxLayout, tags);

        //Check In
        final TextView checkInTimeRefTV = ((TextView) baseView.findViewById(R.id.checkInTimeRefTV));
        // These time strings are separate from checkInTime and checkOutTime above, and each one
        // hides only its own value view.
        if (!CommonUtils.isBlank(checkInTimeStr)) {
            checkInTimeRefTV.setText(checkInTimeStr);
            checkInTimeRefTV.setVisibility(View.VISIBLE);
        } else {
            checkInTimeRefTV.setVisibility(View.GONE);
        }

        //Check Out
        final TextView checkOutTimeRefTV = ((TextView) baseView.findViewById(R.id.checkOutTimeRefTV));
        if (!CommonUtils.isBlank(checkOutTimeStr)) {
            checkOutTimeRefTV.setText(checkOutTimeStr);
            checkOutTimeRefTV.setVisibility(View.VISIBLE);
        } else {
            checkOutTimeRefTV.setVisibility(View.GONE);
        }


        return baseView;
    }

    /**
     * Tags arrive as one string joined by "---###---". For example, "wifi---###---pool" adds two
     * tag views. New views are appended to whatever the layout already holds, and blank input only
     * hides the layout.
     */
    public static void addTags(FlexboxLayout flexboxLayout, String tags) {
        if (!CommonUtils.isBlank(tags)) {
            String[] tagList = tags.split("---###---");
            for (String ti : tagList) {
                flexboxLayout.addView(createTagView(ti, flexboxLayout, flexboxLayout.getContext()));
            }
            flexboxLayout.setVisibility(View.VISIBLE);
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The layout's root view must be a TextView, because it is cast directly.
     */
    private static View createTagView(String ti, ViewGroup flexboxLayout, Context context) {
        final View v = LayoutInflater.from(context).inflate(R.layout.voyage_transport_acco_tag_items, flexboxLayout, false);
        ((TextView) v).setText(ti);
        return v;
    }

    /**
     * Any other value of what does nothing. Each case starts its own AsyncTask, so the database
     * reads stay off the main thread and the UI work happens in onPostExecute.
     */
    public static void shareVoyage(final BaseMtripActivity activity, final MtripBaseFragment fragment, final Poi data, int what) {
        switch (what) {
            case 0: { // email

                new AsyncTask<Void, Void, Object[]>() {

                    @Override
                    protected Object[] doInBackground(Void[] params) {
                        return collectShareData();
                    }

                    // Returns [poiId, subject, text, name, category, picture], or null if any step
                    // throws. The subject joins the city name for data.dbId and the category name
                    // with " | ".
                    private Object[] collectShareData() {
                        try {
                            TripDao dao = TripDao.getInstance(activity.getApplicationContext());
                            String text = buildItineraryText(dao, "<br>", data, activity);
                            String subject = CityRepository.getCityName(dao, data.dbId) + " | " + data.categoryName;
                            return new Object[]{data.poiId, subject, text, data.name, data.category, data.picture};
                        } catch (Exception ex) {
                            AppUtils.logThrowable(ex, false);
                        }
                        return null;
                    }


                    @Override
                    protected void onPostExecute(Object[] result) {
                        super.onPostExecute(result);
                        // Nothing happens if the activity is finishing or the data collection
                        // failed.
                        if (!activity.isFinishing()) {
                            Object[] shareData = result;
                            if (shareData != null) {
                                ShareTask task = new ShareTask(activity);
                                // Indexes 5 and 4 are swapped here, so ShareTask receives the
                                // picture before the category.
                                task.execute(shareData[0], shareData[1], shareData[2], shareData[3], shareData[5], shareData[4]);
                                // Tracking runs only after a share task has been started.
                                if (data != null) {
                                    int poiId = data.poiId;
                                    ScreenNames.trackContentView("poi", "email", poiId);
                                    TrackingHelper.sendEvent("poi", "share - email", data.name, false, false, activity.getApplicationContext());
                                    return;
                                }
                            }
                        }

                    }

                }.execute(new Void[0]);
                return;
            }
            case 1: { // share as text

                new AsyncTask<Void, Void, Intent>() {
                    @Override
                    protected Intent doInBackground(Void[] params) {
                        return buildSendIntent();
                    }

                    // The itinerary text uses "\n" here, where the email path uses "<br>", because
                    // the target is plain text.
                    private Intent buildSendIntent() {
                        try {
                            BaseDao dao = TripDao.getInstance(activity.getApplicationContext());
                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            final String text = buildItineraryText(dao, "\n", data, activity);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            return shareIntent;
                        } catch (Exception ex) {
                            AppUtils.logThrowable(ex, false);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Intent intent) {
                        super.onPostExecute(intent);
                        // Uses the fragment-based chooser when a fragment was passed and the
                        // activity chooser otherwise.
                        if (fragment != null) {
                            ShareHelper.startFragmentShareChooser(fragment, intent);
                        } else {
                            ShareHelper.startShareChooser(activity, intent);
                        }
                    }
                }.execute();
                return;
            }
            case 2: { // add to calendar

                new AsyncTask<Void, Void, Intent>() {
                    @Override
                    protected Intent doInBackground(Void[] params) {
                        return buildCalendarIntent();
                    }

                    // Returns null for null data or on any exception.
                    private Intent buildCalendarIntent() {
                        try {
                            if (data == null) {
                                return null;
                            }
                            TripDao dao = TripDao.getInstance(activity.getApplicationContext());
                            final Intent intent = new Intent(Intent.ACTION_EDIT);
                            // only the first accommodation entry fills the event
                            Iterator<String[]> iterator = Visit.loadAccommodationTimes(dao, data).iterator();
                            if (iterator.hasNext()) {
                                String[] row = iterator.next();
                                String checkInP = CommonUtils.orEmpty(row[0]);
                                String checkOutP = CommonUtils.orEmpty(row[1]);
                                CommonUtils.orEmpty(row[2]);
                                String reservationNumberP = CommonUtils.orEmpty(row[3]);
                                String roomTypeP = CommonUtils.orEmpty(row[4]);
                                String commentP = CommonUtils.orEmpty(row[5]);
                                String tagsP = CommonUtils.orEmpty(row[6]);

                                // Long.valueOf needs numeric strings. A non-numeric check-in or
                                // check-out value throws; the catch below logs it and the method
                                // returns null.
                                long startTime = Long.valueOf(checkInP);
                                long endTime = Long.valueOf(checkOutP);
                                // A time of 0 or 1 leaves the begin or end extra out.
                                if (startTime > 1) {
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                                }
                                if (endTime > 1) {
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                                }

                                // Sections are added only when present and separated by blank
                                // lines. For example, reservation "AB12" and comment "late" give
                                // "<reservation label>\nAB12\n\n\nlate". Without a reservation,
                                // the description starts with the separator.
                                String description = "";
                                if(!CommonUtils.isBlank(reservationNumberP)){
                                    description = activity.getString(R.string.Reservation___tow_points_)+ "\n" + reservationNumberP;
                                }
                                if(!CommonUtils.isBlank(roomTypeP)){
                                    description = description + "\n\n" + activity.getString(R.string.Room_type_tow_points_)+ "\n" + roomTypeP;
                                }
                                if(!CommonUtils.isBlank(commentP)){
                                    description = description + "\n\n\n" + commentP;
                                }
                                if(!CommonUtils.isBlank(tagsP)){
                                    description = description + "\n\n\n" + tagsP;
                                }

                                intent.putExtra(Events.DESCRIPTION, description);
                            }
                            // Title and location are set even when no accommodation row exists, so
                            // the editor still opens with the category and data.address.
                            intent.putExtra(Events.TITLE, data.category);
                            intent.setData(Events.CONTENT_URI).putExtra(Events.EVENT_LOCATION, data.address);
                            return intent;
                        } catch (Exception ex) {
                            AppUtils.logThrowable(ex, false);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Intent intent) {
                        super.onPostExecute(intent);
                        // Nothing is launched when building failed or the activity is finishing.
                        if (!activity.isFinishing() && intent != null) {
                            if (fragment != null) {
                                fragment.startActivity(intent);
                            } else {
                                activity.startActivity(intent);
                            }
                        }
                    }

                }.execute(new Void[0]);
                return;
            }
            default:
                return;
        }
    }


    /**
     * newline is "<br>" for email and "\n" for plain text. Each row adds check-in, an optional
     * city, the localized "to", check-out and an optional province, then each present detail block
     * and a trailing break; the address closes the text. For example, category "Hotel", newline
     * "\n" and a row holding only "Mon", "Wed" and city "Rome" give "Hotel\nMon, Rome <to> Wed\n"
     * before the address line.
     */
    private static String buildItineraryText(BaseDao dao, String newline, Poi data, BaseMtripActivity activity) {
        String text = data.category + newline;


        for (String[] row : Visit.loadAccommodationStrings(dao, data)) {
            String checkInP = CommonUtils.orEmpty(row[0]);
            String checkOutP = CommonUtils.orEmpty(row[1]);
            CommonUtils.orEmpty(row[2]);
            String reservationNumberP = CommonUtils.orEmpty(row[3]);
            String roomTypeP = CommonUtils.orEmpty(row[4]);
            String commentP = CommonUtils.orEmpty(row[5]);
            String tagsP = CommonUtils.orEmpty(row[6]);

            // These rows are read up to index 8, for the city and the province.
            String cityName = CommonUtils.orEmpty(row[7]);
            String provinceName = CommonUtils.orEmpty(row[8]);

            text += checkInP;
            if(!CommonUtils.isBlank(cityName)){
                text += ", "+cityName + " "+activity.getString(R.string.to);
            }else{
                text += " "+activity.getString(R.string.to);
            }

            text += " "+checkOutP;


            if (!CommonUtils.isBlank(provinceName)) {
                text += ", " + provinceName;
            }
            if (!CommonUtils.isBlank(reservationNumberP)) {
                text += newline + activity.getString(R.string.Reservation___tow_points_) + newline + reservationNumberP + newline;
            }

            if (!CommonUtils.isBlank(roomTypeP)) {
                text += newline + activity.getString(R.string.Room_type_tow_points_) + newline + roomTypeP + newline;
            }

            if (!CommonUtils.isBlank(commentP)) {
                text += newline + newline + commentP + newline;
            }

            if (!CommonUtils.isBlank(tagsP)) {
                text += newline + tagsP + newline;
            }

            text += newline;

        }

        text += data.address + newline;

        return text;
    }
}
