/*
 * Builds a single-column list dialog of contact rows for the current group, plus an optional row
 * for messaging the agency of the main voyage. The overrides supply the items, adapter and layout
 * to ListDialogFragment. loadItems flattens the group's contacts JSON into ContactItem rows: phone
 * entries first, then email, then website, then the agency row. ContactAdapter renders each row
 * from its type and isFirst flag. A tap on a contact row passes its type and value to
 * AppUtils.handleContactAction. A tap on the agency row loads the main voyage on a background
 * thread, then opens the agency screen and dismisses the dialog.
 */
package com.velbevik.view.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.VoyageImporter;
import com.velbevik.dao.TripDao;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.tools.FragmentUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses lint's StaticFieldLeak warning, which the anonymous AsyncTask in the row click
 * handler raises because it holds a reference to this dialog.
 */
@SuppressLint("StaticFieldLeak")
public class ContactMenuDialog extends ListDialogFragment<ContactMenuDialog.ContactItem> {

    @Override
    protected final RecyclerView.Adapter createAdapter(ArrayList<ContactItem> items) {
        return new ContactAdapter(items);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.recycler_view_dialog_center;
    }

    @Override
    protected final boolean isSingleColumn() {
        return true;
    }

    /**
     * Rows are built in a fixed order (phone, email, website, agency), and ids are numbered from 1
     * across all sections. Example: two phones, one email, no website and an agency item give ids
     * 1, 2, 3, 4. Only the first row of each section carries the section title and isFirst = true,
     * so the section heading and icon appear once per section.
     */
    @Override
    public final ArrayList<ContactItem> loadItems() {
        ArrayList<ContactItem> items = new ArrayList<>();
        // With no current group, no contact rows are added, but the agency row can still appear.
        GroupInfo currrent = GroupInfo.findCurrent(TripDao.getInstance(this.getContext()));
        int id = 1;
        if (currrent != null) {
            JSONObject contacts = currrent.contacts;
            if (contacts != null) {
                // phone
                JSONArray jsonarr = contacts.optJSONArray("phone");
                for (int i = 0; jsonarr != null && i < jsonarr.length(); i++) {
                    JSONObject jsonObj = jsonarr.optJSONObject(i);
                    // optString returns an empty string for a missing key, so a blank label or
                    // method simply hides that text view when bound. The icon string is set on
                    // every row but shown only where isFirst is true.
                    items.add(new ContactItem(i == 0 ? this.getString(R.string.Phone) : "", jsonObj.optString("contact_method"), jsonObj.optString("contact_label"), "phone", "/", id++, i == 0));
                }
                // email
                jsonarr = contacts.optJSONArray("email");
                for (int i = 0; jsonarr != null && i < jsonarr.length(); i++) {
                    JSONObject jsonObj = jsonarr.optJSONObject(i);
                    items.add(new ContactItem(i == 0 ? this.getString(R.string.Email) : "", jsonObj.optString("contact_method"), jsonObj.optString("contact_label"), "email", "ö", id++, i == 0));
                }
                // website
                jsonarr = contacts.optJSONArray("website");
                for (int i = 0; jsonarr != null && i < jsonarr.length(); i++) {
                    JSONObject jsonObj = jsonarr.optJSONObject(i);
                    items.add(new ContactItem(i == 0 ? this.getString(R.string.Website) : "", jsonObj.optString("contact_method"), jsonObj.optString("contact_label"), "website", "Q", id++, i == 0));
                }
            }
        }
        // The agency row depends only on the main voyage having a message-agency menu item, not on
        // the group contacts.
        final Voyage voyage = VoyageQueries.getMainTravel(TripDao.getInstance(this.getContext()));
        if (voyage != null) {
            VoyageMenuItem item = voyage.getMessageAgencyItem();
            if (item != null) {
                // The host activity must be a BaseMtripActivity, because its prefs locale picks
                // the language of the row text.
                String translation = item.getTranslation(((BaseMtripActivity) this.getActivity()).getPrefs().locale.getLanguage());
                // The agency row has an empty method and label and carries the menu item's own
                // symbol as its icon; isFirst is true so that icon is displayed.
                items.add(new ContactItem(translation, "", "", "talk_to_us", item.symbol, id++, true));
            }
        }
        return items;
    }

