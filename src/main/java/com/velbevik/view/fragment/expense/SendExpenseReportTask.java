/*
 * Sends an expense report by email off the main thread, then shows the outcome in the report
 * fragment. The dialog supplies the form fragment, waiting button and recipient for the send. The
 * fragment supplies the context, the layout for the snackbar and the progress dialog, which is
 * closed once the outcome is shown.
 */
package com.velbevik.view.fragment.expense;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.api.ExpenseApi;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AppUtils;

/**
 * Sends the expense report in the background.
 */
final class SendExpenseReportTask extends AsyncTask {

    /**
     * Sends the report by email in the background and then reports the outcome in a snackbar.
     */
    final ExpenseReportFragment fragment;
    /**
     * The source of the form fragment, waiting button and recipient passed to the send call.
     */
    final ExpenseReportFragment.ExpenseEditDialog dialog;

    SendExpenseReportTask(ExpenseReportFragment fragment, ExpenseReportFragment.ExpenseEditDialog dialog) {

        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // This never throws, because sendReport turns any failure into null.
        return sendReport();
    }

    @Override
    protected void onPostExecute(Object result) {

        super.onPostExecute((HttpResult<String>) result);
        HttpResult<String> response = (HttpResult<String>) result;

        // Nothing is shown once the activity is gone, and the progress dialog is left open.
        if (fragment.isActivityUnavailable()) {
            return;
        }

        // Failures while showing the result are logged so a detached view does not crash the app.
        try {
            // A null response, which comes from an exception in sendReport, takes the error
            // branch.
            if (response != null && response.isSuccess()) {
                Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.The_expense_report_has_been_sent), Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.There_was_an_error_while_sending_your_expense_report), Snackbar.LENGTH_SHORT).show();
            }
            // The progress dialog is closed only after the snackbar is shown, and only when one
            // was opened.
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    private HttpResult<String> sendReport() {

        try {
            // An exception yields null, which onPostExecute shows as a send error.
            return ExpenseApi.sendExpensesByEmail(this.dialog.formFragment, this.dialog.waitingButton, this.dialog.recipient, fragment.getContext());
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        return null;
    }
}
