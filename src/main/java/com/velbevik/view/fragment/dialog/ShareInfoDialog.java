/*
 * List dialog that offers to share the user's location and, when a main trip with a short name
 * exists, the itinerary page. The location row shares the cached fresh location as an HTML map
 * link through the share chooser. With no cached fix, it requests one with code 4930, and
 * onLocationResult completes the share when that code returns with a location. The itinerary row
 * hands off to ShareHelper with the mailOnly flag that show stores in the arguments. loadItems
 * builds the rows, ShareAdapter binds them, and each view holder acts on its item's type string.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.location.LocationCache;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.web.WebHtmlHelper;

import java.util.ArrayList;
import java.util.List;

import static com.velbevik.tools.AppUtils.logThrowable;

public class ShareInfoDialog extends ListDialogFragment<ShareInfoDialog.ShareItem> {

    /**
     * Dismisses any dialog already shown under this class's tag; mailOnly is read back when the
     * itinerary row is clicked.
     */
    public static void show(FragmentManager supportFragmentManager, boolean mailOnly) {
        BaseDialog.dismissTag(supportFragmentManager, ShareInfoDialog.class.toString());
        final ShareInfoDialog dialog = new ShareInfoDialog();
        final Bundle args = new Bundle();
        args.putBoolean("mailOnly", mailOnly);
        dialog.setArguments(args);
        dialog.show(supportFragmentManager, ShareInfoDialog.class.toString());
    }

    @Override
    public final boolean canRegisterReceiver() {
        return true;
    }

    @Override
    public final void onLocationResult(int result, int resultCode, Location loc) {
        super.onLocationResult(result, resultCode, loc);
        // A null location is ignored, so the dialog stays open without a share.
        if (resultCode == 4930 && loc != null) {
            shareLocation(loc);
        }
    }

    @SuppressLint("DefaultLocale")
    private void shareLocation(Location location) {
        try {
            if (location != null) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_TEXT,
                        AppUtils.fromHtml(getContext().getString(R.string.My_current_location_tow_points_) + "<br>" +
                                WebHtmlHelper.anchor(MapPoiHelper.buildMapUrlForLocation(location))));
                ShareHelper.startShareChooser(getActivity(), intent);
                dismiss();
            } else {
                requestCurrentLocation(4930, true);
            }
        } catch (Exception e) {
            logThrowable(e, false);
        }
    }

    @Override
    public final ArrayList<ShareItem> loadItems() {
        final ArrayList<ShareItem> result = new ArrayList<>();
        try {
            // The location row comes first; the itinerary row is added only when the main trip
            // exists and has a non-blank short name, so a failed trip lookup still leaves the
            // location row.
            result.add(new ShareItem("LOC_TYPE", getString(R.string.Share_your_location)));
            final Voyage poi = VoyageQueries.getMainTravel(TripDao.getInstance(getContext()));
            if (poi != null && !CommonUtils.isBlank(poi.shortName)) {
                result.add(new ShareItem("SHARE_TYPE", getString(R.string.Share_your_itinerary_page)));
            }
        } catch (Exception e) { logThrowable(e, false); }
        return result;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter(ArrayList<ShareItem> items) {
        return new ShareAdapter(items);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.recycler_view_dialog_center;
    }

    /**
     * type is LOC_TYPE or SHARE_TYPE and selects the click action; label is the displayed text.
     */
    public static final class ShareItem {
        String type, label;

        public ShareItem(String type, String message) {
            this.type = type;
            this.label = message;
        }
    }

    protected final class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ShareItem> items;
        /**
         * Resolved once here and applied to every view holder.
         */
        private final int greyColor;

        private ShareAdapter(List<ShareItem> items) {
            this.items = items;
            this.greyColor = AppUtils.getColorValue(ShareInfoDialog.this.getContext(), R.color.darkGreyColor);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ShareInfoDialog.ShareAdapter.ShareViewHolder(layoutInflater.inflate(R.layout.list_view_v3_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ShareViewHolder viewHolder = (ShareViewHolder) holder;
            // With a null list or an out-of-range position, the holder is left unbound and keeps
            // any earlier type and text.
            final ShareItem item = items != null && position < items.size() ? items.get(position) : null;
            if (item != null) {
                viewHolder.type = item.type;
                viewHolder.textView.setText(item.label);
            }
        }

        @Override
        public final int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public final int getItemViewType(int position) {
            return 1;
        }

        private final class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public String type;
            public TextView textView;

            public ShareViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The icon is hidden and the label is centred in grey.
                itemView.findViewById(R.id.iconITV).setVisibility(View.GONE);
                textView = itemView.findViewById(R.id.itemBtn1);
                textView.setTextColor(greyColor);
                textView.setGravity(Gravity.CENTER);
            }

            @Override
            public final void onClick(View v) {
                // A holder whose type matches neither key ignores the click.
                if ("LOC_TYPE".equals(type)) {
                    AnalyticsLogger.logActivityView("ShareTravelInfo-loc");
                    shareLocation(LocationCache.getInstance().getFreshLocation());
                } else if ("SHARE_TYPE".equals(type)) {
                    AnalyticsLogger.logActivityView("ShareTravelInfo-trip");
                    ShareHelper.shareAppDetails((BaseMtripActivity) getActivity(), getArguments().getBoolean("mailOnly"));
                    dismiss();
                }
            }
        }
    }
}
