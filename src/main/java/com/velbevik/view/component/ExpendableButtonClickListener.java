package com.velbevik.view.component;

import android.view.View;

/**
 * Hands toggleExpanded the view given at construction, not the view that received the click.
 */
final class ExpendableButtonClickListener implements View.OnClickListener {
    private final ExpendableButton owner;
    private final View view;

    public ExpendableButtonClickListener(ExpendableButton owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        ExpendableButton.toggleExpanded(owner, this.view);

    }

}
