/*
 * Reads picker options from the trip database and hands them to the dialog's list. show stores the
 * selection type and the current resource id in the arguments. onCreate reads the type, loadData
 * runs queryItems, and createAdapter wraps the returned list in ItemAdapter. The same type decides
 * which query runs, which row layout is inflated and whether rows carry an icon view. For that
 * reason, the inflater, the holder and the binder all test it in the same way.
 */
package com.velbevik.view.fragment.expense;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.TripDao;
import com.velbevik.model.expense.ExpenseOption;
import com.velbevik.model.expense.ExpenseSync;
import com.velbevik.model.expense.PaymentModeRelations;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.fragment.dialog.RecyclerDialogFragment;

import java.util.ArrayList;

/**
 * Picker dialog listing either expense categories or payment modes, chosen by the selection type
 * passed to show; the chosen option is reported to the parent fragment or else the activity.
 */
public class ExpensePickerFragment extends RecyclerDialogFragment {

	/**
	 * Values acted on are R.id.changeExpenseCategory and R.id.changePaymentMethod; any other value
	 * gives an empty list.
	 */
	private int selectionType = 0;

	public static void show(FragmentManager fm, int selectionType, int currentRes) {

		ExpensePickerFragment.dismissTag(fm, ExpensePickerFragment.class.toString());

		ExpensePickerFragment fragment = new ExpensePickerFragment();
		Bundle args = new Bundle();
		// Stored under "facebook-session" and read back both by onCreate and by
		// ItemHolder.onClick.
		args.putInt("facebook-session", selectionType);
		// Current resource id, handed to ExpenseSync with every row that queryItems reads.
		args.putInt("KY_DATA", currentRes);
		fragment.setArguments(args);
		fragment.show(fm, ExpensePickerFragment.class.toString());
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		selectionType = getArguments().getInt("facebook-session");
	}

	@Override
	protected RecyclerView.Adapter createAdapter(Object increase_font_price) {

		// Unchecked cast that depends on loadData returning the ArrayList built by queryItems.
		ArrayList<ExpenseOption> items = (ArrayList<ExpenseOption>) increase_font_price;
		return new ItemAdapter(items);
	}

	@Override
	protected Object loadData() {

		return queryItems();
	}

	/**
	 * Builds the option list for the current selection type; on any exception it logs and returns
	 * the rows read before the failure.
	 */
	private ArrayList<ExpenseOption> queryItems() {

		Cursor cursor = null;
		ArrayList<ExpenseOption> items = new ArrayList<>();

		try {
			TripDao.getInstance(getContext());
			AppState.isFeatureEnabled();

			// Any other selection type leaves the list empty without running a query.
			switch (selectionType) {
				case R.id.changeExpenseCategory:
					// Selects ZPMCRELATION rows with ZEXPENSECATEGORY > 0 and ZVOYAGEID = -1 and
					// joins each to its category. A translation is taken in the selected guide's
					// language or in the default language. Results are sorted by name in ascending
					// order.
					cursor = TripDao.getInstance(getContext())
							.rawQuery("select  " + PoiQueryColumns.coalesceColumn("ztranslation.zname", "ZEXPENSECATEGORIES.ZNAME")
							+ " as ZEXPENSECATEGORIES_ZNAME  ,ZEXPENSECATEGORIES.ZIDMTRIP as ZEXPENSECATEGORIES_ZIDMTRIP,  ZEXPENSECATEGORIES.ZSYMBOL as ZEXPENSECATEGORIES_ZSYMBOL  from ZPMCRELATION  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZEXPENSECATEGORIES on ZEXPENSECATEGORIES.zidmtrip=ZPMCRELATION.ZEXPENSECATEGORY left join ZTRANSLATION on ZTRANSLATION.ZMODELID=ZEXPENSECATEGORIES.zidmtrip and ztranslation.zmodeltype='expense_categories'  and case when ifnull( LANGUAGE.ZCODE , '') = ''  then  ztranslation.zlanguage=LANGUAGEDEFAULT.ZCODE   else ztranslation.zlanguage=LANGUAGE.ZCODE end  where  ZPMCRELATION.ZEXPENSECATEGORY>0 and ZPMCRELATION.ZVOYAGEID=-1 order by  ZEXPENSECATEGORIES_ZNAME asc ",
							(String[]) null);
					while (cursor != null && cursor.moveToNext()) {

						// Each row becomes an ExpenseOption built together with the current
						// resource id from the arguments.
						items.add(ExpenseSync.readCategory(cursor, getArguments().getInt("KY_DATA")));
					}
					break;
				case R.id.changePaymentMethod:
					// Payment modes come from PaymentModeRelations.queryPaymentModes instead of an
					// inline query.
					cursor = PaymentModeRelations.queryPaymentModes(TripDao.getInstance(getContext()));
					while (cursor != null && cursor.moveToNext()) {
						items.add(ExpenseSync.readPaymentMode(cursor, getArguments().getInt("KY_DATA")));
					}
					break;
				default:
					break;
			}
		} catch (Exception t) {
			AppUtils.logThrowable(t, false);
		} finally {
			// Runs on success and failure alike, so the cursor reaches closeCursor even when an
			// exception stopped the loop.
			AppUtils.closeCursor(cursor);
		}
		return items;
	}

