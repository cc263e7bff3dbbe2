/*
 * Shares the dialog's document by running ShareDocumentTask with the local file path, the MIME
 * type derived from the URL, and a temp copy path under the document folder.
 */
package com.velbevik.view.fragment.dialog.document;

import android.view.View;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.data.DocumentInfo;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;

final class ShareClickListener implements View.OnClickListener {

	private final DocumentDialogFragment fragment;
	private final DocumentInfo document;
	
	public ShareClickListener(final DocumentDialogFragment fragment, final DocumentInfo document) {
		this.fragment = fragment;
		this.document = document;
	}
	
	@Override
	public final void onClick(final View v) {
		String sharedPath = document.path + "/" + document.imageFileName;
		final GuideVoyageDocumentsActivity.ShareDocumentTask task =
				new GuideVoyageDocumentsActivity.ShareDocumentTask((BaseMtripActivity) fragment.getActivity());
        String mimeType = AppUtils.getMimeType(document.url);
        
        // Example: path /docs with a url ending in /a.pdf gives /docs/temp/a.pdf, because
        // substring keeps the last slash.
        String externalFolderPath = document.path + "/" + "temp" + document.url.substring(document.url.lastIndexOf("/"));
        
		task.execute(sharedPath, mimeType, externalFolderPath);
	}
	
}
