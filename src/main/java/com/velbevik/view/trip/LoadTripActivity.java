/*
 * Lists the signed-in user's itineraries from the server and imports one when it is tapped. Loader
 * id 0 fetches the itineraries JSON in the background, turns each "trips" entry into a RemoteTrip
 * and imports the user's POIs from the same response. onLoadFinished then either installs an
 * adapter or shows the empty view, and always stops the refresh indicator. Tapping a row starts
 * ImportTripTask, which disables the list and shows progress during the import. On success it
 * sends a tracking event and opens the trip map or trip. The refresh listener, the refresh button
 * and the static helpers all go back through the same loader id 0.
 */
package com.velbevik.view.trip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.api.ServerSync;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.TaskRunnable;
import com.velbevik.model.RemoteTrip;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.waiting.DotProgressView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class LoadTripActivity
   extends
      BaseMtripActivity
   implements
      LoaderManager.LoaderCallbacks<ArrayList<RemoteTrip>> {
   
   /**
    * Imports exactly one trip, taken from params[0], and its result is the boolean from
    * ServerSync.importTrip.
    */
   final class ImportTripTask extends AsyncTask<RemoteTrip, Void, Boolean> {

      @Override
      protected Boolean doInBackground(RemoteTrip[] params) {
         RemoteTrip trip = params[0];
         boolean ret = ServerSync.importTrip(trip, TripDao.getInstance(getApplicationContext()));
         return ret;
      }

      @Override
      protected void onPostExecute(final Boolean result) {
         // Once the activity is finishing, onDestroy may already have nulled the views, so the UI
         // is left alone.
         if (isFinishing()) {
            return;
         }
         // The value 95 matches the showProgress(95) in onPreExecute, so the indicator shown there
         // is the one hidden here.
         hideProgress(95);
         recyclerView.setEnabled(true);
         // On failure the list is re-enabled and the user stays on this screen with no message.
         if (result) {
            getApplicationContext();
            new EventParamsBuilder().putString("item_category", "itinerary").putString("action", "load");
            TrackingHelper.sendEvent(
                    "Itinerary",
                    "Load",
                    "",
                    true,
                    false,
                    getApplicationContext()
            );
            AppNavigator.openTripMapOrTrip(LoadTripActivity.this, true);
         }
      }

      @Override
      protected void onPreExecute()
      {
         // avoid touch events
         recyclerView.setEnabled(false);
         showProgress(95);
      }
   }

   /**
    * Read-only adapter over the list handed in by onLoadFinished. Every positional access goes
    * through getItem, so out-of-range positions yield null instead of throwing.
    */
   private final class TripListAdapter
   extends
      RecyclerView.Adapter<RecyclerView.ViewHolder> {

      /**
       * {@link TripViewHolder} es un <code>ViewHolder</code> para mostrar un
       * viaje de la lista.
       */
      final class TripViewHolder
      extends
         RecyclerView.ViewHolder
      implements
         View.OnClickListener {

         /**
          * Captured at bind time and read by onClick, so a click imports the trip this holder was
          * last bound to.
          */
         private int position;

         public final TextView titleView;

         public final TextView dateView;

         public TripViewHolder(final View v)
         {
            super(v);
            titleView = (TextView) v.findViewById(R.id.titleNameTV);
            dateView = (TextView) v.findViewById(R.id.dateTV);
            v.setOnClickListener(this);
         }

         public final void bind(final RemoteTrip offerGroup, final int position)
         {
            this.position = position;
            titleView.setText(offerGroup.tripName);
            // dateFormat is nulled in onDestroy, and in that case the date text is left as it was.
            if (dateFormat != null) {
               // Produces text such as "<start>-<end>", with both dates in the app's short date
               // format.
               dateView.setText(String.format("%s-%s", dateFormat.format(offerGroup.startDate), dateFormat.format(offerGroup.endDate)));
            }
         }

         @Override
         public final void onClick(final View v) {
            // Each click starts a new import. onPreExecute disables the list until that import
            // finishes.
            new ImportTripTask().execute(getItem(position));
         }
      }

      private final ArrayList<RemoteTrip> trips;

      private TripListAdapter(final ArrayList<RemoteTrip> trips) {
         this.trips = trips;
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(
         final ViewGroup parent, final int viewType) {
         LayoutInflater inflater =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View view =
            inflater.inflate(R.layout.guide_load_trip_items, parent, false);
         return new TripViewHolder(view);
      }

      @Override
      public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
         final int position) {
         RemoteTrip trip = getItem(position);
         // A null trip (out-of-range position) leaves the holder unbound.
         if (trip == null) {
            return;
         }
         ((TripViewHolder) holder).bind(trip, position);
      }

      @Override
      public final long getItemId(final int position) {
         RemoteTrip trip = getItem(position);
         // Positions with no trip report -1 instead of a trip id.
         return trip != null ? trip.tripId : -1;
      }

      @Override
      public final int getItemCount() {
         return trips != null ? trips.size() : 0;
      }

      private RemoteTrip getItem(final int position) {
         // Returns null for a negative position, a position at or past the end, or a null list.
         return position >= 0 && trips != null && position < trips.size() ? trips.get(position) : null;
      }

   }

   private StickyListHeadersRecyclerGridView recyclerView;
   private DotProgressView progressView;
   SwipeRefreshLayout refreshLayout;
   private View emptyView;

   private DateFormat dateFormat;

   /**
    * data is null when the server returned no JSON, when it returned result 203, or when the
    * activity was finishing during the fetch. All of these take the empty-view branch.
    */
   @Override
   public void onLoadFinished(final Loader<ArrayList<RemoteTrip>> loader,
      final ArrayList<RemoteTrip> data) {
      // The finally block turns off the pull-to-refresh spinner whether the list was shown, the
      // empty view was shown, or an exception was logged.
      try {
         if (isFinishing()) {
            return;
         }
         if (progressView != null) {
            progressView.setVisibility(View.GONE);
         }
         final ArrayList<RemoteTrip> token = data;
         if (token != null && token.size() > 0) {
            final TripListAdapter adapter = new TripListAdapter(token);
            recyclerView.setAdapter(adapter);
         } else {
            if (recyclerView != null) {
               recyclerView.setAdapter(null);
            }
            // The empty view stays visible until the next onStartLoading hides it.
            emptyView.setVisibility(View.VISIBLE);
         }
      } catch (final Exception e) {
         AppUtils.logThrowable(e, false);
      } finally {
         refreshLayout.setRefreshing(false);
      }
   }

   @Override
   public final void onBackAction() {
      try {
          // When the caller passed its own intent under "KY_PARENT_INTENT", that screen is started
          // before this one closes.
          if (getIntent().hasExtra("KY_PARENT_INTENT")) {
              startActivity((Intent)getIntent().getParcelableExtra("KY_PARENT_INTENT"));
          }
      } catch (Exception e) {
          AppUtils.logThrowable(e, false);
      } finally {
          // finish() runs in finally, so back always leaves this screen even if relaunching the
          // parent fails.
          finish();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Loader 0 is destroyed here so the library no longer delivers its results to this activity,
      // whose views are released below.
      getSupportLoaderManager().destroyLoader(0);
      if (recyclerView != null) {
         recyclerView.clearAdapter();
      }
      recyclerView = null;
      refreshLayout = null;
      dateFormat = null;
      emptyView = null;
      progressView = null;
   }

   @Override
   public Loader<ArrayList<RemoteTrip>> onCreateLoader(final int id, final Bundle args) {
      return new AsyncTaskLoader<ArrayList<RemoteTrip>>(this) {

         @Override
         public final ArrayList<RemoteTrip> loadInBackground() {
            return loadTripsInBackground();
         }

         private ArrayList<RemoteTrip> loadTripsInBackground() {
            // Trips are appended to this list as they are parsed. If an exception occurs partway
            // through, the trips parsed so far are still returned.
            ArrayList<RemoteTrip> token = new ArrayList<RemoteTrip>();
            try {
               // One parser, for zone-less second-precision timestamps, is shared by the trip
               // entries and the user POI import.
               final SimpleDateFormat format =
                       new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
               TripDao db = TripDao.getInstance(getApplicationContext());
               final JSONObject json = ServerSync.fetchUserItineraries(getApplicationContext(), db);
               // A null response, or an activity that is finishing, returns null instead of an
               // empty list.
               if (json != null && !isFinishing()) {
                  // Server result code 203 wipes the stored user data through AppPreferences
                  // before returning null.
                  if (json.optInt("result") == 203) {
                     AppPreferences.getInstance(getApplicationContext())
                             .clearUserData(getApplicationContext(), TripDao.getInstance(getApplicationContext()));
                     return null;
                  }
                  final JSONArray offersGroupJson =
                     json.optJSONArray("trips");
                  if (offersGroupJson != null) {
                     final int size = offersGroupJson.length();
                     // The loop also stops early if the activity starts finishing.
                     for (int i = 0; i < size && !isFinishing(); i++) {
                        token.add(new RemoteTrip(offersGroupJson.getJSONObject(i),
                           format));
                     }
                  }
                  // User POIs from the same response are imported with the same parser and
                  // database. The runnable's progress and run callbacks are empty.
                  ServerSync.importUserPois(format, db, json.optJSONArray("user_pois"), getApplicationContext(), new TaskRunnable() {
                      @Override
                      public void onProgress(double[] values,
                              String status,
                              GuideState guideState) {

                      }

                      @Override
                      public boolean isCancelled() {
                          return !isFinishing();
                      }

                      @Override
                      public void run() {

                      }
                  });
               } else {
                  return null;
               }
            } catch (final Exception e) {
               // The exception is logged and not rethrown, so the loader still delivers whatever
               // token holds.
               AppUtils.logThrowable(e, false);
            }
            return token;
         }

         // AsyncTaskLoader does not fetch on its own, so forceLoad triggers a fresh server request
         // on every start. The empty view is hidden first so it does not linger during the reload.
         @Override
         protected final void onStartLoading() {
            super.onStartLoading();
            emptyView.setVisibility(View.GONE);
            forceLoad();
         }
      };
   }

   @Override
   public void onLoaderReset(final Loader<ArrayList<RemoteTrip>> loader) {
      // Skipped while finishing, since the views may already be released.
      if (isFinishing()) {
         return;
      }
      // Clear the data in the adapter.
      if (recyclerView != null) {
         recyclerView.setAdapter(null);
      }
   }

   @Override
   protected final void initServices(final Bundle savedInstanceState) {
      super.initServices(savedInstanceState);
      // The content view must be set before any findViewById call below.
      setContentView(R.layout.guide_load_trip_activity);
      progressView =
         (DotProgressView) findViewById(R.id.loadingViewProgress);
      // The progress view stays visible until onLoadFinished hides it.
      progressView.setVisibility(View.VISIBLE);
      emptyView = findViewById(R.id.no_itinerarie_found_ll);
      emptyView.setVisibility(View.GONE);
      dateFormat = AppUtils.getShortDateFormat(getApplicationContext());
      refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
      refreshLayout.setColorSchemeResources(R.color.mainColor,
         R.color.mainColor_pressed);
      // The pull distance needed to trigger a refresh is 128 scaled to the screen density.
      refreshLayout.setDistanceToTriggerSync(AppUtils.scaleToDensity(128,
         getResources().getDisplayMetrics()));
      refreshLayout.setOnRefreshListener(new LoadTripRefreshListener(this));
      recyclerView =
         (StickyListHeadersRecyclerGridView) findViewById(R.id.recyclerViewList);
      
      UtilsRecyclerView.setupList(recyclerView, getApplicationContext(), false, 2);
          
      findViewById(R.id.refreshBtn).setOnClickListener(new LoadTripClickListener(this));
      // initLoader runs last because its callbacks touch the views bound above. Id 0 is the same
      // id that restart and destroy use.
      getSupportLoaderManager().initLoader(0, null, this);
   }

   // Reloads the trip list.
   static void restartTripLoader(final LoadTripActivity activity) {
      // restartLoader discards the previous load of id 0 and fetches again through onStartLoading.
      activity.getSupportLoaderManager().restartLoader(0, null, activity);
   }

   // Shows the refresh indicator and reloads the trip list.
   static void refreshTrips(final LoadTripActivity activity) {
      // The spinner is switched on before the reload; the finally in onLoadFinished switches it
      // off.
      activity.refreshLayout.setRefreshing(true);
      activity.getSupportLoaderManager().restartLoader(0, null, activity);
   }

}
