/*
 * Lets the user choose one travel from a list packed into a single string. showPicker stores that
 * string and several context ints in the dialog arguments. loadItems splits the string into
 * distinct TravelEntry objects, and createAdapter shows them through TravelItemAdapter. If exactly
 * one entry loads, it is chosen without showing a choice; otherwise a tapped row is chosen. Either
 * way selectEntry reports to the TravelSelectListener parent fragment or activity and the dialog
 * is dismissed.
 */
package com.velbevik.view.fragment.travel;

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

import com.velbevik.action.AppPaths;
import com.velbevik.api.GuideCatalog;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;

import java.util.ArrayList;

public class TravelPickerDialog extends ListDialogFragment {

    @Override
    protected final RecyclerView.Adapter createAdapter(ArrayList result) {
        return new TravelItemAdapter(result);
    }

    /**
     * Display dialog to guide users choose an mTrip travel.
     */
    public static void showPicker(FragmentManager fm, String travelList, int voyageId, int numOfDays, int viewId,
                                  String tripType) {

        // Uses the class name as the tag and dismisses any picker already shown under it, so only
        // one picker is open at a time.
        dismissTag(fm, TravelPickerDialog.class.toString());

        Bundle args = new Bundle();
        // KY_DATA is the packed travel list that loadItems parses. The other values are passed
        // back unchanged through selectEntry.
        args.putString("KY_DATA", travelList);
        args.putInt("voyage_id", voyageId);
        args.putInt("day_number", numOfDays);
        args.putInt("view_id", viewId);
        args.putString("travel_type", tripType);

        TravelPickerDialog dialog = new TravelPickerDialog();
        dialog.setArguments(args);
        dialog.show(fm, TravelPickerDialog.class.toString());
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.recycler_view_dialog_center;
    }

