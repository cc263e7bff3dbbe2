/*
 * Shows a POI description in a full-screen web dialog and, when a page for that POI in the current
 * language is stored locally, reveals a bottom bar whose button opens it. showDescription puts the
 * POI id into the arguments. onViewCreated hides the bar, then looks for the file on a background
 * task. Its onPostExecute shows the bar and attaches a SeeMoreClickListener carrying the file URL.
 * loadContent wraps Arabic text in right-to-left markup before handing it to the parent.
 */
package com.velbevik.view.web;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.io.File;
import java.util.Locale;

public class DescriptionFragment extends WebViewDialogFragment {

	public static void showDescription(FragmentManager fm,
			String htmlResult, String appBase, int idPoi) {
		// The tag is the same on every call, and it is passed to dismissTag before show, so a
		// dialog already shown under it can be closed before a new one is added.
		final String TAG = DescriptionFragment.class.toString() + "-" + 1;
		BaseDialog.dismissTag(fm, TAG);
		DescriptionFragment f = new DescriptionFragment();
		f.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = buildArguments(-1, null, false, 
									 htmlResult, appBase, true, -18,
									 null, false, -1, false, false,
									 null, true, false, false);
		// Read back in onViewCreated; a missing key or a value of 0 or below leaves the bottom bar
		// hidden and skips the file lookup.
		args.putInt("ID_POI_KEY", idPoi);
		f.setArguments(args);
		f.show(fm, TAG);
	}
	

	@Override
	protected final int getLayoutResId() {
		return R.layout.web_view_description_activity;
	}

	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View bottomBar = view.findViewById(R.id.bottomBarRL);
		try {
			// Hidden from the start, so the bar appears only after the background lookup finds a
			// page.
			bottomBar.setVisibility(View.GONE);
			int idPoi = getArguments().getInt("ID_POI_KEY", -1);
			if (idPoi <= 0) {
				return;
			}
			final DescriptionFragment frag = this;
			// The language is read here on the UI thread; the background task only uses the
			// captured value.
			final String language = ((BaseMtripActivity) getActivity()).getPrefs().locale.getLanguage();
			new AsyncTask<Object, Object, Object>() {
				protected Object doInBackground(Object... _nothing) {
					return buildLocalPageUrl();
				}
		
				@Override
				protected void onPostExecute(Object pageUrlObj) {
					String pageUrl = (String) pageUrlObj;
					// The task can finish after the dialog has lost its activity, so nothing is
					// touched then. A blank URL means no local file was found.
					if (frag.isActivityUnavailable()
							|| (bottomBar == null)
							|| CommonUtils.isBlank(pageUrl)) {
						return;
					}
					bottomBar.setVisibility(View.VISIBLE);
					View seeMoreDetailBtn = view.findViewById(R.id.seeMoreDetailBtn);
					seeMoreDetailBtn.setOnClickListener(new SeeMoreClickListener(frag, pageUrl));
				}
		
		
				private String buildLocalPageUrl() {
					try {
						String fileName = language.toLowerCase(Locale.getDefault()) + "_" + idPoi;
						File f = new File(AppPaths.getInstance(frag.getContext()).getWikiDir() + "/"+ fileName);
						if (!f.exists()) {
							return null;
						}
						String url = "file://" + AppPaths.getInstance(frag.getContext()).getWikiDir()
								+ "/" + fileName;
						// The URL keeps the directory path as is, so it matches the file just
						// checked.
						return url;
					} catch (Exception e) {
						AppUtils.logThrowable(e, false);
						return null;
					}
				}
			}.execute();
		} catch (Exception e) {
			bottomBar.setVisibility(View.GONE);
		}
	}
	

	@Override
	protected final void loadContent(String html, String appBase, Boolean reloadFromCache) {
		String language = ((BaseMtripActivity) getActivity()).getPrefs().locale.getLanguage();
		// A null html is passed on unchanged; only text for the "ar" language gets the rtl
		// paragraph.
		if ((language != null) && language.equalsIgnoreCase("ar") & (html != null)) {
			html = "<p style=\"direction: rtl;\">" + html + "</p>";
		}
		super.loadContent(html, appBase, reloadFromCache);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Logged once per activity creation under the fixed view name "Description".
		AnalyticsLogger.logActivityView("Description");
	}

}
