/*
 * Supplies the shared layout, adapter and lifecycle for dialogs that list SelectableSubjectItem
 * rows with a per-row toggle. When the view is created it reads displayAll from
 * "DISPLAY_ALL_PARAM" and wires the display-all button to toggleDisplayAll. When the activity is
 * created it starts loader 3 with itself as callbacks, and on destroy it removes the same loader.
 * Row taps flip the item's flag in place, redraw the row and hand the item to the subclass through
 * onSubjectSelected.
 */
package com.velbevik.view.fragment.subjects;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.dialog.RecyclerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSubjectFragment extends RecyclerDialogFragment {

    /**
     * Mirrors the "DISPLAY_ALL_PARAM" preference; the initial true matches the preference default
     * read in onViewCreated.
     */
    protected boolean displayAll = true;

    @Override
    protected final int getLayoutId() {
        return R.layout.guide_browser_check_in_mode_options_dialog;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter(Object data) {
        // The loaded data must be an ArrayList of SelectableSubjectItem, or this unchecked cast
        // fails with ClassCastException when the adapter reads an element.
        ArrayList<SelectableSubjectItem> subjects = (ArrayList<SelectableSubjectItem>) data;
        return new SubjectAdapter(subjects);
    }

    protected final class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Held by reference, so flags flipped by the view holders change these same objects.
         */
        private final List<SelectableSubjectItem> subjects;

        public SubjectAdapter(final List<SelectableSubjectItem> subjects) {
            this.subjects = subjects;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new SubjectViewHolder(layoutInflater.inflate(R.layout.list_view_v3_item_navigation_subject_selection, parent, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final SubjectViewHolder viewHolder = (SubjectViewHolder) holder;
            final SelectableSubjectItem subject;
            if (subjects != null && position < subjects.size()) {
                subject = subjects.get(position);
            } else {
                subject = null;
            }
            viewHolder.bind(subject);
        }

        @Override
        public final int getItemCount() {
            // A null list shows no rows.
            return subjects != null ? subjects.size() : 0;
        }
    }

    private final class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SelectableSubjectItem subject;
        public TextView iconLabel;
        public TextView titleLabel;
        public ToggleButton checkBox;
        private final int selectedColor;
        private final int unselectedColor;

        public SubjectViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Title colors are resolved once per holder: dark grey for selected rows, ultra-light
            // grey for unselected ones.
            selectedColor = AppUtils.getColorValue(itemView.getContext(), R.color.darkGreyColor);
            unselectedColor = AppUtils.getColorValue(itemView.getContext(), R.color.ultraLightGreyColor);
            iconLabel = (TextView) itemView.findViewById(R.id.iconITV);
            titleLabel = (TextView) itemView.findViewById(R.id.itemBtn1);
            checkBox = (ToggleButton) itemView.findViewById(R.id.checkVisiteIV);
        }

        @Override
        public final void onClick(final View v) {
            // Flips the flag on the shared item and redraws this row at once, then lets the
            // subclass save the change off the main thread.
            subject.selected = !subject.selected;
            bind(subject);
            onSubjectSelected(subject);
        }

        public final void bind(final SelectableSubjectItem subject) {
            this.subject = subject;
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            if (CommonUtils.isBlank(subject.symbol)) {
                iconLabel.setVisibility(View.INVISIBLE);
            } else {
                iconLabel.setVisibility(View.VISIBLE);
                iconLabel.setText(subject.symbol);
                iconLabel.setBackgroundColor(subject.color);
                iconLabel.setTextColor(subject.textColor);
            }
            titleLabel.setText(subject.title);
            titleLabel.setTextColor(subject.selected ? selectedColor : unselectedColor);
            checkBox.setChecked(subject.selected);
            // An unselected row hides its toggle rather than showing it unchecked.
            checkBox.setVisibility(subject.selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // DATA
    public static final class SelectableSubjectItem extends SubjectItem {
        /**
         * Set by the loaders from the stored user selection and flipped in place by
         * SubjectViewHolder.onClick.
         */
        public boolean selected;
    }

    // EVENTS
    protected abstract void onSubjectSelected(final SelectableSubjectItem subject);

    /**
     * Called from DisplayAllClickListener; being package-private, it can only be implemented by
     * subclasses in this package.
     */
    abstract void toggleDisplayAll();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reread from the preference each time the view is created, so a value saved by another
        // dialog that uses the same key is picked up.
        displayAll = AppPreferences.getInstance(getContext()).getBoolean("DISPLAY_ALL_PARAM", true);
        view.findViewById(R.id.displayAllBtn).setOnClickListener(new DisplayAllClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 3 must match the restartLoader calls in the subclasses and the destroyLoader
        // call in onDestroy.
        getLoaderManager().initLoader(3, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the list's loader, then clears the recyclerView reference held by the base class.
        getLoaderManager().destroyLoader(3);
        recyclerView = null;
    }
}
