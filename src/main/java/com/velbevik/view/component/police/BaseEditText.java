/*
 * An edit field that, when built from XML attributes, reads a font name from the first entry of
 * the TextViewStyleBase styleable set and applies the typeface FontManager loads for it.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.velbevik.config.AttrResources;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;

public class BaseEditText extends AppCompatEditText {

    public BaseEditText(Context context) {
        super(context);
        applyStyle(null);
    }

    private void applyStyle(AttributeSet attrs) {
        // A null set means the view was built from code, so there is nothing to read and the
        // default typeface stays.
        if (attrs == null) {
            return;
        }
        TypedArray styled = getContext().obtainStyledAttributes(attrs, AttrResources.StyleableSets.TextViewStyleBase, 0, 0);
        String ttfFont = styled.getString(0);
        if (!CommonUtils.isBlank(ttfFont)) {
            setTypeface(FontManager.loadFont(ttfFont, getContext()));
        }
        // The TypedArray is recycled whether or not a font name was found.
        styled.recycle();
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(attrs);
    }
}
