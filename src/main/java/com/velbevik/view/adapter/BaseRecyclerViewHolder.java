/*
 * Abstract holder that only passes its item view to RecyclerView.ViewHolder, giving the app's
 * holders one common type.
 */
package com.velbevik.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the app's recycler view holders.
 */
public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
