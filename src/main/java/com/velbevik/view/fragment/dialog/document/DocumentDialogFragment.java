/*
 * Full-screen dialog that shows one document in a child viewer fragment chosen by the ending of
 * the document URL. showDocument dismisses any dialog with the same tag, packs title, url, path
 * and file name into arguments, and shows a new instance. onViewCreated reads these back, wires
 * the back and share buttons, and adds the viewer unless one is already there.
 * createViewerFragment maps the numeric type to the photo, text, PDF or unsupported viewer.
 */
package com.velbevik.view.fragment.dialog.document;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.data.DocumentInfo;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.pdf.PdfViewerFragment;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;

public class DocumentDialogFragment extends BaseDialog {

	public static void showDocument(final FragmentManager fm, final String title, 
			final String url, final String path, final String fileName) {
		// Dismissing by the class-name tag first avoids stacking a second document dialog on top
		// of an existing one.
		BaseDialog.dismissTag(fm, DocumentDialogFragment.class.getName());
		final DocumentDialogFragment dialog = new DocumentDialogFragment();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		
		final Bundle args = new Bundle();
		
		args.putString("url_doc", url);
		args.putString("title_doc", title);
		args.putString("path_doc", path);
		args.putString("file_name_doc", fileName);
		
		dialog.setArguments(args);
		
		dialog.show(fm, DocumentDialogFragment.class.getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AnalyticsLogger.logActivityView("Document");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.document_dialog, container);
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.backBtn).setOnClickListener(new BackClickListener(this));

		final Bundle args = getArguments();
		// showDocument stores the url under this key, and it must not be null, since endsWith is
		// called on it.
		final String url = args.getString("url_doc");
		
		final int documentType;
		// Type codes are jpg → 1, txt → 4, pdf → 3, anything else → 5. Only the plain ending is
		// checked, so "scan.pdf" gives 3 and "photo.jpeg" gives 5.
		if (url.endsWith("jpg")) {
			documentType = 1;
		} else if (url.endsWith("txt")) {
			documentType = 4;
		} else if (url.endsWith("pdf")) {
			documentType = 3;
		} else {
			documentType = 5;
		}
		
		final DocumentInfo document = new DocumentInfo();
		document.title = args.getString("title_doc");
		document.type = documentType;
		document.imageFileName = args.getString("file_name_doc");
		document.url = url;
		document.path = args.getString("path_doc");
		
		// Sharing uses the same DocumentInfo built above.
		view.findViewById(R.id.shareBtn).setOnClickListener(
				new ShareClickListener(this, document));
		// When the dialog is recreated, the child fragment manager restores the viewer itself, and
		// adding another would put two viewers in the container.
		if (getChildFragmentManager().findFragmentById(R.id.fragment_container_document) != null) {
			return;
		}
		
		// Any failure while building or adding the viewer is logged, and the dialog stays open
		// with an empty container.
		try {
			final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			
			final Fragment fragment = createViewerFragment(document);
			ft.add(R.id.fragment_container_document, fragment);

			ft.commit();
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}
	
	/**
	 * Returns null for a null document. Type 2 shares the text viewer with type 4, though
	 * onViewCreated never assigns 2.
	 */
	public static Fragment createViewerFragment(final DocumentInfo document) {
		if (document == null) return null;
		switch (document.type) {
		case 1:
			return GuideVoyageDocumentsActivity.PhotoDocumentFragment.newInstance(document);
		case 2:
		case 4:
			return GuideVoyageDocumentsActivity.TextDocumentFragment.newInstance(document);
		case 3:
			// PdfViewerFragment is used only from Lollipop onward.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return PdfViewerFragment.newInstance(document);
			}
			// falls through to the unsupported viewer on older versions
		default:
			return GuideVoyageDocumentsActivity.UnsupportedDocumentFragment.newInstance(document);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// run GC cleanup at each close
		TravelGuideUtils.runGarbageCollection();
	}

}
