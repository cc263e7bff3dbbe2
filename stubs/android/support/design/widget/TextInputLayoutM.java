// Stand-in for a patched design-library widget that the app names in the library's package.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for a patched TextInputLayout: the design library's floating-label layout as it is.
 */
public class TextInputLayoutM extends TextInputLayout {

    public TextInputLayoutM(Context context) {
        super(context);
    }

    public TextInputLayoutM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
