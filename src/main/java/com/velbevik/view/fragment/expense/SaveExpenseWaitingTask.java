/*
 * Saves the expense form behind a waiting button, in three steps that all share the fragment's
 * expense object. canStart stops at the first bad field, and saveExpense then fills that expense
 * in place and stores it. handleResult turns the coded result into the next UI step. When the
 * saved expense carries a receipt name, the receipt is uploaded through
 * ExpenseFragment.uploadReceipt, and the host is told only from the transfer listener. Without a
 * receipt name, the host is told at once.
 */
package com.velbevik.view.fragment.expense;

import android.content.Context;
import android.support.design.widget.Snackbar;

import ar.gob.buenosaires.baturismo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.http.HttpResult;
import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.expense.ExpenseSync;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.police.WaitingButton;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * Save task for the expense form: validate on the UI thread, save in the background, then upload
 * the receipt.
 */
final class SaveExpenseWaitingTask implements WaitingButton.WaitingTask {
    /**
     * The form whose fields are read and whose expense object is filled and saved. Every step of
     * the task reads or writes through it.
     */
    final ExpenseFragment fragment;

    SaveExpenseWaitingTask(ExpenseFragment expenseFragment) {
        this.fragment = expenseFragment;
    }

    @Override
    public final boolean isSuccessful(Object object) {
        // computeResult always returns a non-null HttpResult from saveExpense, and this cast
        // assumes that object is the one that arrives here.
        return this.handleResult((HttpResult<Boolean>) object);
    }

    @Override
    public final Object computeResult() {
        return this.saveExpense();
    }

    @Override
    public final boolean canStart() {
        // Checks run in field order and return at the first failure, so only one field shows an
        // error at a time. For example, an amount of "0.5" fails the 1.0 floor, and "abc" throws
        // into the catch; both mark the amount field.
        try {
            // The amount must parse and be at least 1.0. A parse failure is caught below and shows
            // the same field error.
            if (AppUtils.isBlank(fragment.amountField.getText()) || Double.valueOf(fragment.amountField.getText().toString()) < 1.0) {
                fragment.amountField.setError(fragment.getString(R.string.Please_fill_every_fields));
                return false;
            }
        }
        catch (Exception e) {
            fragment.amountField.setError(fragment.getString(R.string.Please_fill_every_fields));
            return false;
        }
        // The date tag must be set and be positive. It is the epoch milliseconds written by
        // setDate.
        if (fragment.dateView.getTag() == null || (Long) fragment.dateView.getTag() < 1L) {
            fragment.dateView.setError(fragment.getString(R.string.Please_fill_every_fields));
            return false;
        }
        // Category ids of 0 or less count as unset, so a placeholder option is rejected.
        if (fragment.expense.category == null || !(fragment.expense.category.id > 0)) {
            fragment.categoryView.setError(fragment.getString(R.string.Please_fill_every_fields));
            return false;
        }
        // A payment mode only has to be set; its value is not checked.
        if (fragment.expense.paymentMode == null) {
            fragment.paymentMethodView.setError(fragment.getString(R.string.Please_fill_every_fields));
            return false;
        }
        // The currency must exist and also pass its own isValid check.
        if (fragment.expense.currency == null || !fragment.expense.currency.isValid()) {
            fragment.currencyButton.setError(fragment.getString(R.string.Please_fill_every_fields));
            return false;
        }
        // Every required field passed, so saveExpense may rely on the amount and date tag being
        // parseable.
        return true;
    }

    @Override
    public final void onBeforeTask() {
    }

