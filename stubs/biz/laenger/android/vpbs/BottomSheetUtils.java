// Stand-in for the bottom sheet helpers: makes the sheet's behaviour follow the pages of a ViewPager.
package biz.laenger.android.vpbs;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class BottomSheetUtils {
    private BottomSheetUtils() {
    }

    /** On each page change the sheet that holds the pager reports its position again. */
    public static void setupViewPager(ViewPager viewPager) {
        final View sheet = findSheet(viewPager);
        if (sheet == null) return;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ViewGroup.LayoutParams lp = sheet.getLayoutParams();
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) lp).getBehavior();
                if (behavior instanceof ViewPagerBottomSheetBehavior) {
                    ((ViewPagerBottomSheetBehavior) behavior).invalidateScrollingChild();
                }
            }
        });
    }

    private static View findSheet(View view) {
        View current = view;
        while (current != null) {
            ViewGroup.LayoutParams lp = current.getLayoutParams();
            if (lp instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                return current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
