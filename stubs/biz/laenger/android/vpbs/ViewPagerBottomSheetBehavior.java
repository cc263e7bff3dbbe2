// Stand-in for the view-pager bottom sheet behaviour: a bottom sheet that the user drags between
// its peek height and its full height, reporting each move to its callback.
package biz.laenger.android.vpbs;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private int peekHeight;
    private BottomSheetCallback callback;
    private View sheet;
    private float lastY;

    public ViewPagerBottomSheetBehavior() {
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behaviour of a view, which is set on its layout params when it has none yet. */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        if (!(lp.getBehavior() instanceof ViewPagerBottomSheetBehavior)) {
            lp.setBehavior(new ViewPagerBottomSheetBehavior<V>());
        }
        ViewPagerBottomSheetBehavior<V> behavior = (ViewPagerBottomSheetBehavior<V>) lp.getBehavior();
        behavior.sheet = view;
        return behavior;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = Math.max(0, peekHeight);
        if (sheet != null) sheet.requestLayout();
    }

    public int getPeekHeight() {
        return peekHeight;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /** Looks again for the sheet's scrolling child; this stand-in scrolls no nested child, so nothing moves. */
    public void invalidateScrollingChild() {
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        int oldTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        int minTop = Math.max(0, parent.getHeight() - child.getHeight());
        int maxTop = Math.max(minTop, parent.getHeight() - peekHeight);
        int top = Math.max(minTop, Math.min(maxTop, child.getTop()));
        child.offsetTopAndBottom(top - child.getTop());
        // a layout that leaves the sheet where it was is no move (the callback may ask for a layout)
        if (callback != null && top != oldTop) callback.onSlide(child);
        return true;
    }

    /**
     * Here the sheet only follows the finger; the library's behaviour also settles to a state on
     * release and reports state changes.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int minTop = Math.max(0, parent.getHeight() - child.getHeight());
            int maxTop = Math.max(minTop, parent.getHeight() - peekHeight);
            int top = Math.max(minTop, Math.min(maxTop, child.getTop() + (int) (ev.getY() - lastY)));
            child.offsetTopAndBottom(top - child.getTop());
            if (callback != null) callback.onSlide(child);
        }
        lastY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        lastY = ev.getY();
        return false;
    }

    /**
     * Only onSlide(View) here; the library's callback also has onStateChanged and gets a slide
     * offset.
     */
    public abstract static class BottomSheetCallback {
        /** Called when the sheet has moved; its top edge is the sheet's position. */
        public abstract void onSlide(View bottomSheet);
    }
}
