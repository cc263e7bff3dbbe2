/*
 * A BaseIconTextView that uses the subjects icon font and, only in the layout editor, replaces
 * blank text with a fixed glyph so the view shows something.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;

public class IconSubjectTextView extends BaseIconTextView {

    public IconSubjectTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public IconSubjectTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public IconSubjectTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // Outside edit mode, or when the text is not blank, the text passes through unchanged.
        if (isInEditMode() && CommonUtils.isBlankChars(text)) {
            super.setText("\u1027", type);
            return;
        }
        super.setText(text, type);
    }

    /**
     * Final, so subclasses keep this font.
     */
    @Override
    protected final void applyFont() {
        setTypeface(FontManager.getMtripSubjectsFont(getContext().getApplicationContext()));
    }
}
