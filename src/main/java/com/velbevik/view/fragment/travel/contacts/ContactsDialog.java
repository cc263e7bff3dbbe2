/*
 * Lists the device's email contacts in a full-screen dialog, lets the user filter them by name or
 * address, and returns the tapped contact as a FlightInvitee with the row position given at
 * launch. Loader 0 runs the contacts query: loadContacts starts it once permission allows, and
 * every edit of the search field restarts it with the text under "KY_TEXT". onCreateLoader builds
 * the query, onLoadFinished wraps the cursor in ContactsAdapter, and ContactViewHolder resolves
 * first and last name on tap. The searching flag decides whether back leaves search mode or closes
 * the dialog.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.travel.flightalert2.FlightInvitee;
import com.velbevik.view.loader.CursorLoaderBase;

public class ContactsDialog extends BaseDialog implements LoaderManager.LoaderCallbacks,
        View.OnClickListener {
    private StickyListHeadersRecyclerGridView recyclerView;
    private View searchLayout;
    private View backButton;
    private View searchButton;
    private View cancelSearchButton;
    /**
     * Package-visible so that ClearClickListener can empty it.
     */
    EditText searchEditText;
    /**
     * True between startSearch and stopSearch; the dialog's back handling reads it.
     */
    private boolean searching;
    /**
     * Row position of the caller, copied from the arguments in onCreate and passed back unchanged
     * with the chosen contact.
     */
    private int parentPosition;

    /**
     * The parent position goes into the fragment arguments, so it is still there if the fragment
     * is recreated.
     */
    public static void showContacts(FragmentManager fragmentManager, int parentPosition) {
        dismissTag(fragmentManager, ContactsDialog.class.toString());
        ContactsDialog dialog = new ContactsDialog();
        // The full-screen style has to be set before show so that the dialog window is created
        // with it.
        dialog.setStyle(DialogFragment.STYLE_NORMAL,
                R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle bundle = new Bundle();
        bundle.putInt("parentPosition", parentPosition);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, ContactsDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_contacts_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new BackClickListener(this));

        searchLayout = view.findViewById(R.id.searchEditBtnLL);
        // Search mode starts off, and only the title bar buttons show until startSearch runs.
        searchLayout.setVisibility(View.GONE);

        searchButton = view.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(this);

        cancelSearchButton = view.findViewById(R.id.cancelSearchBtn);
        cancelSearchButton.setOnClickListener(this);

        recyclerView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setupList(recyclerView, getContext(), false, 2);

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        View cleanITV = view.findViewById(R.id.cleanITV);
        cleanITV.setOnClickListener(new ClearClickListener(this));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                // The clear icon appears only once the text is longer than two characters: "ann"
                // shows it and "an" hides it. INVISIBLE keeps the icon's space, so the field does
                // not shift.
                if (text != null && text.length() > 2) {
                    cleanITV.setVisibility(View.VISIBLE);
                } else {
                    cleanITV.setVisibility(View.INVISIBLE);
                }

                // Every edit restarts loader 0, whatever the length. Empty text passes "" and the
                // query falls back to all email rows.
                Bundle bundle = new Bundle();
                bundle.putString("KY_TEXT", CommonUtils.toStringOrEmpty(text));
                getLoaderManager().restartLoader(0, bundle, ContactsDialog.this);
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back and clear have their own listeners, so only the two search toggles arrive here.
        switch (view.getId()) {
            case R.id.searchBtn:
                startSearch();
                break;
            case R.id.cancelSearchBtn:
                stopSearch();
                break;
        }
    }

    private void startSearch() {
        // Hides the back and search buttons, shows cancel and the search row, then moves focus
        // into the field.
        searching = true;
        searchLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        cancelSearchButton.setVisibility(View.VISIBLE);

        searchEditText.requestFocus();
        searchEditText.requestFocusFromTouch();
        AppHelper.focusEditText(searchEditText);
    }

    private void stopSearch() {
        // The typed text is kept, so the list stays filtered after leaving search mode.
        searching = false;
        searchLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        cancelSearchButton.setVisibility(View.GONE);

        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments parentPosition stays 0.
        if (arguments != null) {
            parentPosition = arguments.getInt("parentPosition");
        }
    }

    /**
     * The check codes select three outcomes: STATE_PERMISSION_ON_GOING and STATE_PERMISSION_DENIED
     * skip loading, STATE_PERMISSION_REFUSED shows a settings prompt and stops, and any other code
     * loads contacts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int errorCode = checkPermissionState(true);
        if (errorCode != STATE_PERMISSION_ON_GOING && errorCode != STATE_PERMISSION_DENIED) {
            if (errorCode == STATE_PERMISSION_REFUSED) {
                AppNavigator.showDialogWithTitle(getActivity().getSupportFragmentManager(), getString(R.string.Cancel),
                        getString(R.string.Settings),
                        getString(R.string.Please_turn_on__Contacts__under_permissions_for_STRING_app__,
                                getString(R.string.app_icone_name)),
                        14489, null);
                // The dialog stays open behind the settings prompt, and no loader is started.
                return;
            }
            loadContacts();
        }
    }

    private void loadContacts() {
        Bundle data = new Bundle();
        // If the field already holds text when contacts load, for example after a permission
        // prompt, search mode is turned back on and the text filters the query.
        if (searchEditText != null) {
            String query = CommonUtils.toStringOrEmpty(searchEditText.getText());
            if (!CommonUtils.isBlank(query)) {
                startSearch();
                data.putString("KY_TEXT", query);
            }
        }
        // initLoader would reuse an existing loader and ignore the new arguments, so an existing
        // loader 0 is restarted instead.
        Loader<Object> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            getLoaderManager().initLoader(0, data, this);
        } else {
            getLoaderManager().restartLoader(0, data, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 32 is handled here. A grant loads the contacts, while a refusal or an
        // empty result closes the dialog.
        if (requestCode == 32) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                dismiss();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the loader lets it release its cursor. The view fields are then nulled so the
        // fragment holds no views after destruction.
        getLoaderManager().destroyLoader(0);
        recyclerView = null;
        searchLayout = null;
        backButton = null;
        cancelSearchButton = null;
        searchEditText = null;
        searchButton = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Without contacts access this returns a loader whose result is null, so loader 0 still
        // exists and onLoadFinished skips the empty result.
        int errorCode = checkPermissionState(false);
        if (errorCode == STATE_PERMISSION_ON_GOING ||
                errorCode == STATE_PERMISSION_DENIED ||
                errorCode == STATE_PERMISSION_REFUSED) {
            return new CursorLoaderBase(getActivity()) {
                @Override
                public final Object loadInBackground() {
                    return null;
                }
            };
        }
        // A null projection returns every column, which the holder reads by name.
        final String[] projection = null;
        // Data.CONTENT_URI has one row per data item and the MIMETYPE filter keeps only email
        // rows, so a contact with two addresses is listed twice.
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String selection;
        String[] selectionArgs;
        String query;
        if (args != null && !CommonUtils.isBlank(query = args.getString("KY_TEXT"))) {
            // the search text is bound as an argument so quotes in it stay literal
            selection = "(" +
                    ContactsContract.Contacts.DISPLAY_NAME + " like ? " +
                    " OR " +
                    ContactsContract.CommonDataKinds.Email.DATA + " like ? )" +
                    " and " +
                    ContactsContract.Contacts.Data.MIMETYPE + "=? ";
            // The text is wrapped as %text% so that it matches anywhere in a name or address; for
            // example, "ann" finds "Joanna". A % or _ that the user types still acts as a LIKE
            // wildcard.
            String pattern = "%" + query + "%";
            selectionArgs = new String[]{pattern, pattern,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        } else {
            selection = ContactsContract.Contacts.Data.MIMETYPE + "=? ";
            selectionArgs = new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        }
        // Rows are ordered alphabetically by display name.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;

        return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // A null cursor comes from the no-permission loader. Each finished load swaps in a new
        // adapter over the new cursor.
        if (!isUnavailable() && cursor != null) {
            recyclerView.setAdapter(new ContactsAdapter((Cursor) cursor));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter so the list stops reading a cursor that the loader is releasing.
        if (recyclerView != null && !isUnavailable()) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public final void onBackPressed() {
                if (searching) {
                    stopSearch();
                } else {
                    ContactsDialog.this.dismiss();
                }
            }
        };

        dialog.setCancelable(true);
        // The no-title feature has to be requested before the window gets its content, so it is
        // done here on the new dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Maps each cursor row to a ContactViewHolder; one adapter is built for each finished load.
     */
    public final class ContactsAdapter extends CursorRecyclerAdapter {
        private ContactsAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View view = layoutInflater.inflate(R.layout.user_contact_items,
                    parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public final void bindCursorToHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
            // The cast holds because onCreateViewHolder only creates ContactViewHolder instances.
            ContactViewHolder holder = (ContactViewHolder) viewHolder;
            holder.bind(cursor);
        }
    }

    final class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView emailView;
        /**
         * CONTACT_ID of the bound row, kept so that a tap can look up the same contact's name row.
         */
        private String contactId;

        public ContactViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.titleNameTV);
            emailView = (TextView) view.findViewById(R.id.emailTV);
            view.setOnClickListener(this);
        }

        public final void bind(Cursor cursor) {
            // Name and DATA1 come from the email row, so the second line shows the address itself.
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
            nameView.setText(cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)));
            emailView.setText(cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
        }

        /**
         * The contact's structured-name row supplies the names; the email comes from the displayed
         * row. GIVEN_NAME is the first name and FAMILY_NAME the last.
         */
        @Override
        public final void onClick(View view) {
            Cursor contactCursor = null;
            try {
                final String ID = ContactsContract.Data.CONTACT_ID;
                final String MIME = ContactsContract.Data.MIMETYPE;
                // Looks up the structured-name row of the bound contact, because the email row on
                // screen carries no separate first and last names.
                String selection =
                        ID + " =  ? "
                                + "AND "
                                + MIME + " = ?";
                String[] selectionArgs = new String[]{
                        contactId,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

                contactCursor = getContext().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        selection,
                        selectionArgs, null);

                // If the contact has several name rows, only the first is used.
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    FlightInvitee flightInvitee = new FlightInvitee(
                            CommonUtils.orEmpty(contactCursor.getString(contactCursor.
                                    getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))),
                            CommonUtils.orEmpty(contactCursor.getString(contactCursor.
                                    getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))),
                            CommonUtils.toStringOrEmpty(emailView.getText()));

                    // The parent fragment is preferred over the activity. If neither implements
                    // FormListener, the contact is dropped but the dialog still closes.
                    if (getParentFragment() instanceof ContactFormDialog.FormListener) {
                        ((ContactFormDialog.FormListener) getParentFragment()).onContactSaved(parentPosition,
                                flightInvitee);
                    } else if (getActivity() instanceof ContactFormDialog.FormListener) {
                        ((ContactFormDialog.FormListener) getActivity()).onContactSaved(parentPosition,
                                flightInvitee);
                    }
                    AppUtils.hideKeyboard(getActivity());
                    dismiss();
                } else {
                    // With no name row, the values on screen are returned instead.
                    returnDisplayedContact();
                }
            } catch (Exception ex) {
                AppUtils.logThrowable(ex, false);
                // A failed lookup falls back the same way, so the tapped contact is still
                // returned.
                returnDisplayedContact();
            } finally {
                // The cursor is closed on every path, including both fallbacks.
                AppUtils.closeCursor(contactCursor);
            }
        }

        private void returnDisplayedContact() {
            // The whole display name goes into the first-name slot and the last name stays empty,
            // so "Ana Ruiz" arrives as the first name "Ana Ruiz".
            FlightInvitee flightInvitee = new FlightInvitee(
                    CommonUtils.toStringOrEmpty(nameView.getText()),
                    "",
                    CommonUtils.toStringOrEmpty(emailView.getText()));

            if (getParentFragment() instanceof ContactFormDialog.FormListener) {
                ((ContactFormDialog.FormListener) getParentFragment()).onContactSaved(parentPosition, flightInvitee);
            } else if (getActivity() instanceof ContactFormDialog.FormListener) {
                ((ContactFormDialog.FormListener) getActivity()).onContactSaved(parentPosition, flightInvitee);
            }

            AppUtils.hideKeyboard(getActivity());
            dismiss();
        }
    }
}
