/*
 * Full-screen dialog listing the current user's expenses from the local trip store, with their
 * total in the current currency. onViewCreated wires the buttons, pull to refresh and the swipe
 * helper, then calls reloadData, which queries on a background task and swaps in a new
 * ReportAdapter on the main thread. Pull to refresh and a saved form both fetch the main voyage's
 * expenses from the server, merge them through ExpenseSync.syncExpenses and reload. A swipe
 * removes a row and starts DeleteExpenseTask. The report button fills an ExpenseEditDialog and
 * runs SendExpenseReportTask under a progress dialog.
 */
package com.velbevik.view.fragment.expense;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.api.ExpenseApi;
import com.velbevik.dao.TripDao;
import com.velbevik.http.HttpResult;
import com.velbevik.model.Currency;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.expense.Expense;
import com.velbevik.model.expense.ExpenseColumn;
import com.velbevik.model.expense.ExpenseSync;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Expense screen of the main voyage: the user's expenses and their total, swipe to delete, pull to
 * sync with the server, and the report sent by email.
 */
public class ExpenseReportFragment extends BaseDialog implements ExpenseFragment.Host {

    /**
     * What the report request sends: the voyage id, the recipient's email and the language.
     */
    static final class ExpenseEditDialog {
        /**
         * emailReport stores the main voyage id here, the user's email in waitingButton and the
         * language code in recipient.
         */
        int formFragment;
        String waitingButton;
        String recipient;
    }

    public static void show(FragmentManager fm) {
        dismissTag(fm, ExpenseReportFragment.class.toString());
        ExpenseReportFragment fragment = new ExpenseReportFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        fragment.setArguments(new Bundle());
        fragment.show(fm, ExpenseReportFragment.class.toString());
    }

    /** Sends the report once the receipts are uploaded. */
    static void sendReport(ExpenseReportFragment fragment, ExpenseEditDialog request) {
        // ReportUploadListener also calls this when its upload reaches COMPLETED; each call starts
        // a new task.
        new SendExpenseReportTask(fragment, request).execute();
    }

    /** Report button: sends the expenses of the main voyage to the user's email. */
    static void emailReport(ExpenseReportFragment fragment) {
        ExpenseEditDialog request = new ExpenseEditDialog();
        request.formFragment = VoyageQueries.getMainVoyageId(TripDao.getInstance(fragment.getContext()));
        request.waitingButton = AppPreferences.getInstance(fragment.getContext()).loadUserData(fragment.getContext()).getEmail(fragment.getContext());
        // Only the language code, such as "es", is sent, without the country.
        request.recipient = Locale.getDefault().getLanguage();
        // Kept in the field so onDestroyView and ReportUploadListener.onError can dismiss it; it
        // is shown as indeterminate before the task starts.
        fragment.progressDialog = ProgressDialog.show(fragment.getContext(), null, fragment.getString(R.string.Please_wait), true);
        sendReport(fragment, request);
    }

    /** Add button: opens an empty expense form. */
    static void addExpense(ExpenseReportFragment fragment) {
        // Fully qualified because the nested ExpenseEditDialog above hides the package's top-level
        // class of that name.
        com.velbevik.view.fragment.expense.ExpenseEditDialog.showDialog(fragment.getChildFragmentManager(), null);
    }

