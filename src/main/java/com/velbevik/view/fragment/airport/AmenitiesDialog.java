/*
 * Dialog that lists one flight's amenities in a recycler. showAmenities stores the flight JSON as
 * a string argument. loadData parses it into Amenity rows, and createAdapter wraps that list in an
 * adapter that gives the flight header its own layout with an airline logo and draws every other
 * row as a glyph plus a label. Colors are read in onCreate and copied into each row during
 * parsing, and the airline code found during parsing is read later when the flight row binds.
 */
package com.velbevik.view.fragment.airport;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.RecyclerDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AmenitiesDialog extends RecyclerDialogFragment {

    private String airlineCode;
    /**
     * Set in onCreate: dark marks amenities the flight has and light marks those it lacks; rows
     * built before they are set would carry 0.
     */
    private int lightColor, darkColor;

    @Override
    @SuppressWarnings("unchecked")
    protected final RecyclerView.Adapter createAdapter(final Object data) {
        // The cast holds because loadData returns the ArrayList built by parseAmenities.
        return new AmenitiesAdapter((ArrayList<Amenity>) data);
    }

    @Override
    protected final Object loadData() {
        return parseAmenities();
    }

    protected final class AmenitiesAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Amenity> items;


        private AmenitiesAdapter(List<Amenity> amenities) {
            this.items = amenities;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = (LayoutInflater) AmenitiesDialog.this.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // getItemViewType returns 2 only for the flight row; any other value gets the plain
            // item layout.
            if (viewType == 2) {
                return new FlightViewHolder(inflater.inflate(R.layout.amenitie_flight_item, parent, false));
            }
            else return new ItemViewHolder(inflater.inflate(R.layout.list_view_v3_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final int viewType = getItemViewType(position);

            // Each cast matches the holder class that onCreateViewHolder built for the same view
            // type.
            if (viewType == 1) {
                ((ItemViewHolder) holder).bind(getItem(position));
            }
            else if (viewType == 2) {
                ((FlightViewHolder) holder).bind(getItem(position));
            }
        }

        @Override
        public final int getItemViewType(int position) {
            final Amenity item = getItem(position);

            // A missing item counts as a plain row, and that row's bind then returns early.
            if (item != null && item.flight) return 2;
            else return 1;
        }

        @Override
        public final int getItemCount() { return this.items != null ? this.items.size() : 0; }

        private Amenity getItem(int position) {
            // A null list or an out-of-range position yields null instead of throwing.
            return this.items != null && position < this.items.size()
                   ? this.items.get(position) : null;
        }


        /**
         * Plain row: the icon is a glyph string drawn in the flight-amenities font and tinted with
         * the row color, like its label.
         */
        private class ItemViewHolder
                extends RecyclerView.ViewHolder {

            public TextView iconView;
            public TextView labelView;

            public ItemViewHolder(final View view) {
                super(view);

                this.iconView = (TextView) view.findViewById(R.id.iconITV);
                this.iconView.setTypeface(FontManager.getFlightAmenitiesFont(AmenitiesDialog.this.getContext()));

                this.labelView = (TextView) view.findViewById(R.id.itemBtn1);
                this.labelView.setGravity(Gravity.START);
            }

            public void bind(final Amenity item) {
                if (item == null) return;

                this.iconView.setTextColor(item.color);
                this.iconView.setText(item.icon);
                this.labelView.setTextColor(item.color);
                this.labelView.setText(item.label);
            }
        }

        /**
         * Flight row. It inherits the icon and label lookups, so its layout must also contain
         * iconITV and itemBtn1, and it adds the flight number plus an airline logo that replaces
         * the glyph once loaded.
         */
        private final class FlightViewHolder
                extends ItemViewHolder {

            public TextView flightNumberView;

            private final ImageViewWithCallBack airlineIconView;


            public FlightViewHolder(View view) {
                super(view);

                this.flightNumberView = (TextView) view.findViewById(R.id.flightNumberTv);
                this.airlineIconView = (ImageViewWithCallBack) view.findViewById(R.id.airlineIconIV);

                // The logo stays hidden until the image callback reports success, so a pending or
                // failed load keeps the glyph showing.
                this.airlineIconView.setVisibility(View.GONE);

                this.airlineIconView.setImageCallBack(new ImageCallBack() {
                    @Override
                    public final void onSuccess() {
                        FlightViewHolder.this.airlineIconView.setVisibility(View.VISIBLE);
                        FlightViewHolder.this.iconView.setVisibility(View.INVISIBLE);
                    }


                    @Override
                    public final boolean onFailure() {
                        FlightViewHolder.this.airlineIconView.setVisibility(View.GONE);
                        FlightViewHolder.this.iconView.setVisibility(View.VISIBLE);

                        return false;
                    }
                });
            }

            @Override
            public final void bind(Amenity item) {
                super.bind(item);

                if (item == null) return;

                this.flightNumberView.setTextColor(item.color);
                this.flightNumberView.setText(item.flightNumber);

                // airlineCode is set only when the JSON had a transport_airline object; without it
                // the logo stays hidden.
                if (!CommonUtils.isBlank(AmenitiesDialog.this.airlineCode)) {
                    final String airlineUrl = "https://cdn.vendor.example/assets/images/manage/airline-logos-small/" + AmenitiesDialog.this.airlineCode + ".png";
                    // The local file name is built from the airline code, so each airline gets its
                    // own file in the graphics directory.
                    final String shortName = "picture_company_logo_img_" + AmenitiesDialog.this.airlineCode + ".png";

                    ImageLoader.loadFromUrl(shortName, airlineUrl,
                            this.airlineIconView, AppPaths.getInstance(AmenitiesDialog.this.getContext()).getGraphicsDir());
                }
                else this.airlineIconView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds rows in display order: the flight header first, if a flight number exists, then up to
     * six amenity rows. It returns an empty list when the arguments are missing or the dialog is
     * inactive, and after a logged failure it returns the rows added before that point.
     */
    private ArrayList<Amenity> parseAmenities() {
        final ArrayList<Amenity> amenities = new ArrayList<>();

        @SuppressWarnings("UnusedAssignment")
        Cursor c = null;

        try {
            final Bundle args = getArguments();
            if (args == null || isInactive()) return amenities;

            final JSONObject json = new JSONObject(args.getString("KY_DATA"));

            final String carrierCode = json.optString("airline_code");
            final String number = json.optString("flight_number");

            // Example: airline_code XY and flight_number 123 give "XY 123"; if either is blank,
            // transport_number is used instead.
            final String flightNumber = !CommonUtils.isBlank(carrierCode) && !CommonUtils.isBlank(number) ? String.format("%s %s", carrierCode, number) : json.optString("transport_number");
            final JSONObject transportAirline = json.optJSONObject("transport_airline");

            // Stored on the dialog rather than in the row, because FlightViewHolder.bind reads it
            // from there.
            if (transportAirline != null)
                this.airlineCode = transportAirline.optString("iata");

            // Company name and flight amenities
            //
            if (!CommonUtils.isBlank(flightNumber))
                amenities.add(new Amenity("f", json.optString("airline_company"), this.darkColor, flightNumber));

            // Flight Amenities
            //
            final JSONObject amenObject = json.optJSONObject("user_transport_amenities");

            addAmenity(amenities, amenObject.optString("wifi_text"), "f", amenObject.optBoolean("has_wifi"));
            addAmenity(amenities, amenObject.optString("fresh_food_text"), "e", amenObject.optBoolean("has_fresh_food"));
            addAmenity(amenities, amenObject.optString("power_text"), "h", amenObject.optBoolean("has_power"));
            // Seat and layout rows have no flag and are always drawn dark.
            addAmenity(amenities, amenObject.optString("seat_text"), "d", true);
            addAmenity(amenities, amenObject.optString("layout_text"), "a", true);
            addAmenity(amenities, amenObject.optString("entertainment_text"), "c", amenObject.optBoolean("has_entertainment"));
        }
        catch (final Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        finally {
            AppUtils.closeCursor(c);
        }

        return amenities;
    }

    /**
     * Blank labels are skipped, so an amenity with no text never shows even when its flag is true;
     * the flag only picks dark or light.
     */
    private void addAmenity(ArrayList<Amenity> list, String label, String icon, boolean enabled) {
        if (!CommonUtils.isBlank(label)) list.add(new Amenity(icon, label, enabled ? this.darkColor : this.lightColor));
    }

    public static void showAmenities(FragmentManager fragMan, JSONObject rawExtras) {
        BaseDialog.dismissTag(fragMan, AmenitiesDialog.class.toString());

        final AmenitiesDialog frag = new AmenitiesDialog();

        final Bundle bundle = new Bundle();
        // The JSON travels as a string because a Bundle has no slot for a JSONObject;
        // parseAmenities rebuilds it.
        bundle.putString("KY_DATA", rawExtras.toString());

        frag.setArguments(bundle);
        frag.show(fragMan, AmenitiesDialog.class.toString());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getContext();

        this.darkColor = AppUtils.getColorValue(context, R.color.darkGreyColor);
        this.lightColor = AppUtils.getColorValue(context, R.color.ultraLightGreyColor);
    }

    @Override
    protected final int getLayoutId() { return R.layout.amenities_airport_dialog; }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Detaches the adapter when the loader resets, unless there is no recycler or the dialog
        // is inactive.
        if (this.recyclerView != null && !isInactive()) this.recyclerView.setAdapter(null);
    }

    /**
     * One row. flight is true only through the four-argument constructor, and that flag alone
     * selects the flight layout.
     */
    final static public class Amenity {
        String icon;
        String label;
        int color;
        boolean flight;
        String flightNumber;


        public Amenity(String icon, String label, int color) {
            this.icon = icon;
            this.label = label;
            this.color = color;
            this.flight = false;
        }

        public Amenity(String icon, String label, int color, String flightNumber) {
            this.icon = icon;
            this.label = label;
            this.color = color;
            this.flightNumber = flightNumber;
            this.flight = true;
        }
    }
}
