/*
 * Listens to an upload through the S3 TransferUtility and continues the report flow. When the
 * transfer reaches COMPLETED, it passes the stored request to ExpenseReportFragment.sendReport;
 * onError closes the progress dialog and shows a message. Other states and progress updates are
 * ignored.
 */
package com.velbevik.view.fragment.expense;

import android.support.design.widget.Snackbar;

import ar.gob.buenosaires.baturismo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;

/**
 * Upload listener: on completion it hands the dialog back to the fragment to continue; on error it
 * closes the progress dialog and tells the user.
 */
final class ReportUploadListener implements TransferListener {

    final ExpenseReportFragment fragment;
    final ExpenseReportFragment.ExpenseEditDialog dialog;

    ReportUploadListener(ExpenseReportFragment fragment, ExpenseReportFragment.ExpenseEditDialog dialog) {

        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {

        if (state == TransferState.COMPLETED) {
            ExpenseReportFragment.sendReport(this.fragment, this.dialog);
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        // Nothing to do
    }

    @Override
    public void onError(int id, Exception ex) {

        // Null when no dialog was shown or after onDestroyView cleared it.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (ex != null) {
            // The exception message is appended to the error text when one is given.
            AppNavigator.showOkDialogOne((BaseMtripActivity) fragment.getActivity(), fragment.getString(R.string.An_error_has_occured__please_try_later) + "\n\n" + ex.getMessage());
        } else {
            // Without an exception, a short Snackbar anchored on the fragment's coordinatorLayout
            // shows the plain error text.
            Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.An_error_has_occured__please_try_later), Snackbar.LENGTH_SHORT).show();
        }
    }
}
