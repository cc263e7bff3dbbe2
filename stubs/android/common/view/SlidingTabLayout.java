// Stand-in for the sliding tab strip: one text tab per page of a ViewPager, the selected one
// underlined; a tab click selects its page.
package android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final Paint underline = new Paint();
    private ViewPager viewPager;
    private View.OnClickListener tabClickListener;
    private boolean distributeEvenly;
    private int selected;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        underline.setColor(Color.DKGRAY);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, tabClickListener);
    }

    /** Builds the tabs of the pager; a click on a tab selects its page, then goes to the listener. */
    public void setViewPager(final ViewPager viewPager, View.OnClickListener tabClickListener) {
        clearTabs();
        this.viewPager = viewPager;
        this.tabClickListener = tabClickListener;
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (SlidingTabLayout.this.viewPager == viewPager) select(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            // Tabs are plain TextViews showing the page title as given; the Android samples'
            // SlidingTabLayout styles its default tab bold, small and all caps, which this stub
            // does not.
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            final int position = i;
            tab.setTag(String.valueOf(position));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    if (SlidingTabLayout.this.tabClickListener != null) SlidingTabLayout.this.tabClickListener.onClick(v);
                }
            });
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            strip.addView(tab, lp);
        }
        select(viewPager.getCurrentItem());
    }

    /** Removes every tab. */
    public void clearTabs() {
        strip.removeAllViews();
        selected = 0;
    }

    /**
     * The underline moves only when a page is selected: unlike that sample, the stub neither
     * slides it with the pager's scroll offset nor scrolls the strip to keep the selected tab in
     * view.
     */
    private void select(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = strip.getChildAt(selected);
        if (tab != null) {
            float h = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), underline);
        }
    }
}