    // ---------------------------------------------------------------------------------------- query items

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Routes the raw loader result through onDataLoaded, so the single-entry shortcut also
        // applies here.
        onDataLoaded(loader, (ArrayList) data);
    }

    @Override
    public final void onDataLoaded(Loader loader, ArrayList items) {

        // Exactly one entry is chosen at once and the dialog closes. Zero or several entries go to
        // the base class to be listed.
        if (items != null && items.size() == 1) {
            selectEntry((TravelEntry) items.get(0));
            dismiss();
        }
        else super.onDataLoaded(loader, items);
    }

    @Override
    public final ArrayList<TravelEntry> loadItems() {
        ArrayList<TravelEntry> entries = new ArrayList<>();
        try {
            // Entries are separated by "_#_" and fields by "---###---". For example,
            // "a---###---A---###---5---###---i_#_b---###---B---###---x---###---j" gives two
            // entries, the second with id -1 because "x" is not a number. Parts with a field count
            // other than 4 are skipped. A missing KY_DATA throws, which is caught, so an empty
            // list results.
            String[] entryArray = getArguments().getString("KY_DATA").split("_#_");
            for (String entryStr : entryArray) {
                String[] keyTitleArr = entryStr.split("---###---");
                if (keyTitleArr.length == 4) {
                    TravelEntry entry = new TravelEntry(keyTitleArr[0], keyTitleArr[1],
                            CommonUtils.parseIntOrDefault(keyTitleArr[2], -1),
                            keyTitleArr[3]);
                    // contains relies on TravelEntry.equals, so the first entry for a key wins and
                    // later duplicates are dropped.
                    if (!entries.contains(entry)) entries.add(entry);
                }
            }
        }
        catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return entries;
    }

    /**
     * Always reports exist as true. destination_pk is not set by showPicker, so unless the
     * arguments are given it elsewhere, Bundle.getInt yields 0.
     */
    private void selectEntry(TravelEntry entry) {
        Bundle args = getArguments();
        if (getParentFragment() instanceof TravelSelectListener) {
            ((TravelSelectListener) getParentFragment()).onTravelSelected(args.getInt("view_id"),
                    entry.key, true, entry.id, args.getInt("voyage_id"), args.getInt("day_number"),
                    args.getInt("destination_pk"), args.getString("travel_type"));
        }
        else if (getActivity() instanceof TravelSelectListener) {
            ((TravelSelectListener) getActivity()).onTravelSelected(args.getInt("view_id"),
                    entry.key, true, entry.id, args.getInt("voyage_id"), args.getInt("day_number"),
                    args.getInt("destination_pk"), args.getString("travel_type"));
        }
    }

    /**
     * A travel item stored inside adapter
     */
    public static final class TravelEntry {
        /**
         * key identifies the travel and drives image lookup, title is displayed, id separates
         * entries that share a ghost_city key, and imageName is the image URL used for ghost_city
         * entries.
         */
        public String key, title, imageName;
        public int id;

        public TravelEntry(String key, String title, int id, String imageName) {
            this.key = key;
            this.title = title;
            this.id = id;
            this.imageName = imageName;
        }

        /**
         * Keys compare case-insensitively, and a null key on this side is treated as empty. Two
         * ghost_city entries are equal only if their ids also match: ghost_city/3 equals
         * GHOST_CITY/3 but not ghost_city/4.
         */
        @Override
        public final boolean equals(Object o) {
            if (!(o instanceof TravelEntry)) {
                return false;
            }

            final TravelEntry orig = (TravelEntry) o;
            boolean keyEquals = CommonUtils.orEmpty(key).equalsIgnoreCase(orig.key);
            if (keyEquals && "ghost_city".equalsIgnoreCase(key)) {
                return id == orig.id;
            }
            else return keyEquals;
        }
    }

    public final class TravelItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /** image view showing the travel picture */
        private final CircleImageView imageView;

        /** text view holding the title of the item */
        public TextView titleView;

        public TravelItemHolder(View itemView) {
            super(itemView);

            // The whole row is the tap target and leads to onClick below.
            itemView.setOnClickListener(this);

            titleView = (TextView) itemView.findViewById(R.id.itemBtn1);

            imageView = (CircleImageView) itemView.findViewById(R.id.travelImg);
            imageView.setNoImageIcon("~");
            imageView.setImageCallBack(new ImageCallBack() {
                @Override
                public boolean onFailure() {
                    // Does nothing once the fragment is gone. Otherwise it shows the default
                    // destination bitmap, and it returns false either way.
                    if (isFragmentGone()) return false;
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(AppUtils.getDrawableBitmap(getResources(), R.drawable.default_destination_bkg));

                    return false;
                }

                @Override public void onSuccess() {}
            });
        }

        /**
         * ghost_city entries are cached under the header image name built from key and id, and
         * download from the entry's own image URL. Other keys resolve their header image through
         * GuideCatalog, and a blank key gives an empty URL.
         */
        public final void bind(String key, int id, String imageUrl) {
            final Context context = getContext();

            if ("ghost_city".equalsIgnoreCase(key)) {
                ImageLoader.loadFromUrl(AppPaths.getInstance(context).withHeaderImage(key + '_' + id), imageUrl, imageView, AppPaths.getInstance(context).getGraphicsDir());
            }
            else {
                String headerUrl = !CommonUtils.isBlank(key) ? AppPaths.getInstance(context).withHeaderImage(key) : "";
                String resolvedUrl = GuideCatalog.resolveUrl(headerUrl, "graphics", context);

                ImageLoader.loadFromUrl(headerUrl, resolvedUrl, imageView, AppPaths.getInstance(context).getGraphicsDir());
            }
        }

        @Override
        public final void onClick(View v) {
            // Each check stops a tap that arrives while the dialog is closing. getAdapterPosition
            // gives a negative value for a holder no longer bound, and getEntry returns null past
            // the end of the list.
            if (isFragmentGone()) return;
            if (recyclerView == null) return;

            int position = getAdapterPosition();
            if (position < 0) return;

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) return;

            TravelEntry entry = ((TravelItemAdapter) adapter).getEntry(position);
            if (entry == null) return;

            // Reports the tapped entry before dismissing, so the listener is called while the
            // dialog is still attached.
            selectEntry(entry);
            dismiss();
        }
    }

    protected final class TravelItemAdapter extends RecyclerView.Adapter {
        /** entries presented in this adapter */
        private final ArrayList<TravelEntry> entries;

        /**
         * The list is held as given, not copied, and may be null. Both readers below treat null as
         * empty.
         */
        private TravelItemAdapter(ArrayList<TravelEntry> items) {
            this.entries = items;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TravelItemHolder h = (TravelItemHolder) holder;

            TravelEntry entry = entries.get(position);
            h.titleView.setText(entry.title);
            h.bind(entry.key, entry.id, entry.imageName);
        }

        @Override
        public final int getItemCount() {
            return (entries != null) ? entries.size() : 0;
        }

        public final TravelEntry getEntry(int position) {
            // Only the upper bound is checked. Negative positions are already rejected by
            // TravelItemHolder.onClick.
            return (entries != null && position < entries.size()) ? entries.get(position) : null;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater comes from the hosting activity, so rows use the activity's theme.
            LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new TravelItemHolder(
                    layoutInflater.inflate(R.layout.list_view_item_rounded_picture, parent, false));
        }
    }

    /**
     * Implemented by the parent fragment or the activity. It receives the view id, chosen key and
     * id, the dialog's voyage and day values, and the travel type passed to showPicker.
     */
    public interface TravelSelectListener {
        void onTravelSelected(int resId, String key, boolean exist, int id, int voyageId, int dayNumber, int prevDestinationPk, String travelType);
    }
}