    /** Pull to refresh: the main voyage's expenses are synced with the server, then shown. */
    static void syncExpenses(final ExpenseReportFragment fragment) {
        // Taken on the main thread before the task starts, since getContext() returns null once
        // the fragment is detached and the background work still needs a context.
        final Context context = fragment.getContext().getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    TripDao dao = TripDao.getInstance(context);
                    int voyageId = VoyageQueries.getMainVoyageId(dao);
                    HttpResult<String> list = ExpenseApi.listExpenses(voyageId, context);
                    // A null or failed response skips the merge, but onPostExecute still reloads,
                    // which also ends the refresh spinner.
                    if (list != null && list.isSuccess()) {
                        // The body must be a JSON object; a parse error lands in the catch and is
                        // only logged.
                        ExpenseSync.syncExpenses(dao, new JSONObject(list.body), voyageId,
                                AppPreferences.getCurrentUserId(context), context, null);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!fragment.isActivityUnavailable()) {
                    fragment.reloadData();
                }
            }
        }.execute();
    }

    /** Sort button: the next column orders the list. */
    static void sortByNextColumn(ExpenseReportFragment fragment) {
        ExpenseColumn[] columns = ExpenseColumn.values();
        // Cycles through the enum and wraps: with three values, ordinal 2 goes to (2 + 1) % 3 = 0.
        fragment.sortColumn = columns[(fragment.sortColumn.ordinal() + 1) % columns.length];
        fragment.reloadData();
    }

    /** An expense was saved in the form: it goes to the server with the others, and the list reloads. */
    @Override
    public void onExpenseDone() {
        syncExpenses(this);
    }

    /**
     * Package-private so ExpenseSwipeCallback can read the adapter and ReportUploadListener can
     * reach the snackbar anchor and progress dialog; onDestroyView nulls them, so late callers
     * must check for null.
     */
    RecyclerView recyclerView;
    View coordinatorLayout;
    ProgressDialog progressDialog;
    private SwipeRefreshLayout refreshLayout;
    private TextView sortView;
    private TextView totalView;
    private ExpenseColumn sortColumn = ExpenseColumn.DATE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expense_report_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        view.findViewById(R.id.backBtn).setOnClickListener(new DismissClickListener(this));
        view.findViewById(R.id.sendReportBtn).setOnClickListener(new ReportClickListener(this));
        view.findViewById(R.id.addExpenseBtn).setOnClickListener(new ActionClickListener(this));
        sortView = (TextView) view.findViewById(R.id.sortBtn);
        totalView = (TextView) view.findViewById(R.id.totalTV);
        sortView.setOnClickListener(new ButtonClickListener(this));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // An empty adapter is set at once so the list and the swipe callback always find a
        // ReportAdapter, even before the first load finishes.
        recyclerView.setAdapter(new ReportAdapter(new ArrayList<Expense>()));
        new ItemTouchHelper(new ExpenseSwipeCallback(this)).attachToRecyclerView(recyclerView);
        reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed with the view so it does not outlive the screen; nulling the
        // views makes a pending reloadData skip its update.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        recyclerView = null;
        coordinatorLayout = null;
        refreshLayout = null;
        sortView = null;
        totalView = null;
    }

    /**
     * Each call starts its own task; when several overlap, each one replaces the adapter and the
     * last to finish decides what is shown.
     */
    final void reloadData() {
        if (sortView != null) {
            sortView.setText(sortColumn.labelRes);
        }
        // Captured now so a sort change during the query does not alter this run.
        final ExpenseColumn column = sortColumn;
        new AsyncTask<Void, Void, List<Expense>>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs them in that
            // order, so no locking is used.
            private String total;

            @Override
            protected List<Expense> doInBackground(Void... voids) {
                List<Expense> expenses = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // getContext() is called on the background thread; any exception in this block
                    // is logged and the rows read so far are still returned.
                    TripDao dao = TripDao.getInstance(getContext());
                    int userId = AppPreferences.getCurrentUserId(getContext());
                    cursor = ExpenseSync.queryExpenses(dao, column, userId);
                    while (cursor != null && cursor.moveToNext()) {
                        expenses.add(ExpenseSync.readExpense(cursor));
                    }
                    // the sum of the expenses, each converted to the guide's currency
                    Currency currency = Currency.getCurrent(dao);
                    if (currency != null) {
                        // For example, a currency name "USD" and a sum of 1234.5 give "USD
                        // 1234.50", using the default locale's decimal separator.
                        total = String.format(Locale.getDefault(), "%s %.2f", currency.name,
                                ExpenseSync.totalAmountInCurrency(dao, VoyageQueries.getMainVoyageId(dao), userId, currency));
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    AppUtils.closeCursor(cursor);
                }
                return expenses;
            }

            @Override
            protected void onPostExecute(List<Expense> expenses) {
                // Both checks are needed: the activity may be gone, or only the view may be
                // destroyed, which nulls recyclerView and the other views used below.
                if (isActivityUnavailable() || recyclerView == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // A fresh adapter is made for each load; ExpenseSwipeCallback always reads the
                // current one from the list.
                recyclerView.setAdapter(new ReportAdapter(expenses));
                // Blank when no current currency was found or the total failed.
                totalView.setText(total != null ? getString(R.string.Total_STRING, total) : "");
            }
        }.execute();
    }

    final class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.RowHolder> {
        /** Swiping deletes the expense; rows not yet on the server are locked. */
        final boolean deletable = true;
        /**
         * Owned by this adapter; deleteAt and archiveAt remove from it, and a reload replaces the
         * whole adapter.
         */
        private final List<Expense> expenses;
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        ReportAdapter(List<Expense> expenses) {
            this.expenses = expenses;
        }

        final class RowHolder extends RecyclerView.ViewHolder {
            final TextView categoryView;
            final TextView amountView;
            final TextView dateView;

            RowHolder(View view) {
                super(view);
                categoryView = (TextView) view.findViewById(R.id.categoryTV);
                amountView = (TextView) view.findViewById(R.id.amountTV);
                dateView = (TextView) view.findViewById(R.id.dateTV);
            }
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_report_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Expense expense = expenses.get(position);
            // A missing category, currency or date shows as empty text rather than failing.
            holder.categoryView.setText(expense.category != null ? expense.category.name : "");
            holder.amountView.setText(String.format(Locale.getDefault(), "%s %.2f",
                    expense.currency != null ? expense.currency.name : "", expense.amount));
            holder.dateView.setText(expense.date != null ? dateFormat.format(expense.date) : "");
        }

        @Override
        public int getItemCount() {
            return expenses.size();
        }

        /** An expense with no server id cannot be deleted on the server yet. */
        boolean isLocked(int position) {
            // Positions out of range, such as NO_POSITION (-1), count as locked, as does any
            // expense whose id is 0 or below.
            return position < 0 || position >= expenses.size() || expenses.get(position).id <= 0;
        }

        void deleteAt(int position) {
            // The row is removed and animated out before the server call, so the list changes at
            // once; if the delete fails, DeleteExpenseTask does not reload, and the row stays
            // hidden until the next reload re-reads the store.
            Expense expense = expenses.remove(position);
            notifyItemRemoved(position);
            new DeleteExpenseTask(ExpenseReportFragment.this).execute(new Expense[]{expense});
        }

        void archiveAt(int position) {
            // Only the shown list changes; nothing is sent to the server or the store.
            expenses.remove(position);
            notifyItemRemoved(position);
        }
    }
}
