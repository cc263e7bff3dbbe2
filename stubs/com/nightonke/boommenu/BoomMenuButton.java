// Stand-in for the BoomMenu library's menu button: a plain frame that remembers the view group
// its menu opens over.
package com.nightonke.boommenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BoomMenuButton extends FrameLayout {

    private ViewGroup parentView;

    public BoomMenuButton(Context context) {
        super(context);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoomMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view group the menu is shown over. */
    public void setParent(ViewGroup parentView) {
        this.parentView = parentView;
    }
}
