/*
 * Checks, off the UI thread, whether guide articles exist for an airport's IATA code, then shows
 * or hides an info row in the flight dialog. loadAirportInfo packs the result into a TravelState:
 * expanded tells whether any article exists, position holds the article count, and voyage holds
 * the article only when there is exactly one. onPostExecute passes that state and the airport JSON
 * to the row's click listener. showGroundTransport uses the state to show a single article
 * directly or to open the list for the category.
 */
package com.velbevik.view.fragment.travel;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.guide.GroundTransportDialog;
import com.velbevik.view.fragment.travel.state.TravelState;

import java.util.ArrayList;

import org.json.JSONObject;

final class AirportInfoTask extends AsyncTask<Object, Object, Object> {
    final View infoRow;
    private final FlightDetailDialog dialog;
    private final JSONObject airport;

    AirportInfoTask(FlightDetailDialog dialog, JSONObject airport, View info) {
        this.dialog = dialog;
        this.airport = airport;
        infoRow = info;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadAirportInfo();
    }

    private TravelState loadAirportInfo() {
        TravelState state = new TravelState();
        try {
            // A missing airport or a blank IATA code returns a collapsed state rather than null,
            // so onPostExecute hides the row.
            if (airport == null || CommonUtils.isBlank(airport.optString("iata"))) {
                state.expanded = false;
                return state;
            }
            // The category key is the IATA code plus a suffix, e.g. "JFK" becomes "JFK_airport";
            // showGroundTransport rebuilds the same key.
            String category = airport.optString("iata") + "_airport";

            boolean hasAirportInfo = GuideQueries.hasArticleCategory(category, TripDao.getInstance(dialog.getContext()));
            if (!hasAirportInfo) {
                state.expanded = false;
                return state;
            }

            ArrayList<CategoryArticle> articles = CategoryArticle.loadArticles(41, category, TripDao.getInstance(dialog.getContext()));
            // position is reused as the article count. Three articles give expanded true with
            // voyage null, so a click opens the list; exactly one article also sets voyage, so a
            // click shows it directly.
            state.position = articles.size();
            if (state.position > 0) {
                state.expanded = true;
                if (state.position == 1)
                    state.voyage = articles.get(0);
            }
            return state;
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        // Null comes back only after an exception, and onPostExecute then leaves the row's
        // visibility unchanged.
        return null;
    }

    @Override
    protected final void onPostExecute(Object data) {
        super.onPostExecute((TravelState) data);
        // The task can finish after the dialog is dismissed, and in that case the views must not
        // be touched.
        if (dialog.isDismissed() || data == null)
            return;

        if (((TravelState) data).expanded) {
            infoRow.setVisibility(View.VISIBLE);
            infoRow.setOnClickListener(new AddressClickListener(this, (TravelState) data, airport));
        } else {
            infoRow.setVisibility(View.GONE);
        }
    }

    static void showGroundTransport(AirportInfoTask task, TravelState state, JSONObject airport) {
        // A single article is shown directly, otherwise the category list is opened
        if (state.voyage != null) {
            CategoryArticle article = state.voyage;
            AppNavigator.showHtmlContent(task.dialog.getChildFragmentManager(),
                    article != null && article.textHtml != null ? article.textHtml.replace("\n", "<br/>") : null,
                    article != null ? article.title : "",
                    "file://" + AppPaths.getInstance(task.dialog.getContext()).getBaseDir(), -1, true, false);
            return;
        }
        GroundTransportDialog.showGroundTransport(task.dialog.getChildFragmentManager(), airport.optString("iata") + "_airport");
    }
}
