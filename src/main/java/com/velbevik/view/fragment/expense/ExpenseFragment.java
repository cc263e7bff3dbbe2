/*
 * Runs a one-screen expense form. onActivityCreated loads an existing Expense or builds a new one
 * on a background task, then fills the views, writing each value back into both the Expense and a
 * view tag. Currency, category, payment method and date pickers open from small click listeners
 * through the static helpers below. Their choices come back through the listener methods here,
 * which also store the last currency, category and payment choices in the preferences that
 * loadExpense reads for a new expense. Receipt pictures arrive in onActivityResult and are decoded
 * off the main thread into the thumbnail, and uploadReceipt sends the stored receipt file to S3.
 * onDestroy clears the fields, so the async callbacks check isActivityGone before touching views.
 */
package com.velbevik.view.fragment.expense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.Currency;
import com.velbevik.model.expense.Expense;
import com.velbevik.model.expense.ExpenseOption;
import com.velbevik.model.expense.ExpenseSync;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.S3Uploader;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.ActionFragment;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Edits or creates one expense. The record is loaded off the main thread, shown in the form, and
 * saved by SaveExpenseWaitingTask, which reads these package-private fields directly.
 */
public class ExpenseFragment extends MtripBaseFragment implements ActionFragment.ActionListener,  CurrencyListFragment.CurrencySelectionListener, ExpensePickerFragment.OnItemSelectedListener {

    /**
     * Medium-style date formatter built in onCreate; onDateSelected formats the shown date with
     * it.
     */
    private DateFormat dateFormat;
    /**
     * Its tag holds the selected date as a Long of epoch milliseconds, read back by
     * showDatePicker, or null before any date is shown.
     */
    TextView dateView;
    /**
     * Last picture Uri chosen, set by loadPicture before decoding, so it holds the Uri even when
     * decoding fails.
     */
    Uri pictureUri;
    ImageViewWithCallBack thumbnailView;
    /**
     * Its tag holds the Currency currently shown, set only by setCurrency.
     */
    TextView currencyButton;
    private TextView paymentIconView;
    TextView paymentMethodView;
    TextView categoryView;
    EditTextMtrip amountField;
    EditTextMtrip noteField;
    EditTextMtrip vendorField;
    private TextView amountIconView;
    /**
     * Null until the background load in onActivityCreated finishes, if that load fails, and after
     * onDestroy; the pickers then open with no preselection (-1).
     */
    Expense expense;


    /**
     * Progress view shown while a picture is decoded and hidden once the form or the thumbnail is
     * ready.
     */
    View waitingView;
    View coordinatorLayout;

