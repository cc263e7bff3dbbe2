/*
 * Lists share categories in a RecyclerDialogFragment. buildOptions runs on the loader thread and
 * returns option items, createAdapter wraps them in OptionsAdapter, and a tap on a category row
 * reports its key through OptionListener to the parent fragment or activity and then dismisses the
 * dialog. When a main travel exists and both the current group's forward address and the user's
 * email are set, an extra first row shows both addresses and copies the forward address to the
 * clipboard on tap. The two addresses are written to dialog fields during loading and read later
 * on the main thread by that row's holder.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.velbevik.model.SubjectItem;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.GroupInfo;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to choose a category of subjects to be shared. It shows items to share categories like accommodation, transport,
 * and so on.
 * <p/>
 */
public class VoyageShareOptionsDialog extends RecyclerDialogFragment {

    /**
     * Define the interface to be implemented to receive the selection by the user.
     */
    public interface OptionListener {
        /**
         * Defines the actions to execute when the user selects a category.
         *
         * @param option One of the possible categories to share.
         */
        void onOptionSelected(String option);
    }

    /**
     * subjectId holds the sort weight, which equals the item's position in the built list.
     */
    public static final class OptionItem extends SubjectItem {

        /**
         * Identifies the option. It picks the icon, is reported to OptionListener on tap, and the
         * value "forward_email" selects the email row type in getItemViewType.
         */
        String key;

        String label;

        /**
         * The constructor always sets this to true. onBindViewHolder reads it to disable the row's
         * views and switch the label to light grey.
         */
        boolean enabled;

        /**
         * Builds an option item according to information provided.<br />
         * Retrieves an appropriate icon according to the key provided.
         */
        public OptionItem(String key, String label, int sortWeight, Context context) {
            this.subjectId = sortWeight;
            this.key = key;
            this.label = label;
            // The icon is chosen from the key, so keys must be the transport names understood by
            // getTransportIcon.
            this.symbol = TravelGuideUtils.getTransportIcon(key);
            // color is dark grey and is not read by the adapter. textColor, the main colour, is
            // what onBindViewHolder applies to the icon.
            this.color = AppUtils.getColorValue(context, R.color.darkGreyColor);
            this.textColor = AppUtils.getColorValue(context, R.color.mainColor);
            this.enabled = true;
        }
    }

    /**
     * Forward address of the current group. It is written in buildOptions on the loader thread,
     * read by EmailViewHolder and its click handler, and cleared in onDestroy.
     */
    private String email;

    /**
     * The signed-in user's address, inserted into the email row's instruction text.
     */
    private String userEmail;

    /**
     * Show a list of options to share.
     */
    public static void showShareOptions(FragmentManager fm) {
        // close old
        BaseDialog.dismissTag(fm, VoyageShareOptionsDialog.class.toString());
        // show a new instance
        VoyageShareOptionsDialog dialog = new VoyageShareOptionsDialog();
        // empty attrs
        Bundle attrs = new Bundle();
        // An empty bundle, so getArguments is non-null for any code that reads it.
        dialog.setArguments(attrs);
        // show
        dialog.show(fm, VoyageShareOptionsDialog.class.toString());
    }

