/*
 * Gives public static access to clearing DownloadManadgerCTIntentService's task ids; the class
 * holds no state and cannot be instantiated.
 */
package com.velbevik.dao.services;

/**
 * Download bookkeeping shared by the screens and the download service.
 */
public final class DownloadHelper {

	private DownloadHelper() {
	}

	/** Forgets the download tasks in progress, so the next download starts afresh. */
	public static void resetState() {
		DownloadManadgerCTIntentService.clearTaskIds();
	}
}
