/*
 * Lists the transport options for one accommodation id, which is passed in the arguments under
 * "accommodationIdMtrip". loadItems stores the current and default currencies and a matching
 * number format in fields, then returns the options for that id. onLoadFinished hands the result
 * to onDataLoaded, which puts the first option's remark in the title. TransportOptionAdapter binds
 * one row per option and reads the currency fields when formatting prices, so rows use whatever
 * loadItems last stored. onDestroy clears the title view and those fields.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.TransportOption;
import com.velbevik.model.Currency;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ListDialogFragment;

import java.text.NumberFormat;
import java.util.ArrayList;

public class TransportOptionDialog extends ListDialogFragment {
    /**
     * Stays 0 when the dialog is created without arguments; it is set only in onCreate.
     */
    private int accommodationId;
    /**
     * Current currency from Currency.getCurrent; together with accommodationInfo and numberFormat
     * it is passed to formatPriceRange for every row.
     */
    private Currency accommodationData;
    /**
     * Default currency from Currency.findDefault, the second currency given to formatPriceRange.
     */
    private com.velbevik.model.Currency accommodationInfo;
    /**
     * Format for the current currency's name, or null when there is no current currency.
     */
    private NumberFormat numberFormat;

    public TextView titleView;

    /**
     * The class's toString is the fragment tag both for dismissTag and for the new show call, so
     * both calls refer to the same tag.
     */
    public static void show(FragmentManager fragmentManager, int accommodationId) {
        dismissTag(fragmentManager, TransportOptionDialog.class.toString());
        TransportOptionDialog dialogInstance = new TransportOptionDialog();
        Bundle bt = new Bundle();
        bt.putInt("accommodationIdMtrip", accommodationId);
        dialogInstance.setArguments(bt);
        dialogInstance.show(fragmentManager, TransportOptionDialog.class.toString());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            accommodationId = args.getInt("accommodationIdMtrip");

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.transport_option_dialog;
    }

    @Override
    protected void onViewInflated(View v) {
        super.onViewInflated(v);
        titleView = v.findViewById(R.id.titleTV);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        titleView = null;
        accommodationData = null;
        accommodationInfo = null;
        numberFormat = null;
    }

    @Override
    public void onDataLoaded(Loader loader, ArrayList result) {
        super.onDataLoaded(loader, result);
        // Leaves the title unchanged when the view is gone or nothing loaded; with a non-empty
        // list only element 0 feeds the title.
        if (isViewDestroyed() || result == null || result.isEmpty()) {
            return;
        }
        TransportOption txOption = (TransportOption) result.get(0);
        titleView.setText(CommonUtils.orEmpty(txOption.remark));
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList items) {
        return new TransportOptionAdapter(items);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Routes every finished load through onDataLoaded, so both the superclass handling and the
        // title update run.
        onDataLoaded(loader, (ArrayList) data);
    }

    @Override
    public ArrayList<com.velbevik.dao.entity.TransportOption> loadItems() {
        // The currency fields are recomputed on every load, before the options query, so rows
        // bound afterwards use the newest currency.
        accommodationData = Currency.getCurrent(TripDao.getInstance(getContext()));
        if (accommodationData != null) {
            numberFormat = TravelGuideUtils.getCurrencyFormatForCode(accommodationData.name,
                    TripDao.getInstance(getContext()).appContext);
        } else {
            numberFormat = null;
        }
        accommodationInfo = Currency.findDefault(TripDao.getInstance(getContext()));
        // Options are queried by accommodationId through the model class, not the entity class
        // imported as TransportOption.
        return com.velbevik.model.TransportOption.loadTransportOptions(accommodationId, TripDao.getInstance(getContext()));
    }

    /**
     * Holds the four text views of one row inflated from transport_option_items.
     */
    public final class TransportViewHolder extends RecyclerView.ViewHolder {
        public TextView iconView;
        private final TextView transportTitleView;
        public TextView durationView;
        public TextView priceView;

        public TransportViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iconITV);
            transportTitleView = itemView.findViewById(R.id.transportTileTV);
            durationView = itemView.findViewById(R.id.durationTV);
            priceView = itemView.findViewById(R.id.priceTV);
        }
    }

    /**
     * Binds each option to a TransportViewHolder; a null list counts as zero items.
     */
    protected final class TransportOptionAdapter extends RecyclerView.Adapter {
        private final ArrayList<TransportOption> options;

        private TransportOptionAdapter(ArrayList<TransportOption> opts) {
            this.options = opts;
        }

        @Override
        public int getItemCount() {
            return options != null ? options.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TransportViewHolder vh = (TransportViewHolder) holder;
            TransportOption transportOption = options != null && position < options.size() ?
                    options.get(position) : null;
            // The icon shows the option's symbol text on a background colour parsed from its
            // transportMode.
            vh.iconView.setText(transportOption.symbol);
            vh.iconView.setBackgroundColor(AppUtils.parseColor(transportOption.transportMode));
            vh.transportTitleView.setText(transportOption.title);
            // The duration is truncated to an int before AppUtils.formatMinutes turns it into
            // text.
            vh.durationView.setText(AppUtils.formatMinutes((int) transportOption.totalDuration,
                    getContext(), false));
            // Price text combines price, priceLow and priceHigh with both currencies and the
            // format set in loadItems.
            vh.priceView.setText(com.velbevik.model.TransportOption.formatPriceRange(accommodationData, accommodationInfo,
                    numberFormat, transportOption.price, transportOption.priceLow,
                    transportOption.priceHigh));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the hosting activity's inflater; the row is inflated without attaching it to
            // parent, leaving attachment to the RecyclerView.
            LayoutInflater inflater = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.transport_option_items, parent, false);

            return new TransportViewHolder(rootView);
        }
    }
}
