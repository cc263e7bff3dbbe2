package com.velbevik.view.fragment.dialog;

import com.velbevik.tools.AppUtils;

/**
 * Base Dialog for Cloud Firestore related operations.
 */
public class FirestoreDialogFragment extends BaseDialog {

    /**
     * Handle firestore failures.
     *
     * @param e ex
     * @return true to abort
     */
    public final boolean handleError(final Exception e) {
        // The activity check comes first, so nothing is logged after the host has gone away.
        if (isActivityUnavailable()) {
            return true;
        }
        if (e != null) {
            AppUtils.logThrowable(e, false);
            return true;
        }
        return false;
    }

    /**
     * Handle firestore result.
     *
     * @param e ex
     * @param d result
     * @return true to abort
     */
    public final boolean handleResult(final Exception e, final com.google.firebase.firestore.DocumentSnapshot d) {
        // Returns true (abort) when the activity is gone, when an error came in, or when the
        // result is null or d.exists() is false. Returns false only when all checks pass.
        if (isActivityUnavailable()) {
            return true;
        }
        if (e != null) {
            AppUtils.logThrowable(e, false);
            return true;
        }
        if (d == null || !d.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Clear firestore listener.
     *
     * @param l listener
     */
    public static void removeListener(final com.google.firebase.firestore.ListenerRegistration l) {
        // Null is accepted, so callers can clear a listener that was never attached.
        if (l != null) l.remove();
    }
}
