/*
 * Static helpers that all go through launch, which opens the browse list via AppNavigator with -1
 * as its last argument. openGuideInternal and openGuideItem behave exactly like launch; openGuide
 * and openFavoriteList fix finish to false and choose the source themselves.
 */
package com.velbevik.action;

import android.app.Activity;

import com.velbevik.AppNavigator;
import com.velbevik.mode.BrowseSource;

/**
 * Opens the guide's browse lists: a subject, the favorites (900001) or the places (900000), and
 * PDF links.
 */
public final class GuideLauncher {

	/** Subject id of the favorites list. */
	public static final int FAVORITES = 900001;

	private GuideLauncher() {
	}

	/** Opens the browse list of a subject, noting where browsing started. */
	public static void launch(int subjectId, Activity activity, boolean finish, BrowseSource source) {
		// finish and source are passed on unchanged, so their effect belongs to
		// AppNavigator.openBrowseList.
		AppNavigator.openBrowseList(activity, finish, source, subjectId, -1);
	}

	public static void openGuideInternal(int subjectId, Activity activity, boolean finish, BrowseSource source) {
		launch(subjectId, activity, finish, source);
	}

	public static void openGuideItem(int subjectId, Activity activity, boolean finish, BrowseSource source) {
		launch(subjectId, activity, finish, source);
	}

	/** Opens a subject from the guide screen. */
	public static void openGuide(int subjectId, Activity activity) {
		launch(subjectId, activity, false, BrowseSource.GUIDE);
	}

	public static void openFavoriteList(Activity activity) {
		// The favorites list is just the browse list of subject FAVORITES, marked with the
		// FAVORITE_LIST source.
		launch(FAVORITES, activity, false, BrowseSource.FAVORITE_LIST);
	}

	/** Hands a PDF link to a viewer app. */
	public static void openPdf(Activity activity, String url) {
		// The link goes to AppNavigator.openExternalUrl as given; the code does not check that it
		// points to a PDF.
		AppNavigator.openExternalUrl(url, activity);
	}
}
