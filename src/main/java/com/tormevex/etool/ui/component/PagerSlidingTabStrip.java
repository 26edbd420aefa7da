/*
 * A horizontal strip of tab titles for a ViewPager. setViewPager builds one TextView per adapter
 * page and listens to the pager. Each scroll callback stores the page and fraction and redraws, so
 * onDraw can slide the indicator between two tabs. Page selection recolours the titles and scrolls
 * the strip to the chosen tab. Every callback is also forwarded to a listener set with
 * setOnPageChangeListener.
 */
package com.tormevex.etool.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab titles of a ViewPager (from its adapter's getPageTitle) in one row, with an indicator line
 * under the current tab that follows the pager's scrolling. Tapping a title turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one tab per page in page order, so a child index equals a page index; onDraw and
     * onPageSelected rely on this.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * The page at the left of the current scroll, together with the fraction from 0 to 1 moved
     * toward the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int indicatorColor = 0xff666666;
    private int underlineColor = 0x1a000000;
    private int dividerColor = 0x1a000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int textColor = 0xff666666;
    private int selectedTextColor = 0xff666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the tab row to the strip's width, and willNotDraw(false) lets
        // onDraw paint the indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Indicator and underline heights start at 3dp and 2dp and are converted to pixels for
        // this display.
        indicatorHeight = dp(3);
        underlineHeight = dp(2);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * The pager must already have an adapter. Tabs are built from its count at this call, and
     * later adapter changes don't rebuild them.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Redrawing on every scroll step makes the indicator follow the finger.
                invalidate();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The offset is reset so the indicator rests fully under the selected tab.
                currentPositionOffset = 0;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so that the selected tab's left edge sits at the strip's left edge,
                    // as far as the row's width allows.
                    smoothScrollTo(tab.getLeft(), 0);
                }
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Clears any tabs from an earlier build before adding new ones.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy is needed so each click listener captures its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Zero base width with weight 1 gives every tab an equal share of the row's width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts the indicator at the pager's current page, not at page 0.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * Compares against pager.getCurrentItem() and not currentPosition. Before a pager is set,
     * every title gets textColor.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // There is no tab to mark when no tabs exist yet or the position is past the last one.
        if (tab == null) {
            return;
        }
        int height = getHeight();
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Example: tabs span 0–100 and 100–200 with offset 0.25, so left = 0+0.25×100 = 25 and
        // right = 100+0.25×100 = 125.
        if (currentPositionOffset > 0f && next != null) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        // The faint underline spans the whole tab row, and the indicator is drawn before it.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // A 1px divider sits at each tab's right edge, inset 12dp from top and bottom; none is
        // drawn after the last tab.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View t = tabsContainer.getChildAt(i);
            canvas.drawRect(t.getRight(), dp(12), t.getRight() + 1, height - dp(12), paint);
        }
    }

    /**
     * Colour and height setters only redraw. The text colour setters below go through
     * updateTabStyles so titles are recoloured.
     */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /**
     * The colour is looked up from a colour resource id.
     */
    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(getResources().getColor(resId));
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        setSelectedTextColor(getResources().getColor(resId));
    }
}
