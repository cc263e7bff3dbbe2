/*
 * Checks off the main thread whether subject id has POIs, then on the main thread either opens the
 * guide or shows the subject's article in a two-line dialog. checkStatus turns the answer into a
 * status code, doInBackground returns it and onPostExecute acts on it. The fragment's context is
 * used on both threads.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.GuideLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Article;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;

// Opens the subject's guide when it has POIs, otherwise shows its article.
final class OpenSubjectTask extends AsyncTask {
    /**
     * The fragment is held until the task completes, and is then checked for a gone activity
     * before any UI use.
     */
    final GuideActivityFragment fragment;
    final int id;

    OpenSubjectTask(final GuideActivityFragment fragment, int id) {
        super();
        this.fragment = fragment;
        this.id = id;
    }

    /**
     * Runs on a worker thread. With the raw AsyncTask type, the result travels as Object and is
     * cast back to Integer in onPostExecute.
     */
    protected final Object doInBackground(Object[] objects) {
        return this.checkStatus();
    }

    protected final void onPostExecute(Object object) {
        // The cast holds because checkStatus returns an Integer on every path, including failure.
        Integer status = (Integer) object;
        super.onPostExecute(status);
        if (!fragment.isActivityGone()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                // Status 200 means the subject has POIs, 201 means it has none, and -1 means the
                // check failed. For -1 nothing is opened.
                if (status == 200) {
                    GuideLauncher.openGuide(id, activity);
                } else if (status == 201) {
                    Context context = fragment.getContext();
                    // This database read runs on the main thread in onPostExecute.
                    String textHtml = Article.findArticleHtml(TripDao.getInstance(context), id);
                    // This base URL goes with the article HTML and points at the files folder
                    // under the app's data directory.
                    String imageBaseUrl = "file://" + AppPaths.getInstance(context).getDataDir() + "/files";
                    // -16777216 is 0xFF000000, which is opaque black as an ARGB int.
                    int color = -16777216;
                    AppState.isFeatureEnabled();
                    AppNavigator.showDialogTwoLines(activity, textHtml, "", imageBaseUrl, color);
                }
            }
        }
    }

    private Integer checkStatus() {
        try {
            // Any exception from the DAO or the query becomes -1, so onPostExecute opens nothing.
            return SubjectItem.hasPoisInSubject(TripDao.getInstance(fragment.getContext()), id) ? 200 : 201;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return -1;
        }
    }
}
