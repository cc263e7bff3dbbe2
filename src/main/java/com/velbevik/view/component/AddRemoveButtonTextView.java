/*
 * Icon button toggled between added and not added by setChecked, which sets both flags and then
 * calls refreshState to redraw. The glyph comes from applyButtonStyle and the colours from
 * updateColors: added shows white on the main colour, not added shows the reverse. Subclasses can
 * override applyButtonStyle and draw from toggled.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * Icon button with two states: added (checked) and not added. Checking it stores the state and
 * redraws the button's glyph and colours.
 */
public class AddRemoveButtonTextView extends IconTextView {
    /** The checked state. */
    protected boolean added;
    /** The state the subclasses draw from; follows the checked state. */
    protected boolean toggled;

    public AddRemoveButtonTextView(Context context) {
        super(context);
        // init runs after IconTextView's constructor, so the glyph and colours start from the
        // not-added state.
        init();
    }

    public AddRemoveButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddRemoveButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        applyButtonStyle();
        updateColors();
    }

    public void setChecked(boolean checked) {
        added = checked;
        toggled = checked;
        refreshState();
    }

    public boolean isCheckedState() {
        return added;
    }

    public boolean isToggled() {
        return toggled;
    }

    /** Redraws the button for its state. */
    public void refreshState() {
        applyButtonStyle();
        updateColors();
        invalidate();
    }

    /** The glyph: a check mark when added, a plus otherwise. */
    protected void applyButtonStyle() {
        setText(added ? "\u2713" : "+");
    }

    public void updateColors() {
        // The colours are skipped in the layout editor preview.
        if (isInEditMode()) return;
        setBackgroundColor(AppUtils.getColorValue(getContext(), added ? R.color.mainColor : R.color.white));
        setTextColor(AppUtils.getColorValue(getContext(), added ? R.color.white : R.color.mainColor));
    }
}
