/*
 * Shows a PDF as swipeable pages with a "page of total" counter. onAttach reads the folder path,
 * file name and download URL. A background task in onActivityCreated reuses a non-empty local copy
 * or fetches one through HttpHelper, opens a PdfRenderer, sizes the bitmaps from page 0 and
 * installs a PdfPagerAdapter. Each PdfPageFragment then opens its own page through the openPage
 * callback, so all pages share this fragment's renderer, which onDestroy closes.
 */
package com.velbevik.view.fragment.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.api.HttpHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.data.DocumentInfo;
import com.velbevik.view.fragment.MtripBaseFragment;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.util.PdfRendererParams;

import java.io.File;
import java.net.URI;

/**
 * PdfRenderer only exists from API level 21.
 */
@TargetApi(21)
public final class PdfViewerFragment extends MtripBaseFragment implements PdfPageFragment.PdfHost {
    private String fileName;
    private PDFViewPager pager;
    private TextView pageCounter;
    /**
     * Created on the background task's thread, read by the page fragments' render tasks, and
     * closed in onDestroy.
     */
    private PdfRenderer renderer;
    /**
     * Page size and quality taken from page 0 and shared by every page fragment; while null, the
     * adapter reports zero pages.
     */
    private PdfRendererParams renderParams;
    /**
     * Multiplier from PDF page size to bitmap pixels: a 612-point-wide page becomes 1224 pixels at
     * the default of 2.
     */
    protected float scale = 2;

    private String url;

    private String path;

    public static PdfViewerFragment newInstance(final DocumentInfo documentInfo) {
        PdfViewerFragment fragment = new PdfViewerFragment();

        Bundle args = new Bundle();
        args.putString("imageFileName", documentInfo.imageFileName);
        args.putString("path", documentInfo.path);
        args.putString("url", documentInfo.url);
        args.putString("title", documentInfo.title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            Bundle bundle = getArguments();
            // Missing arguments give empty strings, so filePath becomes just "/".
            path = bundle != null ? bundle.getString("path") : "";
            fileName = bundle != null ? bundle.getString("imageFileName") : "";
            url = bundle != null ? bundle.getString("url") : "";
        }
        catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_viewpager, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (PDFViewPager) view.findViewById(R.id.pdfViewPager);
        pageCounter = (TextView) view.findViewById(R.id.currentPageTV);
        // The counter stays hidden until an adapter with at least two pages exists. This first
        // call returns early because no adapter is set yet.
        pageCounter.setVisibility(View.INVISIBLE);
        showPageNumber(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showPageNumber(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new AsyncTask<Void, Void, PagerAdapter>() {
            @Override
            protected PagerAdapter doInBackground(Void... voids) {
                return loadAdapter(voids);
            }

            @Override
            protected void onPostExecute(PagerAdapter adapter) {
                super.onPostExecute(adapter);
                // The adapter is dropped when the activity is gone or loading failed, leaving the
                // pager empty.
                if (!isActivityGone() && adapter != null) {
                    pager.setAdapter(adapter);
                }
            }

            private PagerAdapter loadAdapter(Void... voids) {
                try {
                    // For example, path "/data/docs" and fileName "a.pdf" give "/data/docs/a.pdf".
                    final String filePath = path + "/" + fileName;
                    File file = new File(filePath);
                    // A non-empty local copy skips the network. Otherwise HttpHelper.upload is
                    // called with the URL and target path, and a false result ends with no
                    // adapter.
                    if (((file.exists() && file.length() > 0) || HttpHelper.upload(url, filePath, getContext()))) {
                        new EmptyHolder();
                        try {
                            Context context = getContext();
                            File inputFile = new File(filePath);
                            ParcelFileDescriptor descriptor;

                            // If the file is still missing, a relative path is tried under the app
                            // cache directory, so "docs/a.pdf" becomes cacheDir/docs/a.pdf. An
                            // absolute path is opened through the content resolver as a file URI.
                            if (inputFile.exists()) {
                                descriptor = ParcelFileDescriptor.open(inputFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            } else {
                                if (!filePath.startsWith("/")) {
                                    File cacheDir = context.getCacheDir();
                                    descriptor = ParcelFileDescriptor.open(new File(cacheDir, filePath),
                                            ParcelFileDescriptor.MODE_READ_ONLY);
                                } else {
                                    URI uri = URI.create(String.format("file://%s", filePath));
                                    descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(uri.toString()), "rw");
                                }
                            }

                            renderer = new PdfRenderer(descriptor);

                            float scale = PdfViewerFragment.this.scale;
                            int offScreenPageLimit = pager.getOffscreenPageLimit();
                            // Page 0 is opened only to measure it, and is closed before any page
                            // fragment can open another page.
                            PdfRenderer.Page currentPage = openPage(0);
                            PdfRendererParams newRenderParams = new PdfRendererParams();

                            newRenderParams.setRenderQuality(scale);
                            newRenderParams.setOffScreenSize(offScreenPageLimit);
                            // Bitmap size is the page size times scale, truncated to int: 612x792
                            // at scale 2 gives 1224x1584.
                            newRenderParams.setWidth((int) (currentPage.getWidth() * scale));
                            newRenderParams.setHeight((int) (currentPage.getHeight() * scale));

                            currentPage.close();

                            renderParams = newRenderParams;
                        } catch (Throwable t) {
                            // A file that cannot be rendered is removed
                            new File(filePath).delete();
                        }
                    } else {
                        return null;
                    }

                    // If opening the renderer failed, renderer stays null and no adapter is
                    // returned. If the renderer opened but a later step failed, the adapter is
                    // built while renderParams is still null, so it reports zero pages.
                    return (voids != null && renderer != null) ? new PdfPagerAdapter(getChildFragmentManager()) : null;
                }
                catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }
        }.execute();
    }

    @Override
    public PdfRenderer.Page openPage(int index) {
        // Returns null before the background task has created the renderer and after onDestroy.
        if (renderer != null) {
            return renderer.openPage(index);
        }

        return null;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    private void showPageNumber(int position) {
        if (!isActivityGone()) {
            if ((null != pageCounter) && (null != pager)) {
                PagerAdapter adapter = pager.getAdapter();
                if (null == adapter) return;

                int pages = adapter.getCount();
                // A single-page document shows no counter. With 5 pages and position 2, the text
                // is built from 3 and 5.
                if (pages < 2) {
                    pageCounter.setVisibility(View.INVISIBLE);
                    return;
                }

                pageCounter.setVisibility(View.VISIBLE);
                pageCounter.setText(getString(R.string._1_DECIMAL_of__2_DECIMAL, position + 1, pages));
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        fileName = null;
        url = null;
        path = null;
        pager = null;
        pageCounter = null;
        renderParams = null;
        // Failures while closing are logged rather than rethrown so the rest of onDestroy still
        // completes.
        if (renderer != null) {
            try {
                renderer.close();
            }
            catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
        renderer = null;
    }

    /**
     * Each page is a new PdfPageFragment built from the shared renderParams, and the fragment
     * state adapter drops pages that are far off screen.
     */
    public final class PdfPagerAdapter extends FragmentStatePagerAdapter {
        public PdfPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return PdfPageFragment.newInstance(position, renderParams);
        }

        @Override
        public int getCount() {
            // Reports zero pages until both the renderer and the params exist, so the pager
            // creates no page fragments before then.
            return (renderer == null || renderParams == null) ? 0 : renderer.getPageCount();
        }
    }
}
