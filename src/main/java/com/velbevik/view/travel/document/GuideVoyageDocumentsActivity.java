/*
 * Shows the current voyage's documents as pages of a ViewPager with a sliding tab strip. A loader
 * with id 0 reads a JSON array from the voyage's conf file off the main thread and turns each
 * entry into a DocumentInfo, typed by its URL suffix. onLoadFinished installs a
 * DocumentsPagerAdapter over that list and binds the tabs. The nested fragments copy their
 * document's fields from their arguments in onAttach and read the file at path + "/" + file name.
 * The share button runs ShareDocumentTask, which copies the current page's file to a temp file and
 * starts a send intent.
 */
package com.velbevik.view.travel.document;

import android.common.view.SlidingTabLayout;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.bumptech.glide.Priority;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.data.DocumentInfo;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.document.DocumentDialogFragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideVoyageDocumentsActivity extends BaseMtripActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Package-visible so ShareClickListener can read the adapter and current page; nulled in
     * onDestroy, which makes late loader callbacks return early.
     */
    ViewPager pager;

    SlidingTabLayout tabs;

    private TextView pageNumberText;

    /**
     * Page to open first, taken from the launch intent; set to -1 once the tab strip has laid out,
     * so it is applied only once.
     */
    int initialPage;

    /**
     * Receives the loader's list as a raw Object. Tabs are bound only when there are two or more
     * documents, so a single document shows no usable tab strip and the initial page is ignored.
     */
    @Override
    public void onLoadFinished(Loader loader, Object resultsList) {
        ArrayList<DocumentInfo> results = (ArrayList<DocumentInfo>) resultsList;
        if (pager == null || isFinishing()) {
            return;
        }
        pager.setAdapter(new DocumentsPagerAdapter(getSupportFragmentManager(), results));
        if (results != null && results.size() > 1) {
            // Waits for the tab strip's first layout before moving the pager, then removes itself
            // so it runs once. With initialPage 2 the pager jumps without animation to the third
            // page; with 0 it stays on the first.
            tabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (initialPage > 0) {
                        pager.setCurrentItem(initialPage, false);
                    }
                    initialPage = -1;
                }
            });
            tabs.setViewPager(pager);
        }
    }

    /**
     * Drops the adapter so the pager no longer shows fragments built from the discarded list.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (pager == null || isFinishing()) {
            return;
        }
        pager.setAdapter(null);
    }

    /**
     * FragmentStatePagerAdapter over the loaded list; a null list behaves as empty.
     */
    public static final class DocumentsPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<DocumentInfo> documents;

        public DocumentsPagerAdapter(FragmentManager manager, ArrayList<DocumentInfo> results) {
            super(manager);
            this.documents = results;
        }

        /**
         * A null list yields zero pages, so getItem is never called on it.
         */
        public final int getCount() {
            return documents != null ? documents.size() : 0;
        }

        public final Fragment getItem(int position) {
            return DocumentDialogFragment.createViewerFragment(documents.get(position));
        }

        /**
         * Returns "" for a null list or an out-of-range position instead of throwing.
         */
        public final CharSequence getPageTitle(int position) {
            return (documents != null && position < documents.size()) ? CommonUtils.orEmpty(documents.get(position).title) : "";
        }

        /**
         * Used by ShareClickListener to find the document behind the current page.
         */
        public final ArrayList<DocumentInfo> getDocuments() {
            return documents;
        }

        /**
         * POSITION_NONE makes the pager recreate every fragment whenever the data set changes,
         * rather than keeping old pages.
         */
        @Override
        public final int getItemPosition(Object object) {
            return POSITION_NONE;
        }


    }


    /**
     * Back always leads to the voyage screen.
     */
    @Override
    public final void onBackAction() {
        AppNavigator.openVoyage(GuideVoyageDocumentsActivity.this);
    }

    /**
     * Destroys loader 0 and clears view references; a callback arriving later sees a null pager
     * and does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
        if (pager != null) pager = null;
        pageNumberText = null;
        tabs = null;
        TravelGuideUtils.runGarbageCollection();
    }

    /**
     * The layout is set before any view lookup, and the loader is started last, so pager and tabs
     * exist when onLoadFinished runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_voyage_documents_activity);
        setLocale(AppPreferences.getCurrentLocale(getApplicationContext()));
        // Give the ViewPager a margin
        pager = (ViewPager) findViewById(R.id.viewpager);
        // ViewPager.setPageMargin takes pixels, so the gap between pages is 10 px whatever the
        // screen density.
        pager.setPageMargin(10);
        pager.setPageMarginDrawable(R.drawable.bkg_row_items);

        tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabs.setDistributeEvenly(true);

        findViewById(R.id.shareBtn).setOnClickListener(new ShareClickListener(this));
        pageNumberText = (TextView) findViewById(R.id.titleNumberOfPage);
        pageNumberText.setText("");
        // The int extra "facebook-session" is read as the initial page index, defaulting to 0.
        initialPage = getIntent().getIntExtra("facebook-session", 0);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Page for a document with no built-in viewer: shows the title and a button that hands the
     * file to another app. Its fields are package-visible because OpenWithSystemAppListener reads
     * them.
     */
    public static final class UnsupportedDocumentFragment extends MtripBaseFragment {

        String url, path, fileName, title;


        public static UnsupportedDocumentFragment newInstance(DocumentInfo doc) {
            UnsupportedDocumentFragment fragment = new UnsupportedDocumentFragment();
            Bundle args = new Bundle();
            args.putString("imageFileName", doc.imageFileName);
            args.putString("path", doc.path);
            args.putString("url", doc.url);
            args.putString("title", doc.title);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Copies the arguments into fields; with no Bundle every field becomes "", and a missing
         * key gives null.
         */
        @Override
        public final void onAttach(Context activity) {
            super.onAttach(activity);
            Bundle args = getArguments();
            path = args != null ? args.getString("path") : "";
            fileName = args != null ? args.getString("imageFileName") : "";
            url = args != null ? args.getString("url") : "";
            title = args != null ? args.getString("title") : "";
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.guide_documents_no_internal_renderer_layout, container, false);
            ((TextView) v.findViewById(R.id.titleTv)).setText(title);
            // The listener reads path, fileName and url from this fragment when tapped.
            v.findViewById(R.id.openWithSystemAppBtn).setOnClickListener(new OpenWithSystemAppListener(this));
            return v;
        }

    }

    /**
     * Page that shows a text document's content in a TextView.
     */
    public static final class TextDocumentFragment extends MtripBaseFragment {
        String url, path, fileName;

        private TextView descriptionView;

        public static TextDocumentFragment newInstance(DocumentInfo doc) {
            TextDocumentFragment fragment = new TextDocumentFragment();
            Bundle args = new Bundle();
            args.putString("imageFileName", doc.imageFileName);
            args.putString("path", doc.path);
            args.putString("url", doc.url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onAttach(Context activity) {
            super.onAttach(activity);
            Bundle args = getArguments();
            path = args != null ? args.getString("path") : "";
            fileName = args != null ? args.getString("imageFileName") : "";
            url = args != null ? args.getString("url") : "";
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.guide_documents_txt_layout, container, false);
            descriptionView = (TextView) v.findViewById(R.id.descriptionTV);
            return v;
        }

        /**
         * Reads the file off the main thread and sets the text on it afterwards.
         */
        private final class LoadTextTask extends AsyncTask<Void, Void, String> {

            protected final String doInBackground(Void... params) {
                return loadText();
            }

            protected final void onPostExecute(String text) {
                super.onPostExecute(text);
                // Drops the result if the activity is gone or the view was never created; a null
                // result from a failed read is still passed to setText.
                if (isActivityGone() || descriptionView == null)
                    return;
                try {
                    descriptionView.setText(text);
                } catch (Exception e) {
                }
            }

            /**
             * Reads path + "/" + fileName as a string; any exception, such as a missing file,
             * makes the result null.
             */
            private String loadText() {
                String res = null;
                try {
                    res = CommonUtils.readStreamToString(new FileInputStream(path + "/" + fileName));
                } catch (Exception ex) {
                    res = null;
                }
                return res;
            }
        }

        /**
         * Started here because onCreateView has already set descriptionView by this point.
         */
        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            new LoadTextTask().execute();
        }
    }

    /**
     * Page that shows an image document in a zoomable view.
     */
    public static final class PhotoDocumentFragment extends MtripBaseFragment {
        String url, path, imageFileName;

        public static PhotoDocumentFragment newInstance(DocumentInfo doc) {
            PhotoDocumentFragment fragment = new PhotoDocumentFragment();
            Bundle args = new Bundle();
            args.putString("imageFileName", doc.imageFileName);
            args.putString("path", doc.path);
            args.putString("url", doc.url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onAttach(Context activity) {
            super.onAttach(activity);
            Bundle args = getArguments();
            path = args != null ? args.getString("path") : "";
            imageFileName = args != null ? args.getString("imageFileName") : "";
            url = args != null ? args.getString("url") : "";
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.guide_voyage_documents_photos, container, false);
        }

        @Override
        public final void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            ImageViewTouch imageView = (ImageViewTouch) v.findViewById(R.id.picturePIV);
            // FIT_IF_BIGGER scales only images larger than the view down to fit; smaller ones keep
            // their size.
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
            // A blank file name clears the image instead of loading; otherwise the loader gets
            // name, url and directory at immediate priority.
            if (!CommonUtils.isBlank(imageFileName))
                ImageLoader.loadWithPriority(imageFileName, url, imageView, path, Priority.IMMEDIATE);
            else imageView.setImageBitmap(null);
        }
    }

    /**
     * Builds loader 0. onStartLoading always calls forceLoad, so each start rereads the conf file
     * rather than reusing an earlier result.
     */
    public Loader<ArrayList<DocumentInfo>> onCreateLoader(int id, Bundle args) {
        final GuideVoyageDocumentsActivity thisActivity = this;
        return new AsyncTaskLoader<ArrayList<DocumentInfo>>(thisActivity) {

            protected final void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }

            public final ArrayList<DocumentInfo> loadInBackground() {
                ArrayList<DocumentInfo> results = new ArrayList<>();
                try {
                    AppPaths paths = AppPaths.getInstance(thisActivity.getApplicationContext());
                    TripDao.getInstance(thisActivity.getApplicationContext());
                    AppState.isFeatureEnabled();
                    // The conf file path is keyed by the main voyage id from the trip database.
                    String wikiConfFile = paths.getWikiConfPath(VoyageQueries.getMainVoyageId(TripDao.getInstance(thisActivity.getApplicationContext())));
                    File file = new File(wikiConfFile);
                    // A missing conf file gives an empty list, and the pager then shows zero
                    // pages.
                    if (!file.exists())
                        return results;
                    String content = CommonUtils.readStreamToString(new FileInputStream(wikiConfFile));
                    JSONArray json = new JSONArray(content);
                    DocumentInfo wi;
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject itemObj = json.getJSONObject(i);
                        // Entries without a "url" key are skipped entirely.
                        if (!itemObj.has("url"))
                            continue;
                        // optInt yields 0 when "id" is absent, so id 17 gives "doc_17" and a
                        // missing id gives "doc_0"; a missing "name" gives "".
                        String imageFileName = "doc_" + itemObj.optInt("id"), url = itemObj.optString("url"), title = itemObj.optString("name");
                        // document type: 1 image, 3 pdf, 4 text, 5 other
                        int type = 5;
                        // The suffix test is case-sensitive: ".../a.jpg" is type 1, while
                        // ".../a.JPG" or ".../a.jpeg" fall through to type 5.
                        if (url.endsWith("jpg"))
                            type = 1;
                        else if (url.endsWith("pdf"))
                            type = 3;
                        else if (url.endsWith("txt"))
                            type = 4;
                        wi = new DocumentInfo();
                        wi.title = title;
                        wi.type = type;
                        wi.imageFileName = imageFileName;
                        wi.url = url;
                        // Every document is looked for in the graphics directory, under the name
                        // built above.
                        wi.path = AppPaths.getInstance(thisActivity.getApplicationContext()).getGraphicsDir();
                        results.add(wi);
                    }
                } catch (Exception e) {

                }
                return results;
            }
        };
    }


    /**
     * Runs with three string parameters: [0] source file, [1] MIME type, [2] destination of the
     * copy that is shared.
     */
    public final static class ShareDocumentTask extends AsyncTask<Object, Void, Intent> {

        /**
         * Weak so a running task does not keep a closed activity alive; each callback checks it
         * for null or finishing.
         */
        private final WeakReference<BaseMtripActivity> activityRef;

        @Override
        protected final Intent doInBackground(Object... params) {
            return buildShareIntent(params);
        }


        @Override
        protected final void onPostExecute(Intent intent) {


            // A null intent starts nothing; if starting fails, for example when no app handles the
            // type, a toast says so. Message 93 is sent in either case, matching the one sent in
            // onPreExecute.
            BaseMtripActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                if (intent != null)
                    activity.startActivity(intent);
            } catch (Exception ex) {
                TravelGuideUtils.showNoticeToast(activity, activity.getString(R.string.no_application_found_to_handle));
            }
            activity.sendMessageWithArg(93);
            super.onPostExecute(intent);
        }

        @Override
        protected final void onPreExecute() {

            BaseMtripActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Without a network this shows the given error and returns before message 93 is sent.
            if (!activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
                return;
            }
            activity.sendEmptyHandlerMessage(93);
            super.onPreExecute();
        }

        public ShareDocumentTask(BaseMtripActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Starts from type "text/html" and replaces it with params[1] when that is not blank. It
         * copies params[0] to params[2] and attaches a Uri for the copy, so the receiver reads the
         * temp file. Any exception is logged and gives null.
         */
        private Intent buildShareIntent(Object... params) {
            Intent shareIntent = null;
            try {
                BaseMtripActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || params == null || params.length <= 0) {
                    return shareIntent;
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/html");
                if (!CommonUtils.isBlank(params[1].toString())) {
                    shareIntent.setType(params[1].toString());
                }
                CommonUtils.saveStreamToFile(new FileInputStream(new File(params[0].toString())), params[2].toString());
                Uri fileUri = AppUtils.getFileUri(activity.getApplicationContext(), new File(params[2].toString()));
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // FLAG_ACTIVITY_NO_HISTORY keeps the receiving activity out of the back stack once
                // the user leaves it.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } catch (Exception ex) {
                AppUtils.logThrowable(ex, false);
                return null;
            }
            return shareIntent;
        }
    }
}