    /**
     * If a dialog with this tag is already in the fragment manager, nothing new is shown; a
     * failure during the check is logged and a new dialog is shown anyway.
     */
    public static void showShareOptionsIfAbsent(FragmentManager fm) {
        try {
            // Unlike showShareOptions, an existing dialog under this tag is kept and no new one is
            // created.
            if (fm.findFragmentByTag(VoyageShareOptionsDialog.class.toString()) != null) {
                return;
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        // close old
        BaseDialog.dismissTag(fm, VoyageShareOptionsDialog.class.toString());
        // show a new instance
        VoyageShareOptionsDialog dialog = new VoyageShareOptionsDialog();
        // empty attrs
        Bundle attrs = new Bundle();
        // Reached only when no dialog was found or the lookup threw, so the behaviour then matches
        // showShareOptions.
        dialog.setArguments(attrs);
        // show
        dialog.show(fm, VoyageShareOptionsDialog.class.toString());
    }

    @Override
    protected final RecyclerView.Adapter createAdapter(Object data) {
        // Unchecked cast. loadData always returns the ArrayList built by buildOptions, so the
        // types match.
        return new OptionsAdapter((ArrayList<OptionItem>) data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        // The recycler view may still be null when the dialog is created, so the background is
        // only set when it exists.
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(Color.WHITE);
        }
        return result;
    }

    @Override
    protected final int getLayoutId() {
        // Same layout as the base class default, fixed here so subclasses cannot change it.
        return R.layout.recycler_view_dialog;
    }

    @Override
    protected final Object loadData() {
        return buildOptions();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter is only cleared while the activity is available, to avoid touching views of
        // a destroyed screen.
        if (this.recyclerView != null && !isActivityUnavailable()) {
            this.recyclerView.setAdapter(null);
        }
    }

    /**
     * Builds the list of subject items to show.
     *
     * @return a list of categories to show in the dialog.
     */
    private ArrayList<OptionItem> buildOptions() {
        // On any failure the options added so far are still returned, so the list can be shorter
        // than five.
        ArrayList<OptionItem> result = new ArrayList<OptionItem>();
        Cursor cursor = null;
        try {
            Context ctx = getContext();
            // Sort weights start at 1 and grow by one per added row. With the email row the
            // weights run 1 to 5, and without it the four categories get 1 to 4.
            int optionKey = 1;
            // one item for each kind of share
            if (VoyageQueries.getMainTravel(TripDao.getInstance(((BaseMtripActivity) this.getActivity()).getApplicationContext())) != null) {
                GroupInfo tripInfo = GroupInfo.findCurrent(TripDao.getInstance(getContext()));
                // email and userEmail are stored on the dialog because EmailViewHolder reads them
                // when its view is built.
                email = tripInfo != null ? tripInfo.forwardEmail : "";
                // Both addresses must be non-blank for the email row to be added, and it is always
                // added before the categories.
                userEmail = ((BaseMtripActivity) getActivity()).getPrefs().getUser(ctx).getEmail(ctx);
                if(!CommonUtils.isBlank(email) && !CommonUtils.isBlank(userEmail)) {
                    result.add(new OptionItem("forward_email", getString(R.string.Accommodation), optionKey++, ctx));
                }
            }
            // The four category rows follow in a fixed order: accommodation, plane, car rental,
            // train.
            result.add(new OptionItem("accommodation", getString(R.string.Accommodation), optionKey++, ctx));
            result.add(new OptionItem("Plane", getString(R.string.Flight), optionKey++, ctx));
            result.add(new OptionItem("Car", getString(R.string.Car_rental), optionKey++, ctx));
            result.add(new OptionItem("Train", getString(R.string.Train), optionKey++, ctx));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The addresses are cleared when the fragment is destroyed.
        email = null;
        userEmail = null;
    }

    protected final class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Label colours for enabled and disabled rows, resolved once when the adapter is built on
         * the main thread.
         */
        private final int darkTextColor;
        private final int lightTextColor;

        private final List<OptionItem> options;

        private OptionsAdapter(List<OptionItem> options) {
            // value
            this.options = options;
            this.darkTextColor = AppUtils.getColorValue(VoyageShareOptionsDialog.this.getContext(), R.color.darkGreyColor);
            this.lightTextColor = AppUtils.getColorValue(VoyageShareOptionsDialog.this.getContext(), R.color.lightGreyColor);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the activity's inflater, so rows can only be created while the dialog is
            // attached.
            LayoutInflater inflater = ((LayoutInflater) VoyageShareOptionsDialog.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // View type 1 is the forward email row and every other item is type 2, matching
            // getItemViewType below.
            if (viewType == 1) {
                return new EmailViewHolder(inflater.inflate(R.layout.forward_email_layout, parent, false));
            } else {
                return new OptionViewHolder(inflater.inflate(R.layout.list_view_v3_item_navigation, parent, false));
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // The email row is fully set up in its holder's constructor, so binding only fills
            // option rows.
            if (type != 1) {
                OptionViewHolder viewHolder = (OptionViewHolder) holder;
                OptionItem item = getOption(position);
                if (item != null) {
                    // itemTag carries the key to onClick, so a recycled holder reports the key of
                    // the row it currently shows.
                    viewHolder.itemTag = item.key;
                    // enable
                    viewHolder.iconView.setEnabled(item.enabled);
                    viewHolder.labelView.setEnabled(item.enabled);
                    // color
                    viewHolder.iconView.setTextColor(item.textColor);
                    // Disabled items use the light grey label color, enabled ones the dark grey.
                    if (item.enabled) {
                        viewHolder.labelView.setTextColor(darkTextColor);
                    } else {
                        viewHolder.labelView.setTextColor(lightTextColor);
                    }
                    // content
                    viewHolder.iconView.setText(item.symbol);
                    viewHolder.labelView.setText(item.label);
                }
            }
        }

        @Override
        public final int getItemViewType(int position) {
            // Only the key decides the type, and the comparison ignores case.
            OptionItem option = getOption(position);
            if (option != null) {
                if ("forward_email".equalsIgnoreCase(option.key)) {
                    return 1;
                }
            }
            // Category rows and positions without an option both get type 2.
            return 2;
        }

        @Override
        public final int getItemCount() {
            if (options != null) {
                return options.size();
            }
            return 0;
        }

        private OptionItem getOption(int position) {
            // A null list or an out of range position gives null instead of throwing.
            return options != null && position < options.size() ? options.get(position) : null;
        }

        private final class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView iconView;
            public TextView labelView;
            public String itemTag;

            public OptionViewHolder(View itemView) {
                super(itemView);
                // The whole row reacts to taps, and the selector drawable below gives it a pressed
                // state.
                itemView.setOnClickListener(this);
                itemView.setBackgroundResource(R.drawable._list_view_item_bkg_selector);
                // view
                iconView = (TextView) itemView.findViewById(R.id.iconITV);
                // The icon is drawn with the app's icon font, so the symbol from getTransportIcon
                // is rendered in that font.
                iconView.setTypeface(FontManager.getMtripFont(getContext()));
                iconView.setBackgroundColor(Color.TRANSPARENT);
                labelView = (TextView) itemView.findViewById(R.id.itemBtn1);
            }

            @Override
            public final void onClick(View view) {
                // dismiss runs in finally, so the dialog closes even when no listener exists, the
                // tag is blank or the listener throws.
                try {
                    // notify
                    if (!CommonUtils.isBlank(itemTag)) {
                        // notify listener
                        if (getParentFragment() instanceof OptionListener) {
                            ((OptionListener) getParentFragment()).onOptionSelected(itemTag);
                        } else if (getActivity() instanceof OptionListener) {
                            ((OptionListener) getActivity()).onOptionSelected(itemTag);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    // and close
                    dismiss();
                }
            }
        }

        private final class EmailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView emailView;
            public TextView userEmailView;

            public EmailViewHolder(View itemView) {
                super(itemView);
                // email
                emailView = (TextView) itemView.findViewById(R.id.emailTV);
                // The addresses are set once at creation and never rebound, so they keep the
                // values loaded with the list.
                emailView.setText(email);
                // Only the address text is clickable, not the whole email row.
                emailView.setOnClickListener(this);
                ((TextView) itemView.findViewById(R.id.forwardInsTv)).setText(getString(R.string.Forward_your_confirmation_email_to_STRING,
                        ""));
                // second instance
                userEmailView = (TextView) itemView.findViewById(R.id.userEmailTV);
                // The user's address fills the instruction's placeholder as it was when the list
                // was loaded.
                userEmailView.setText(
                        getString(R.string.Please_make_sure_to_send_it_from_STRING__and_that_the_booking_dates_fall_within_the_trip_dates,
                                userEmail));
            }

            @Override
            public final void onClick(final View view) {
                // With no forward email there is nothing to copy, so the tap is ignored.
                if (CommonUtils.isBlank(email)) {
                    return;
                }
                // Fetched on the main thread before the task starts, so the fragment must still be
                // attached when tapped.
                final ClipboardManager cliboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // execute runs onPreExecute and onPostExecute on the main thread and
                // doInBackground on a worker thread, so only the clipboard write leaves the UI
                // thread.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        Boolean result = copyToClipboard();
                        return result;
                    }

                    private Boolean copyToClipboard() {
                        try {
                            // The label text is only a description for the clip; the copied
                            // content is the forward email address.
                            ClipData clip = ClipData.newPlainText("text", email);
                            // email is read at copy time on the worker thread, so a value cleared
                            // in onDestroy in the meantime would be what gets copied.
                            cliboardManager.setPrimaryClip(clip);
                            return true;
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object value) {
                        // The Boolean comes from copyToClipboard, which returns true on success
                        // and false after a logged failure.
                        Boolean result = (Boolean) value;
                        super.onPostExecute(result);
                        // The view is only re-enabled when the copy succeeded and the activity is
                        // available; after a failure it stays disabled.
                        if (!isActivityUnavailable() && result != null && result) {
                            TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Email_has_been_copied_to_your_clipboard);
                            view.setEnabled(true);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The view is disabled during the copy so repeated taps cannot start more
                        // copies.
                        view.setEnabled(false);
                    }
                }.execute(new Void[0]);
            }
        }
    }
}