    /**
     * Tells the host that editing is finished: the parent fragment wins when it implements Host,
     * otherwise the activity; when neither does, nothing happens.
     */
    public final void notifyHostDone() {
        if (this.getParentFragment() instanceof Host) {
            ((Host) this.getParentFragment()).onExpenseDone();
        } else {
            if (this.getActivity() instanceof Host)
                ((Host) this.getActivity()).onExpenseDone();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed pickers leave the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Holds the exception from either branch so that the single logging call below handles
            // both.
            Exception e;
            // 81 and 83 deliver the picture as a content Uri, 84 as the file name stored in the preferences
            if (requestCode == 81 || requestCode == 83) {
                try {
                    if (intent != null) {
                        loadPicture(intent.getData());
                        return;
                    }
                    // A successful result with no Intent carries no picture, so it is dropped
                    // without logging.
                    return;
                } catch (Exception ex) {
                    e = ex;
                }
            } else if (requestCode == 84) {
                try {
                    // The picture file name is read from the activity's preferences under
                    // C_IMAGE_FILE_NAME_ and turned into a Uri; a missing name or an activity that
                    // is not a BaseMtripActivity throws here and is logged below.
                    loadPicture(AppUtils.getFileUri(this.getContext(), new File(((BaseMtripActivity) this.getActivity()).getAppPreferences().getString("C_IMAGE_FILE_NAME_"))));
                    return;
                } catch (Exception ex) {
                    e = ex;
                }
            } else {
                // Other request codes do not belong to this form and return without logging.
                return;
            }
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these references lets late async callbacks find null views; those callbacks
        // check isActivityGone or waitingView before touching the form.
        this.dateFormat = null;
        this.dateView = null;
        this.thumbnailView = null;
        this.currencyButton = null;
        this.paymentIconView = null;
        this.paymentMethodView = null;
        this.categoryView = null;
        this.amountField = null;
        this.noteField = null;
        this.vendorField = null;
        this.expense = null;
        this.pictureUri = null;
        this.amountIconView = null;
        this.waitingView = null;
        this.coordinatorLayout = null;
    }

    /**
     * Decodes the picture at uri on a background task and shows it as the thumbnail, with the
     * progress view visible meanwhile.
     */
    private void loadPicture(Uri uri) {
        this.pictureUri = uri;
        new AsyncTask() {
            @Override
            protected final void onPreExecute() {
                // Shows the progress view only while the fragment's views still exist.
                if (!ExpenseFragment.this.isActivityGone() && ExpenseFragment.this.waitingView != null) {
                    ExpenseFragment.this.waitingView.setVisibility(View.VISIBLE);
                }
            }

            private Bitmap loadBitmap(Uri... uriArr) {
                try {
                    // Sleeps 1500 ms before decoding; any failure, including an interruption, is
                    // logged and yields null.
                    Thread.sleep(1500);
                    return AppUtils.loadDownsampledBitmap(uriArr[0], ExpenseFragment.this.getContext());
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                // The cast holds because execute receives a Uri[] as its varargs array, which
                // arrives here unchanged.
                return loadBitmap((Uri[]) params);
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                // A null bitmap or a torn-down view skips the update, leaving the form as it was.
                if (!ExpenseFragment.this.isActivityGone() && ExpenseFragment.this.waitingView != null && bitmap != null) {
                    // onPostExecute already runs on the main thread, so runOnUiThread runs
                    // ThumbnailRunnable at once.
                    ExpenseFragment.this.getActivity().runOnUiThread(new ThumbnailRunnable(ExpenseFragment.this, bitmap));
                }
            }
        }.execute(new Uri[]{uri});
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.expense_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Looks up every view once and wires the four pickers and the picture button to listeners
        // that call the static helpers below.
        this.coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);
        this.amountIconView = (TextView) view.findViewById(R.id.amountIconIETV);
        this.amountField = (EditTextMtrip) view.findViewById(R.id.amountET);
        this.noteField = (EditTextMtrip) view.findViewById(R.id.noteET);
        this.vendorField = (EditTextMtrip) view.findViewById(R.id.vendorET);
        this.currencyButton = (TextView) view.findViewById(R.id.currencyBtn);
        this.currencyButton.setOnClickListener(new CurrencyClickListener(this));
        this.dateView = (TextView) view.findViewById(R.id.dateTV);
        view.findViewById(R.id.changeDateLL).setOnClickListener(new DateClickListener(this));
        this.paymentIconView = (TextView) view.findViewById(R.id.paymentMethodIconTV);
        // The payment icon is drawn as text in the expenses font, so setSelection writes the
        // option code into it.
        this.paymentIconView.setTypeface(FontManager.getExpensesFont(this.getContext()));
        this.paymentMethodView = (TextView) view.findViewById(R.id.paymentMethodTV);
        this.categoryView = (TextView) view.findViewById(R.id.expenseCategory);
        view.findViewById(R.id.changeExpenseCategory).setOnClickListener(new CategoryClickListener(this));
        view.findViewById(R.id.changePaymentMethod).setOnClickListener(new PaymentMethodClickListener(this));
        this.thumbnailView = (ImageViewWithCallBack) view.findViewById(R.id.thumbnailsImageView);
        this.waitingView = view.findViewById(R.id.waitingPicturePB);
        view.findViewById(R.id.addAPictureBtn).setOnClickListener(new PictureClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Loads the expense off the main thread, then fills the form in onPostExecute; as an
        // anonymous class the task keeps a reference to this fragment until it ends.
        new AsyncTask() {
            @Override
            protected final void onPostExecute(Object result) {
                Expense expense = (Expense) result;
                super.onPostExecute(expense);
                // A null result means loadExpense caught an exception; the form then keeps its
                // empty layout and expense stays null.
                if (!ExpenseFragment.this.isActivityGone() && expense != null) {
                    ExpenseFragment.this.expense = expense;
                    // A positive amount is shown through Double.toString, so 12.5 becomes "12.5";
                    // zero or less leaves the field empty and focuses it for typing.
                    if (ExpenseFragment.this.expense.amount > 0.0d) {
                        ExpenseFragment.this.amountField.setText(Double.valueOf(ExpenseFragment.this.expense.amount).toString());
                    } else {
                        AppHelper.focusEditText(ExpenseFragment.this.amountField.getEditText());
                    }
                    ExpenseFragment.this.noteField.setText(ExpenseFragment.this.expense.note);
                    ExpenseFragment.this.vendorField.setText(ExpenseFragment.this.expense.vendor);
                    ExpenseFragment.this.noteField.setText(ExpenseFragment.this.expense.note);
                    if (expense.date != null) {
                        // Goes through onDateSelected so the date tag and text are set the same
                        // way as from the picker.
                        ExpenseFragment.this.onDateSelected(expense.date.getTime(), false);
                    }
                    // setCurrency and setSelection write the loaded values back into expense and
                    // set the view tags that the rest of the form reads.
                    ExpenseFragment.this.setCurrency(expense.currency);
                    ExpenseFragment.this.setSelection(R.id.changePaymentMethod, expense.paymentMode);
                    ExpenseFragment.this.setSelection(R.id.changeExpenseCategory, expense.category);
                    // Readiness goes to the parent fragment first and only otherwise to the
                    // activity, in the same order as notifyHostDone.
                    if (ExpenseFragment.this.getParentFragment() instanceof ExpenseFormReadyListener) {
                        ((ExpenseFormReadyListener) ExpenseFragment.this.getParentFragment()).onComplete();
                    } else if (ExpenseFragment.this.getActivity() instanceof ExpenseFormReadyListener) {
                        ((ExpenseFormReadyListener) ExpenseFragment.this.getActivity()).onComplete();
                    }
                    if (ExpenseFragment.this.waitingView != null) {
                        ExpenseFragment.this.waitingView.setVisibility(View.GONE);
                    }
                    if (ExpenseFragment.this.thumbnailView != null) {
                        // A stored receipt is loaded from the receipt directory of its voyage and
                        // guide; without one the thumbnail stays hidden.
                        if (expense != null && !CommonUtils.isBlank(expense.receiptName)) {
                            ImageLoader.loadWithDirectory(expense.receiptName, expense.receipt, ExpenseFragment.this.thumbnailView, AppPaths.getInstance(ExpenseFragment.this.thumbnailView.getContext()).getReceiptPicDirFor(expense.voyageId, expense.guideId));
                        } else {
                            ExpenseFragment.this.thumbnailView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Returns the expense found by the local id in the KY_DATA argument, or builds a new
            // one, then fills in a currency and a date; any exception, including absent arguments,
            // is logged and gives null.
            private Expense loadExpense() {
                getClass().getName();
                new EmptyHolder();
                Expense findExpenseByLocalId;
                try {
                    findExpenseByLocalId = ExpenseSync.findExpenseByLocalId(TripDao.getInstance(ExpenseFragment.this.getContext()), ExpenseFragment.this.getArguments().getString("KY_DATA"));
                    AppPreferences appPreferences = ((BaseMtripActivity) ExpenseFragment.this.getActivity()).getAppPreferences();
                    if (findExpenseByLocalId == null) {
                        // A new expense is built from the last category and payment option ids
                        // that onItemSelected stored.
                        findExpenseByLocalId = ExpenseSync.loadTranslatedNames(TripDao.getInstance(ExpenseFragment.this.getContext()), appPreferences.getIntOrZero("currencyKey3"), appPreferences.getIntOrZero("currencyKey2"));
                        TripDao.getInstance(ExpenseFragment.this.getContext());
                        AppState.getInstance();
                        // A new expense belongs to the main voyage, whose report lists it.
                        findExpenseByLocalId.voyageId = VoyageQueries.getMainVoyageId(TripDao.getInstance(ExpenseFragment.this.getContext()));
                        findExpenseByLocalId.guideId = appPreferences.loadUserData(ExpenseFragment.this.getContext()).userId;
                    }
                    int lastCurrencyId;
                    // Currency fallback order: the last selected currency by its stored tripId
                    // when that id is positive, then the one found for the device locale.
                    if (findExpenseByLocalId.currency == null) {
                        lastCurrencyId = appPreferences.getIntOrZero("currencyKey1");
                        if (lastCurrencyId > 0) {
                            findExpenseByLocalId.currency = Currency.findById(TripDao.getInstance(ExpenseFragment.this.getContext()), lastCurrencyId);
                        }
                        if (findExpenseByLocalId.currency == null) {
                            findExpenseByLocalId.currency = Currency.findForLocale(TripDao.getInstance(ExpenseFragment.this.getContext()));
                        }
                    }
                    if (findExpenseByLocalId.date == null) {
                        // A missing date defaults to the current time.
                        findExpenseByLocalId.date = new Date();
                    }
                    return findExpenseByLocalId;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                return loadExpense();
            }
        }.execute(new Void[0]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setCurrency(Currency currency) {
        // Ignored after the activity is gone or for null. The button tag holds the Currency that
        // is shown.
        if (!this.isActivityGone() && currency != null) {
            // Also writes the choice into the loaded expense; before loading finishes only the
            // views change.
            if (this.expense != null) {
                this.expense.currency = currency;
            }
            this.currencyButton.setTag(currency);
            this.currencyButton.setText(currency.name);
            this.amountIconView.setText(currency.symbol);
        }
    }

    /**
     * Applies an option to the row whose id opened the picker; a null option or any other id
     * changes nothing.
     */
    private void setSelection(int i, ExpenseOption expenseOption) {
        if (expenseOption != null) {
            switch (i) {
                case R.id.changeExpenseCategory:
                    if (this.expense != null) {
                        this.expense.category = expenseOption;
                    }
                    // Clears any error shown on this row once a choice is made.
                    this.categoryView.setError(null);
                    this.categoryView.setTag(expenseOption);
                    this.categoryView.setText(expenseOption.symbol);
                    return;
                case R.id.changePaymentMethod:
                    if (this.expense != null) {
                        this.expense.paymentMode = expenseOption;
                    }
                    this.paymentMethodView.setError(null);
                    this.paymentMethodView.setTag(expenseOption);
                    // The payment row shows the option code in the icon view's expenses font and
                    // the symbol as its label text.
                    this.paymentIconView.setText(expenseOption.code);
                    this.paymentMethodView.setText(expenseOption.symbol);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onCurrencySelected(Currency currency) {
        // The id stored is tripId, which is the value later read back through Currency.findById.
        AppPreferences.getInstance(this.getContext()).putInt("currencyKey1", currency.tripId);
        setCurrency(currency);
    }

    @Override
    public final void onItemSelected(int i, ExpenseOption expenseOption) {
        // The chosen id is stored under currencyKey3 for categories and under currencyKey2 for any
        // other picker id, and loadExpense passes both on when it builds a new expense.
        if (i == R.id.changeExpenseCategory) {
            AppPreferences.getInstance(this.getContext()).putInt("currencyKey3", expenseOption.id);
        } else {
            AppPreferences.getInstance(this.getContext()).putInt("currencyKey2", expenseOption.id);
        }
        setSelection(i, expenseOption);
    }

    @Override
    public final void onDateSelected(long date, boolean isFirstDay) {
        if (!this.isActivityGone()) {
            // The tag keeps the raw milliseconds for showDatePicker; the text is the medium date
            // string.
            this.dateView.setTag(Long.valueOf(date));
            this.dateView.setText(this.dateFormat.format(new Date(date)));
        }
    }

    /**
     * Uploads the receipt file to S3 under
     * user_pictures/<guideId>/voyages/<voyageId>/<receiptName> with a JPEG content type and
     * authenticated-read access; for guide 7, voyage 12 and "r.jpg" the key is
     * user_pictures/7/voyages/12/r.jpg.
     */
    static void uploadReceipt(ExpenseFragment fragment, TransferListener listener, Context context) {
        try {
            if (fragment.expense != null && fragment.expense.receiptName != null && fragment.expense.receiptName.length() > 0) {
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentType("image/jpeg");
                S3Uploader.getTransferUtility(fragment.getContext()).upload("cdn.guideapp.example", String.format("user_pictures/%d/voyages/%d/%s", Integer.valueOf(fragment.expense.guideId), Integer.valueOf(fragment.expense.voyageId), fragment.expense.receiptName), new File(AppPaths.getInstance(context).getReceiptPicPath(fragment.expense.voyageId, fragment.expense.guideId, fragment.expense.receiptName)), metadata, CannedAccessControlList.AuthenticatedRead).setTransferListener(listener);
                return;
            }
            // With no expense or an empty receipt name nothing is uploaded, and the listener gets
            // onError(-1, null) so the caller still receives a callback.
            listener.onError(-1, null);
        } catch (Exception e) {
            // Any failure while starting the upload is reported the same way, with the exception
            // attached.
            listener.onError(-1, e);
        }
    }

    /**
     * Hides the progress view, then sets the bitmap as the thumbnail background when both are
     * present; reached on the main thread through ThumbnailRunnable.
     */
    static void showThumbnail(ExpenseFragment fragment, Bitmap bitmap) {
        if (fragment.waitingView != null) {
            fragment.waitingView.setVisibility(View.GONE);
        }
        if (fragment.thumbnailView != null && bitmap != null) {
            fragment.thumbnailView.setVisibility(View.VISIBLE);
            // setBackground exists from API 16 (Jelly Bean); older devices use
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fragment.thumbnailView.setBackground(new BitmapDrawable(fragment.getResources(), bitmap));
            } else {
                fragment.thumbnailView.setBackgroundDrawable(new BitmapDrawable(fragment.getResources(), bitmap));
            }
        }
    }

    static void showCurrencyPicker(ExpenseFragment fragment) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        // Preselects the current currency by tripId, the same id that onCurrencySelected stores,
        // or -1 when none is known.
        int intValue = (fragment.expense != null && fragment.expense.currency != null) ? fragment.expense.currency.tripId : -1;
        CurrencyListFragment.showDialog(fragmentManager, intValue);
    }

    static void showDatePicker(ExpenseFragment fragment) {
        Object tag = fragment.dateView.getTag();
        // -1 is passed when no date has been shown yet.
        long longValue = tag != null ? ((Long) tag).longValue() : -1L;
        AppNavigator.showDatePickerWithRange(fragment.getChildFragmentManager(), false, longValue, true, -1L, -1L);
    }

    static void showCategoryPicker(ExpenseFragment fragment) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        // Category and payment pickers share ExpensePickerFragment; the row id tells them apart
        // and comes back in onItemSelected.
        int id = (fragment.expense == null || fragment.expense.category == null) ? -1 : fragment.expense.category.id;
        ExpensePickerFragment.show(fragmentManager, R.id.changeExpenseCategory, id);
    }

    static void showPaymentMethodPicker(ExpenseFragment fragment) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        int id = (fragment.expense == null || fragment.expense.paymentMode == null) ? -1 : fragment.expense.paymentMode.id;
        ExpensePickerFragment.show(fragmentManager, R.id.changePaymentMethod, id);
    }

    static void choosePhotoSource(ExpenseFragment fragment) {
        // Requires the parent fragment to be a LocationPermissionFragment; any other parent throws
        // ClassCastException here.
        AppNavigator.openPhotoSourceChooser((LocationPermissionFragment) fragment.getParentFragment(), fragment.getContext());
    }

    /**
     * Implemented by the parent fragment or the activity that needs to know when editing ends;
     * notifyHostDone looks for it.
     */
    public interface Host {
        void onExpenseDone();

    }
}