    /**
     * Any dialog already showing under the same tag is dismissed first. The tag is the class name
     * string, so repeated calls replace the dialog instead of stacking copies. The arguments
     * bundle is empty because loadItems reads everything from the database.
     */
    public static void show(FragmentManager fmgr) {
        FragmentUtils.dismissTag(fmgr, ContactMenuDialog.class.toString());
        final ContactMenuDialog cmd = new ContactMenuDialog();
        Bundle bundle = new Bundle();
        cmd.setArguments(bundle);
        cmd.show(fmgr, ContactMenuDialog.class.toString());
    }

    /**
     * Immutable row model. type selects both the rendering branch and the click action
     * ("talk_to_us" versus a contact kind), and isFirst marks the first row of a section.
     */
    public static final class ContactItem {
        final String method;
        final String label;
        final String type;
        final int id;
        final boolean isFirst;
        final String title;
        final String icon;

        ContactItem(String title, String method, String label, String type, String icon, int id, boolean isFirst) {
            this.method = method;
            this.label = label;
            this.type = type;
            this.id = id;
            this.isFirst = isFirst;
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * CONTACT ADAPTER
     */
    private final class ContactAdapter extends RecyclerView.Adapter {
        private final ArrayList<ContactItem> items;

        private ContactAdapter(ArrayList<ContactItem> items) {
            super();
            this.items = items;
        }

        /**
         * Returns the sequential id assigned in loadItems, or -1 for an out-of-range position.
         */
        @Override
        public final long getItemId(int position) {
            ContactItem item = this.getItem(position);
            if (item != null) {
                return item.id;
            } else {
                return -1;
            }
        }

        @Override
        public final int getItemCount() {
            // A null list is treated as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the dialog's activity, so this runs only while the fragment is attached.
            final LayoutInflater inflater = (LayoutInflater) ContactMenuDialog.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ContactViewHolder(inflater.inflate(R.layout.item_group_contact_menu, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContactItem item = this.getItem(position);
            if (item == null) {
                return;
            }
            ContactViewHolder vh = (ContactViewHolder) holder;
            // Stores the bound position so onClick can look the item up again through getItem.
            vh.position = position;
            // Contact rows show section title, label and method separately, each hidden when blank;
            // the agency row shows only its title text.
            if (!"talk_to_us".equalsIgnoreCase(item.type)) {
                if (CommonUtils.isBlank(item.title)) {
                    vh.sectionTitleView.setVisibility(View.GONE);
                } else {
                    vh.sectionTitleView.setVisibility(View.VISIBLE);
                    vh.sectionTitleView.setText(item.title);
                }
                if (CommonUtils.isBlank(item.label)) {
                    vh.titleView.setVisibility(View.GONE);
                } else {
                    vh.titleView.setVisibility(View.VISIBLE);
                    vh.titleView.setText(item.label);
                }
                if (CommonUtils.isBlank(item.method)) {
                    vh.contentView.setVisibility(View.GONE);
                } else {
                    vh.contentView.setVisibility(View.VISIBLE);
                    vh.contentView.setText(item.method);
                }
            } else {
                vh.sectionTitleView.setVisibility(View.GONE);
                vh.titleView.setVisibility(View.GONE);
                if (CommonUtils.isBlank(item.title)) {
                    vh.contentView.setVisibility(View.GONE);
                } else {
                    vh.contentView.setVisibility(View.VISIBLE);
                    vh.contentView.setText(item.title);
                }
            }
            // Only the first row of a section shows its icon. The other rows use INVISIBLE rather
            // than GONE, so the icon keeps its layout space and the text stays aligned under the
            // section.
            if (item.isFirst && !CommonUtils.isBlank(item.icon)) {
                vh.iconView.setVisibility(View.VISIBLE);
                vh.iconView.setText(item.icon);
            } else {
                vh.iconView.setVisibility(View.INVISIBLE);
            }
            // The typeface is set on every bind because holders are recycled between agency and
            // contact rows. The agency symbol comes from the ancillaries font, and contact icons
            // come from the main font.
            if ("talk_to_us".equalsIgnoreCase(item.type)) {
                vh.iconView.setTypeface(FontManager.getMtripAncillariesFont(ContactMenuDialog.this.getContext()));
            } else {
                vh.iconView.setTypeface(FontManager.getMtripFont(ContactMenuDialog.this.getContext()));
            }
        }

        /**
         * Bounds-checked lookup shared by getItemId, onBindViewHolder and onClick. It returns null
         * instead of throwing for stale or invalid positions.
         */
        private ContactItem getItem(int position) {

            if (position < 0 || items == null || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        /**
         * CONTACT VIEW HOLDER
         */
        final class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView contentView;
            final TextView sectionTitleView;
            final TextView titleView;
            final TextView iconView;

            /**
             * Written on each bind and read in onClick.
             */
            public int position;

            public ContactViewHolder(View itemView) {
                super(itemView);
                this.contentView = (TextView) itemView.findViewById(R.id.group_contact_item_content_tv);
                this.sectionTitleView = (TextView) itemView.findViewById(R.id.group_contact_section_title_Tv);
                this.titleView = (TextView) itemView.findViewById(R.id.group_contact_item_title_tv);
                this.iconView = (TextView) itemView.findViewById(R.id.iconITV);
                // The whole row is the click target.
                itemView.setOnClickListener(this);
            }

            @Override
            public final void onClick(View view) {
                // A null result, for a position that is no longer valid, makes the tap do nothing.
                final ContactItem item = getItem(this.position);
                if (item != null) {
                    if ("talk_to_us".equalsIgnoreCase(item.type)) {
                        // The main voyage is loaded off the UI thread before any navigation
                        // happens.
                        new AsyncTask() {
                            @Override
                            protected final Object doInBackground(Object[] params) {
                                return loadVoyage();
                            }

                            @Override
                            protected final void onPostExecute(Object result) {
                                super.onPostExecute((Voyage) result);
                                // The UI work runs only when isStateLost returns false, so nothing
                                // navigates or dismisses after the dialog's state has been lost.
                                if (!ContactMenuDialog.this.isStateLost()) {
                                    // A failure inside this block is logged and does not stop the
                                    // agency screen from opening.
                                    try {
                                        ContactMenuDialog.this.getActivity();
                                        VoyageImporter.noOpStart();
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(e, false);
                                    }
                                    // The agency screen is opened before the dialog is dismissed,
                                    // and both use the dialog's current activity.
                                    AppNavigator.openAgency((BaseMtripActivity) ContactMenuDialog.this.getActivity());
                                    dismiss();
                                }
                            }

                            // Returns null after logging if the query throws, so onPostExecute
                            // still runs.
                            private Voyage loadVoyage() {
                                Voyage result = null;
                                try {
                                    result = VoyageQueries.getMainTravel(TripDao.getInstance(ContactMenuDialog.this.getContext()));
                                } catch (Exception e) {
                                    AppUtils.logThrowable(e, false);
                                }
                                return result;
                            }
                        }.execute(new Void[0]);
                    } else {
                        // Contact rows pass their kind and raw value, for example "email" and the
                        // address text, to the shared contact handler.
                        AppUtils.handleContactAction(item.type, item.method, (BaseMtripActivity) ContactMenuDialog.this.getActivity());
                    }
                }
            }
        }
    }
}
