/*
 * Click handler for the "open with system app" button of UnsupportedDocumentFragment. It builds an
 * ACTION_VIEW intent for the document's local file, with a MIME type derived from its URL. When
 * the path is blank, or no app can handle the intent, it opens the document URL in a browser
 * instead.
 */
package com.velbevik.view.travel.document;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

import java.io.File;

final class OpenWithSystemAppListener implements View.OnClickListener {

    private final GuideVoyageDocumentsActivity.UnsupportedDocumentFragment fragment;

    public OpenWithSystemAppListener(GuideVoyageDocumentsActivity.UnsupportedDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A blank path means no local file is known, so control falls through to the browser at
        // the end.
        if (!CommonUtils.isBlank(fragment.path)) {
            try {
                File file = new File(fragment.path + "/" + fragment.fileName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type comes from the URL, not the local file name, which has no
                // extension.
                intent.setDataAndType(AppUtils.getFileUri(fragment.getContext(), file), AppUtils.getMimeType(fragment.url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                fragment.getActivity().startActivity(intent);
                return;
            } catch (ActivityNotFoundException ex) {
                AppNavigator.openBrowserUrl(fragment.url, (BaseMtripActivity) fragment.getActivity());
                return;
            }
        }
        AppNavigator.openBrowserUrl(fragment.url, (BaseMtripActivity) fragment.getActivity());
    }
}
