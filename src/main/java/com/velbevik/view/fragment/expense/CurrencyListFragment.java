/*
 * Shows a dialog list of the currencies loaded from the trip database and reports the one the user
 * taps. loadData and createAdapter override the RecyclerDialogFragment hooks: loadData returns the
 * list from loadCurrencies, and createAdapter wraps a list in CurrencyAdapter. A click on a
 * CurrencyViewHolder reads the row back through getCurrency, hands it to a
 * CurrencySelectionListener and closes the dialog. showDialog stores a currency id in the
 * arguments. loadCurrencies turns that id into a list position in selectedIndex, and
 * onLoadFinished scrolls there once.
 */
package com.velbevik.view.fragment.expense;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Currency;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.dialog.RecyclerDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class CurrencyListFragment extends RecyclerDialogFragment {


    protected final class CurrencyAdapter extends RecyclerView.Adapter {
        private final ArrayList<Currency> currencies;

        private CurrencyAdapter(ArrayList<Currency> currencies) {
            super();
            this.currencies = currencies;
        }

        @Override
        public final int getItemCount() {
            // A null list shows as an empty list. loadCurrencies returns null when loadAll itself
            // fails.
            return this.currencies != null ? this.currencies.size() : 0;
        }

        public final Currency getCurrency(int index) {
            // Only the upper bound is checked here. onClick calls this only with a non-negative
            // position, and an out-of-range position yields null, so the click is ignored.
            if (this.currencies != null && index < this.currencies.size()) {
                return this.currencies.get(index);
            }
            return null;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)CurrencyListFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            return new CurrencyViewHolder(inflater.inflate(R.layout.item_list_text_row, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CurrencyViewHolder viewHolder = (CurrencyViewHolder)holder;

            Currency currency = this.currencies.get(position);
            // A currency with longName Euro, name EUR and symbol € shows as "Euro - EUR (€)". With
            // a blank symbol it shows "Euro - EUR".
            viewHolder.nameView.setText(String.format("%s - %s%s", currency.longName, currency.name,
                            !CommonUtils.isBlank(currency.symbol) ? " (" + currency.symbol + ")" : ""));
        }
    }

    private final class CurrencyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView nameView;

        public CurrencyViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            this.nameView = (TextView) v.findViewById(R.id.itemBtn1);
            this.nameView.setTextColor(AppUtils.getColorValue(v.getContext(), R.color.darkGreyColor));
        }

        @Override
        public final void onClick(View v) {
            if (!CurrencyListFragment.this.isActivityGone() && CurrencyListFragment.this.recyclerView != null) {
                int index = this.getAdapterPosition();
                // getAdapterPosition is negative when the row has no current adapter position, for
                // example while an update is pending, so such clicks are dropped.
                if (index >= 0) {
                    RecyclerView.Adapter adapter = CurrencyListFragment.this.recyclerView.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    Currency currency = ((CurrencyAdapter)adapter).getCurrency(index);
                    if (currency == null) {
                        return;
                    }
                    CurrencyListFragment fragment = CurrencyListFragment.this;
                    fragment.getArguments().getInt("facebook-session");

                    // The parent fragment is asked before the activity. If neither implements the
                    // listener, the selection is not reported, but the dialog still closes.
                    if (fragment.getParentFragment() instanceof com.velbevik.view.fragment.expense.CurrencyListFragment
                            .CurrencySelectionListener) {

                        ((com.velbevik.view.fragment.expense.CurrencyListFragment
                                .CurrencySelectionListener)fragment.getParentFragment())
                                .onCurrencySelected(currency);
                    } else if (fragment.getActivity() instanceof com.velbevik.view.fragment.expense.CurrencyListFragment
                            .CurrencySelectionListener) {


                        ((com.velbevik.view.fragment.expense.CurrencyListFragment
                                .CurrencySelectionListener)fragment.getActivity()).onCurrencySelected(currency);
                    }

                    CurrencyListFragment.this.dismiss();
                }
            }
        }
    }

    public interface CurrencySelectionListener {
        void onCurrencySelected(Currency currency);
    }

    @Override
    protected final RecyclerView.Adapter createAdapter(Object data) {
        ArrayList currencies = (ArrayList)data;
        return new CurrencyAdapter(currencies);
    }

    @Override
    protected final Object loadData() {
        return this.loadCurrencies();
    }

    /**
     * This field is shared by loadCurrencies and onLoadFinished. 0 means no scroll, a positive
     * value is the row to scroll to, and -122 means the scroll has been done.
     */
    int selectedIndex = 0;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        super.onLoadFinished(loader, (ArrayList)data);

        if (this.selectedIndex > 0) {
            super.scrollToPosition(this.selectedIndex);
            // -122 marks the initial scroll as done so later loads keep the position
            this.selectedIndex = -122;
        }
    }

    public static void showDialog(FragmentManager fm, int selectedCurrencyId) {
        dismissTag(fm, CurrencyListFragment.class.toString());
        CurrencyListFragment currencyListFragment = new CurrencyListFragment();
        Bundle bundle = new Bundle();
        // loadCurrencies reads this back to find the row to scroll to. Zero or a negative id means
        // nothing is preselected.
        bundle.putInt("currencyKey1", selectedCurrencyId);
        currencyListFragment.setArguments(bundle);
        currencyListFragment.show(fm, CurrencyListFragment.class.toString());
    }

    private ArrayList<Currency> loadCurrencies() {
        ArrayList<Currency> currencies = null;
        try {
             currencies = Currency.loadAll(TripDao.getInstance(getContext()));

            // Example: if the third currency's tripId equals the stored id, selectedIndex becomes
            // 2. onLoadFinished then scrolls to row 2 and sets -122, so a reload skips this
            // search.
            if (this.selectedIndex != -122) {
                int selectedCurrencyId = getArguments().getInt("currencyKey1");
                if (selectedCurrencyId > 0) {
                    Iterator<Currency> iterator = currencies.iterator();
                    while (iterator.hasNext()) {
                        Currency currency = iterator.next();
                        // The loop does not stop at a match, so a later match overwrites an
                        // earlier one.
                        if (currency.tripId == selectedCurrencyId) {
                            this.selectedIndex = currencies.indexOf(currency);
                        }
                    }
                }
            }
        } catch(Exception e) {
            // The error is logged and whatever was assigned is returned. That is null if loadAll
            // failed, or the full list if the search failed.
            AppUtils.logThrowable(e, false);
        }
        return currencies;
    }
}
