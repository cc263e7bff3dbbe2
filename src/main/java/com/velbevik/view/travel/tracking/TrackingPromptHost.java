/*
 * Marker interface that adds nothing to PromptCallback, so implementers provide only setLoading.
 */
package com.velbevik.view.travel.tracking;

public interface TrackingPromptHost extends LocationPermissionTask.PromptCallback {
}
