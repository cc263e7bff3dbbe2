/*
 * Deletes one expense on the server off the main thread, then refreshes the expense screen.
 * doInBackground hands its parameters to syncExpense, which sends the expense's voyageId and id to
 * ExpenseApi.deleteExpense. Only on a successful response does it call ExpenseSync.isExpenseStored
 * with the trip store and return TRUE. onPostExecute then reloads the fragment's list and requests
 * a full sync, unless the fragment's activity is gone.
 */
package com.velbevik.view.fragment.expense;

import android.os.AsyncTask;

import com.velbevik.api.ExpenseApi;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.http.HttpResult;
import com.velbevik.model.expense.Expense;
import com.velbevik.model.expense.ExpenseSync;
import com.velbevik.tools.AppUtils;

/**
 * Perform expense sync on background
 */
final class DeleteExpenseTask extends AsyncTask {

	/**
	 * Deletes one expense on the server and then updates the local store; only the first parameter
	 * is used.
	 */
	final ExpenseReportFragment fragment;

	DeleteExpenseTask(ExpenseReportFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {

		// deleteAt passes an Expense[] as the whole varargs array, so this cast holds; note that
		// it runs outside syncExpense's try.
		return syncExpense((Expense[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {

		// A non-null result means the server delete succeeded.
		super.onPostExecute((Boolean) result);

		if (fragment.isActivityUnavailable()) {
			return;
		}

		// A null result, from a failed response or an exception, leaves the list as it is.
		if (result != null) {
			fragment.reloadData();
			AutoSyncLauncher.requestFullSync(fragment.getContext());
		}
	}

	private Boolean syncExpense(Expense... expenses) {

		try {
			// Throws when called with no expense; the catch turns that into null.
			Expense expense = expenses[0];
			HttpResult<String> response = ExpenseApi.deleteExpense(expense.voyageId, expense.id, fragment.getContext());

			if (response != null && response.isSuccess()) {
				// Runs only after a successful server response.
				ExpenseSync.isExpenseStored(TripDao.getInstance(fragment.getContext()), expense);
				return Boolean.TRUE;
			}
		} catch (Exception ex) {
			// Logged without rethrowing, so the caller only ever sees null.
			AppUtils.logThrowable(ex, false);
		}
		return null;
	}
}