	public static interface OnItemSelectedListener {

		public void onItemSelected(int editionId, ExpenseOption item);
	}

	protected final class ItemAdapter extends RecyclerView.Adapter {

		/**
		 * May be null, in which case getItemCount reports 0.
		 */
		private final ArrayList<ExpenseOption> items;

		ItemAdapter(ArrayList<ExpenseOption> items) {

			this.items = items;
		}

		@Override
		public int getItemCount() {

			return this.items != null ? this.items.size() : 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder rvh, int position) {

			ItemHolder holder = (ItemHolder) rvh;
			ExpenseOption item = this.items.get(position);

			holder.titleView.setText(item.symbol);

			holder.checkToggle.setChecked(item.active);
			holder.checkToggle.setVisibility(item.active ? View.VISIBLE : View.INVISIBLE);

			// Only payment-mode rows have an icon view; it shows the code when that is not blank
			// and is removed with GONE otherwise.
			if (selectionType == R.id.changePaymentMethod) {
				if (!CommonUtils.isBlank(item.code)) {
					holder.iconView.setVisibility(View.VISIBLE);
					holder.iconView.setText(item.code);
				} else {
					holder.iconView.setVisibility(View.GONE);
				}
			}
		}

		public ExpenseOption getItem(int position) {

			// Positions at or past the end give null; onClick filters out negative positions
			// before calling this.
			if (this.items != null && position < this.items.size()) {
				return this.items.get(position);
			}
			return null;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout choice must match the selectionType tests in ItemHolder and
			// onBindViewHolder, which look up and use iconView only for payment modes.
			View itemView = mInflater.inflate(selectionType == R.id.changePaymentMethod ? R.layout.item_list_icon_text_check_row
					: R.layout.item_list_text__check_row, parent, false);

			ItemHolder viewHolder = new ItemHolder(itemView);
			return viewHolder;
		}
	}

	/**
	 * ViewHolder for the items
	 */
	private final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ToggleButton checkToggle;
		public TextView titleView;
		public TextView iconView;

		public ItemHolder(View view) {

			super(view);

			view.setOnClickListener(this);

			this.titleView = (TextView) view.findViewById(R.id.itemBtn1);
			this.titleView.setTextColor(AppUtils.getColorValue(view.getContext(), R.color.darkGreyColor));

			// iconView stays null for categories; onBindViewHolder applies the same test before
			// touching it.
			if (selectionType == R.id.changePaymentMethod) {
				this.iconView = (TextView) view.findViewById(R.id.iconITV);
				this.iconView.setTypeface(FontManager.getExpensesFont(view.getContext()));
			}
			this.checkToggle = (ToggleButton) view.findViewById(R.id.checkItemToggle);
		}

		@Override
		public void onClick(View v) {

			if (!isActivityUnavailable() && recyclerView != null) {

				int position = getAdapterPosition();
				// A negative position means NO_POSITION, when the holder has no position in the
				// adapter.
				if (position < 0) {
					return;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter == null) {
					return;
				}

				ExpenseOption item = ((ItemAdapter) adapter).getItem(position);
				if (item == null) {
					return;
				}

				ExpensePickerFragment fragment = ExpensePickerFragment.this;

				// The selection type is passed along so that one listener can tell a category
				// choice from a payment-mode choice.
				int selectorId = fragment.getArguments().getInt("facebook-session");
				// The parent fragment takes priority over the activity; if neither implements
				// OnItemSelectedListener, the item is not delivered.
				if (fragment.getParentFragment() instanceof OnItemSelectedListener) {

					((OnItemSelectedListener) fragment.getParentFragment()).onItemSelected(selectorId, item);
				} else if (fragment.getActivity() instanceof OnItemSelectedListener) {

					((OnItemSelectedListener) fragment.getActivity()).onItemSelected(selectorId, item);
				}
				// Dismissed after every tap that resolves to an item, whether or not it was
				// delivered.
				fragment.dismiss();
			}
		}
	}

}
