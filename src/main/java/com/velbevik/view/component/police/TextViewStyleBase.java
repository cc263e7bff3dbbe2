/*
 * The base styled text view, and the home of the static font helper that the button, radio button
 * and toggle classes call on their own views. Each constructor hands its attributes to the
 * overridable applyStyle, which by default calls that helper. The helper reads the first entry of
 * the TextViewStyleBase styleable set as a font name and sets the loaded typeface when the name is
 * not blank.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.config.AttrResources;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;

public class TextViewStyleBase extends AppCompatTextView {

    public TextViewStyleBase(Context context) {
        super(context);
        applyStyle(null);
    }

    /**
     * This is called from the constructors, so an override runs before the subclass's own field
     * initializers.
     */
    protected void applyStyle(AttributeSet attrs) {

        applyFontStyle(this, attrs);
    }

    /**
     * It accepts any TextView so that other widget types can share it, and it returns at once on
     * null attributes.
     */
    public static void applyFontStyle(TextView view, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        Context ctx = view.getContext();


        TypedArray styled = ctx.obtainStyledAttributes(attrs, AttrResources.StyleableSets.TextViewStyleBase, 0, 0);
        String ttfFont = styled.getString(0);
        if (!CommonUtils.isBlank(ttfFont)) {
            view.setTypeface(FontManager.loadFont(ttfFont, ctx));
        }
        styled.recycle();
    }

    public TextViewStyleBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public TextViewStyleBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // In the layout editor, blank or null text is replaced by a fixed sample string; at
        // runtime the text passes through unchanged.
        if (isInEditMode() && CommonUtils.isBlankChars(text)) {
            super.setText("verum ipsum factum", type);
        } else {
            super.setText(text, type);
        }
    }

}
