package com.zendavex.cardioconnect.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds two children side by side: the menu (first child) on the left and the main screen (second
 * child). The main screen fills the view; the menu takes MENU_WIDTH_PERCENT of the width and is
 * shown by scrolling the view to the left edge.
 */
public class SlideMenu extends ViewGroup
{
    private static final int MENU_WIDTH_PERCENT = 80;
    private static final int SCROLL_MILLIS = 300;

    private final Scroller mScroller;
    private boolean isMainScreenShowing = true;
    private int mMenuWidth;

    public SlideMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mMenuWidth = width * MENU_WIDTH_PERCENT / 100;

        View menu = getChildAt(0);
        menu.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        View main = getChildAt(1);
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        View menu = getChildAt(0);
        menu.layout(0, 0, mMenuWidth, menu.getMeasuredHeight());
        View main = getChildAt(1);
        main.layout(mMenuWidth, 0, mMenuWidth + main.getMeasuredWidth(), main.getMeasuredHeight());
        // A new width moves the rest positions, so the scroll jumps to the current one.
        if (changed && mScroller.isFinished())
        {
            scrollTo(isMainScreenShowing ? mMenuWidth : 0, 0);
        }
    }

    public boolean isMainScreenShowing()
    {
        return isMainScreenShowing;
    }

    public void openMenu()
    {
        isMainScreenShowing = false;
        smoothScrollTo(0);
    }

    public void closeMenu()
    {
        isMainScreenShowing = true;
        smoothScrollTo(mMenuWidth);
    }

    private void smoothScrollTo(int x)
    {
        mScroller.forceFinished(true);
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SCROLL_MILLIS);
        invalidate();
    }

    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
