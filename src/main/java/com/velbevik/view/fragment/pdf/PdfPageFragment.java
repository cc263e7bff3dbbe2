/*
 * Renders one page of a PDF that a PdfHost, either the parent fragment or the activity, keeps
 * open. The bitmap size, config and page index are fixed at creation through newInstance arguments
 * and read back in onCreate. onViewCreated attaches the zoom wrapper and starts a RenderTask. The
 * task holds only weak references, opens and draws the page on a background thread, and sets the
 * bitmap only if the fragment and its views still exist. onDestroy cancels the task and releases
 * the views.
 */
package com.velbevik.view.fragment.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.fragment.MtripBaseFragment;

import es.voghdev.pdfviewpager.library.util.PdfRendererParams;
import es.voghdev.pdfviewpager.library.util.PdfScale;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one PDF page as a bitmap rendered off the main thread, with zoom handled by the PhotoViewAttacher wrapper
 * around the image view.
 */
public final class PdfPageFragment extends MtripBaseFragment implements PhotoViewAttacher.OnMatrixChangedListener {
    /**
     * Bitmap width and height in pixels, already multiplied by the viewer's render scale.
     */
    private int width;
    private int height;
    /**
     * Carried through the Bundle as the enum name, because Bundle cannot hold the enum directly.
     */
    private Bitmap.Config config;
    private int position;
    private ImageView imageView;
    private PhotoViewAttacher photoView;
    /**
     * The only render task this fragment tracks; onViewCreated cancels the previous one before
     * replacing it.
     */
    private AsyncTask<Void, Void, Bitmap> loadTask;
    /**
     * Supplies the initial zoom scale and centre applied in onViewCreated.
     */
    private PdfScale pageHelper = new PdfScale();

    public interface PdfHost {

        /**
         * Returns a page the caller must close, or null when the host has no renderer.
         */
        PdfRenderer.Page openPage(int index);

        /**
         * Read only to label an out-of-memory report.
         */
        String getFileName();
    }

    public static PdfPageFragment newInstance(int position, PdfRendererParams params) {
        PdfPageFragment fragment = new PdfPageFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("width", params.getWidth());
        args.putInt("height", params.getHeight());
        // Stores the enum name, for example ARGB_8888 as "ARGB_8888", which valueOf turns back in
        // onCreate.
        args.putString("config", params.getConfig().name());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        width = args.getInt("width");
        height = args.getInt("height");
        // Requires the arguments from newInstance; without them this line throws.
        config = Bitmap.Config.valueOf(args.getString("config"));
        position = args.getInt("position");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != loadTask) {
            // A cancelled AsyncTask skips onPostExecute, so a late result is never put into a
            // destroyed view.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (null != imageView) {
            imageView.setImageBitmap(null);
            imageView = null;
        }
        if (null != photoView) {
            photoView.cleanup();
        }
        photoView = null;
        pageHelper = null;
        config = null;
        photoView = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_pdf_page, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.imageView);
        photoView = new PhotoViewAttacher(imageView);
        // The zoom is set before any bitmap arrives; false applies it without animation.
        photoView.setScale(pageHelper.getScale(), pageHelper.getCenterX(), pageHelper.getCenterY(), false);
        photoView.setOnMatrixChangeListener(this);
        photoView.setOnViewTapListener(TapListener.INSTANCE);

        PdfHost fragmentHost = lookForFragmentHost();
        // Without a host the page is never rendered and the image stays empty.
        if (fragmentHost == null) return;
        if (null != loadTask) {
            loadTask.cancel(true);
        }
        // Weak references let the fragment and host be collected while the task is still running.
        loadTask = new RenderTask(fragmentHost, position, PdfPageFragment.this);
        loadTask.execute();
    }

    // The host is either the parent fragment or the activity.
    private PdfHost lookForFragmentHost() {
        new EmptyHolder();
        if (getParentFragment() instanceof PdfHost) {
            return (PdfHost) getParentFragment();
        } else if (getActivity() instanceof PdfHost) {
            return (PdfHost) getActivity();
        }
        return null;
    }

    /**
     * Static so the task holds no implicit reference to the fragment.
     */
    private static final class RenderTask extends AsyncTask<Void, Void, Bitmap> {

        private final WeakReference<PdfHost> fragmentRef;
        private final WeakReference<PdfPageFragment> pageFragmentRef;
        private final int pageIndex;
        private final EmptyHolder tracker;

        private RenderTask(final PdfHost fragmentHost, int position, final PdfPageFragment pageFragment) {
            tracker = new EmptyHolder();
            fragmentRef = new WeakReference<>(fragmentHost);
            pageFragmentRef = new WeakReference<>(pageFragment);
            pageIndex = position;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return renderPage();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            PdfPageFragment pageFragment = pageFragmentRef.get();
            // All three checks are needed: the fragment may be collected, the task cancelled, or
            // the activity gone by the time the result arrives.
            if ((null != pageFragment) && (false == isCancelled()) && (false == pageFragment.isActivityGone())) {
                // onDestroy nulls these views, so they are checked again here.
                if ((null != pageFragment.imageView) && (null != pageFragment.photoView)) {
                    pageFragment.imageView.setImageBitmap(bitmap);
                    // Recomputes the zoom matrix for the new drawable.
                    pageFragment.photoView.update();
                }
            }
        }

        private Bitmap renderPage() {
            PdfHost fragmentHost = null;
            try {
                fragmentHost = fragmentRef.get();
                PdfPageFragment pageFragment = pageFragmentRef.get();

                if ((null == pageFragment) || (null == fragmentHost)) {
                    return null;
                }

                // Opens the page through the host's shared renderer, off the main thread.
                PdfRenderer.Page page = fragmentHost.openPage(pageIndex);
                if (null == page) return null;

                try {
                    // For example, a 612x792 page at scale 2 gives a 1224x1584 bitmap here.
                    Bitmap bitmap = Bitmap.createBitmap(pageFragment.width, pageFragment.height, pageFragment.config);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    return bitmap;
                } finally {
                    // Runs even when rendering fails, because PdfRenderer allows only one open
                    // page at a time and a page left open would block the next one.
                    page.close();
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
                return null;
            } catch (OutOfMemoryError e) {
                if (null != fragmentHost) {
                    AnalyticsLogger.logReportException("Memory issue while loading " + fragmentHost.getFileName());
                }
                AppUtils.logThrowable(e, false);
                return null;
            }
        }
    }
}