    /**
     * Copies the form into the expense and saves it locally. The code is 200 on success and -500
     * on any failure, which includes an exception.
     */
    private HttpResult<Boolean> saveExpense() {
        HttpResult<Boolean> result = new HttpResult<>();
        try {
            // The amount is parsed again here. If it still failed, the catch below would turn it
            // into -500.
            this.fragment.expense.amount = Double.valueOf(this.fragment.amountField.getText().toString());
            this.fragment.expense.date = new Date(((Long) this.fragment.dateView.getTag()).longValue());
            this.fragment.expense.updatedAt = CommonUtils.currentGmtDate();
            this.fragment.expense.note = this.fragment.noteField.getText().toString();
            this.fragment.expense.vendor = this.fragment.vendorField.getText().toString();
            // A voyage id of 0 or less counts as unset and falls back to the main voyage. This
            // happens before the receipt path and URL are built from that id.
            if(this.fragment.expense.voyageId <= 0){
                this.fragment.expense.voyageId = VoyageQueries.getMainVoyageId(TripDao.getInstance(this.fragment.getContext()));
            }
            Context context = fragment.getContext();

            // In the same way, an unset guide falls back to the stored user's id, which also feeds
            // the receipt path and URL.
            if(this.fragment.expense.guideId <= 0){
                this.fragment.expense.guideId = AppPreferences.getInstance(context).loadUserData(context).userId;
            }
            // Without a picture, receiptName and receipt keep whatever values the expense already
            // had.
            if(fragment.pictureUri != null) {
                String path = AppUtils.getFilePathFromUri(fragment.pictureUri, fragment.getActivity());
                // A URI that resolves to no file path is skipped, and the expense is saved without
                // touching its receipt fields.
                if (!CommonUtils.isBlank(path)) {
                    // A name is generated only once, so saving again reuses the same file and the
                    // same S3 key.
                    if (CommonUtils.isBlank(fragment.expense.receiptName)) {
                        fragment.expense.receiptName = "local_" + UUID.randomUUID().toString() + ".jpg";
                    }
                    // The local copy lives under a path built from the voyage id, the guide id and
                    // the receipt name, the same three parts used in the URL below.
                    File f = new File(AppPaths.getInstance(context).getReceiptPicPath(fragment.expense.voyageId, fragment.expense.guideId, fragment.expense.receiptName));
                    // The file is written unless it already holds the chosen picture, so a new
                    // picture chosen for a receipt that already has a name replaces the old file.
                    if (!f.exists() || !f.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
                        JournalBitmapStore.saveBitmap(AppUtils.loadDownsampledBitmap(fragment.pictureUri, context), f);
                   }
                    // This URL must match the bucket and key used by uploadReceipt, or the stored
                    // link will not resolve after upload.
                    fragment.expense.receipt = String.format("https://cdn.guideapp.example/user_pictures/%d/voyages/%d/%s", Integer.valueOf(fragment.expense.guideId), Integer.valueOf(fragment.expense.voyageId), this.fragment.expense.receiptName);
                }
            }

            // Only the boolean returned by the local save picks between 200 and -500.
            boolean sucess = ExpenseSync.saveExpense(TripDao.getInstance(this.fragment.getContext()), this.fragment.expense, false);
            result.code = sucess ? 200 : -500;
        }
        catch (Exception e) {
            // Any exception, such as a failed bitmap load or save, also yields -500 and is logged.
            result.code = -500;
            AppUtils.logThrowable(e, true);
        }
        return result;
    }

    /**
     * Always returns false. Success is reported through notifyHostDone, after the upload completes
     * when there is a receipt.
     */
    private boolean handleResult(HttpResult<Boolean> result) {
        // Once the activity is gone, nothing is shown and no upload starts.
        if (this.fragment.isActivityGone()) {
            return false;
        }
        try {
            if (result.isSuccess()) {
                // receiptName is non-blank only when saveExpense named a picture or the expense
                // already had a name, so this test alone decides whether an upload runs.
                if (this.fragment.expense != null && !CommonUtils.isBlank(fragment.expense.receiptName)) {
                    TransferListener transferListener = new TransferListener() {
                        @Override
                        public final void onStateChanged(int id, TransferState state) {
                            // A successful save with a receipt closes the form only when the
                            // upload completes. A failed upload leaves the form open.
                            if (state == TransferState.COMPLETED && !SaveExpenseWaitingTask.this.fragment.isActivityGone()) {
                                SaveExpenseWaitingTask.this.fragment.notifyHostDone();
                            }
                        }

                        // Upload progress is not shown.
                        @Override
                        public final void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        }

                        @Override
                        public final void onError(int id, Exception exception) {
                            if (SaveExpenseWaitingTask.this.fragment.isActivityGone()) {
                                return;
                            }
                            // An exception's message is shown in a message view. A null exception,
                            // as when there is no receipt name, only gets a snackbar.
                            if (exception != null) {
                                AppNavigator.openWriteMessage(((BaseMtripActivity) SaveExpenseWaitingTask.this.fragment.getActivity()), fragment.getString(R.string.An_error_has_occured__please_try_later)+"\n"+ exception.getMessage());
                            }
                            else {
                                Snackbar.make(SaveExpenseWaitingTask.this.fragment.coordinatorLayout, fragment.getString(R.string.An_error_has_occured__please_try_later), -1).show();
                            }
                        }
                    };
                    // The host is not notified here; notification waits for the COMPLETED state in
                    // the listener above.
                    ExpenseFragment.uploadReceipt(fragment, transferListener, fragment.getContext());
                }
                else
                {
                    fragment.notifyHostDone();
                }
            }
            else {
                // A -500 result shows a short snackbar and leaves the form open, so the user can
                // try again.
                Snackbar.make(this.fragment.coordinatorLayout, fragment.getString(R.string.An_error_has_occured__please_try_later), -1).show();
            }
            return false;

        }
        catch (Exception e) {
            ((BaseMtripActivity) this.fragment.getActivity()).showMessage(R.string.An_error_has_occured__please_try_later);
            // The error is logged but not rethrown, so the method still falls through to return
            // false.
            AppUtils.logThrowable(e, false);
        }
        return false;
    }
}
