/*
 * Shows a dialog that lists every ExpenseColumn value with a check mark on the column given to
 * show, and reports back the column the user taps. show puts the column's label resource into the
 * arguments, and onCreate reads it into selectedValue. While binding, the adapter compares each
 * row's labelRes with that value. Rows come straight from ExpenseColumn.values(), so loadData
 * supplies nothing and createAdapter ignores its argument. A tap looks up the row's column,
 * notifies a listener and dismisses the dialog.
 */
package com.velbevik.view.fragment.expense;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.model.expense.ExpenseColumn;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.fragment.dialog.RecyclerDialogFragment;

public class DatePeriodPickerFragment extends RecyclerDialogFragment {

	/**
	 * Compared with R.id.changePaymentMethod in PeriodHolder to decide whether rows set up an icon
	 * view.
	 */
	private int selectionType = 0;
	/**
	 * Label resource id of the column to show as checked.
	 */
	private int selectedValue;

	public static void show(FragmentManager fm, ExpenseColumn column) {

		// dismissTag gets the same class-name tag that the new dialog is shown under at the end of
		// this method.
		DatePeriodPickerFragment.dismissTag(fm, DatePeriodPickerFragment.class.toString());

		DatePeriodPickerFragment fragment = new DatePeriodPickerFragment();
		Bundle args = new Bundle();
		// A null column falls back to ExpenseColumn.DATE; only labelRes is stored, so rows are
		// matched by resource id rather than by enum constant.
		args.putInt("KY_DATA", (column == null ? ExpenseColumn.DATE : column).labelRes);
		fragment.setArguments(args);
		fragment.show(fm, DatePeriodPickerFragment.class.toString());
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// show never sets this argument, so it reads as 0 and icon views are never set up.
		this.selectionType = getArguments().getInt("facebook-session");
		this.selectedValue = getArguments().getInt("KY_DATA");
	}

	@Override
	protected RecyclerView.Adapter createAdapter(Object increase_font_price) {

		// The adapter builds its rows from ExpenseColumn.values() itself, so the loaded data is
		// not used.
		return new PeriodAdapter();
	}

	@Override
	protected Object loadData() {

		return null;
	}

	public static interface OnPeriodSelectedListener {

		public void onPeriodSelected(ExpenseColumn expenseColumn);
	}

	protected final class PeriodAdapter extends RecyclerView.Adapter {

		private final ExpenseColumn[] columns = ExpenseColumn.values();

		PeriodAdapter() {
		}

		@Override
		public int getItemCount() {

			return this.columns != null ? this.columns.length : 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder rvh, int position) {

			PeriodHolder holder = (PeriodHolder) rvh;
			ExpenseColumn column = this.getItem(position);

			holder.titleView.setText(column.labelRes);
			// A row is checked when its label resource equals the one passed to show.
			boolean isActive = DatePeriodPickerFragment.this.selectedValue == column.labelRes;

			holder.checkToggle.setChecked(isActive);
			// Unchecked rows hide the toggle with INVISIBLE rather than GONE, so the toggle keeps
			// its space in the layout.
			holder.checkToggle.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
		}

		public ExpenseColumn getItem(int position) {

			// Positions at or past the end give null; negative positions are not checked here,
			// which is why onClick returns early for them.
			if (this.columns != null && position < this.columns.length) {
				return this.columns[position];
			}
			return null;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			LayoutInflater mInflater = (LayoutInflater) DatePeriodPickerFragment.this.getActivity().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false because RecyclerView attaches item views itself.
			View itemView = mInflater.inflate(R.layout.item_list_text__check_row, parent, false);

			PeriodHolder viewHolder = new PeriodHolder(itemView);
			return viewHolder;
		}
	}

	private final class PeriodHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ToggleButton checkToggle;
		public TextView titleView;
		public TextView iconView;

		public PeriodHolder(View view) {

			super(view);

			view.setOnClickListener(this);
			this.titleView = (TextView) view.findViewById(R.id.itemBtn1);
			this.titleView.setTextColor(AppUtils.getColorValue(view.getContext(), R.color.darkGreyColor));

			if (DatePeriodPickerFragment.this.selectionType == R.id.changePaymentMethod) {
				// iconView is only looked up in this branch and stays null otherwise;
				// PeriodAdapter never reads it.
				this.iconView = (TextView) view.findViewById(R.id.iconITV);
				this.iconView.setTypeface(FontManager.getExpensesFont(view.getContext()));
			}
			this.checkToggle = (ToggleButton) view.findViewById(R.id.checkItemToggle);
		}

		@Override
		public void onClick(View v) {

			if (!isActivityUnavailable() && recyclerView != null) {
				int position = getAdapterPosition();
				// getAdapterPosition returns NO_POSITION, which is negative, while the holder has
				// no adapter position.
				if (position < 0) {
					return;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter == null) {
					return;
				}

				ExpenseColumn column = ((PeriodAdapter) adapter).getItem(position);
				if (column == null) {
					return;
				}

				DatePeriodPickerFragment fragment = DatePeriodPickerFragment.this;

				// The parent fragment is asked first, then the activity; if neither implements
				// OnPeriodSelectedListener, the choice is dropped.
				if (fragment.getParentFragment() instanceof OnPeriodSelectedListener) {

					((OnPeriodSelectedListener) fragment.getParentFragment()).onPeriodSelected(column);
				} else if (fragment.getActivity() instanceof OnPeriodSelectedListener) {

					((OnPeriodSelectedListener) fragment.getActivity()).onPeriodSelected(column);
				}

				// The dialog closes after every tap that resolves to a column, whether or not a
				// listener was found.
				fragment.dismiss();
			}
		}
	}
}
