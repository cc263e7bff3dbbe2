/*
 * Share button handler for GuideVoyageDocumentsActivity: finds the document on the current pager
 * page and starts ShareDocumentTask with its file path, MIME type and a temp copy path.
 */
package com.velbevik.view.travel.document;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.data.DocumentInfo;

import java.util.ArrayList;

final class ShareClickListener implements View.OnClickListener {

    private final GuideVoyageDocumentsActivity activity;

    public ShareClickListener(GuideVoyageDocumentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PagerAdapter adapterTmp = activity.pager.getAdapter();
        if (adapterTmp != null && adapterTmp.getCount() > 0) {
            // The cast relies on onLoadFinished being the only place that sets an adapter on the
            // pager.
            ArrayList<DocumentInfo> documents = ((GuideVoyageDocumentsActivity.DocumentsPagerAdapter) adapterTmp).getDocuments();
            // Guards against a page index outside the list, for example while the adapter is being
            // replaced.
            if (!documents.isEmpty() && activity.pager.getCurrentItem() < documents.size()) {
                DocumentInfo doc = documents.get(activity.pager.getCurrentItem());
                String f = doc.path + "/" + doc.imageFileName;
                // The copy goes into a "temp" directory under the document's directory and keeps
                // the URL's last path segment. A URL ending in "/files/menu.pdf" gives path +
                // "/temp/menu.pdf".
                new GuideVoyageDocumentsActivity.ShareDocumentTask(activity).execute(f, AppUtils.getMimeType(doc.url), doc.path + "/temp" + doc.url.substring(doc.url.lastIndexOf("/")));
            }
        }
    }
}
