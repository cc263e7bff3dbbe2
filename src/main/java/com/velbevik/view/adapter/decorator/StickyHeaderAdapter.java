package com.velbevik.view.adapter.decorator;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Extending recyclerview adapter to support sticky header behavior.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * @return true if there are headers in this list
     */
    boolean hasHeaders();

    /**
     * Returns number of span in the case of grid showing
     *
     * @return number of span
     */
    int getSpanCount();

    /**
     * Check if a view at a specific position is a header
     *
     * @param position the position
     * @return true if the item at the position is a header
     */
    boolean isHeader(int position);

    /**
     * Get the position of the header of the section holding the given position
     *
     * @param position the position
     * @return the header position
     */
    int getHeaderPosition(int position);

    /**
     * Get the section Id for the item at the given position.
     *
     * @param position the position
     * @return the section Id.
     */
    long getSectionId(final int position);

    /**
     * Get the header Id for the item at the given position.
     *
     * @param position the position
     * @return the header Id.
     */
    long getHeaderId(final int position);

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an header item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the headers
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an header.
     * @return A new RecyclerView.ViewHolder that holds a View of the given headers type.
     */
    VH createHeaderViewHolder(final ViewGroup parent);

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 header at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    void bindHeaderViewHolder(final VH holder, final int position);

    /**
     * Get the index for the item at the given position in its section.
     *
     * @param position the position
     * @return The index for the item in its section.
     */
    int getIndexInSection(final int position);

}
