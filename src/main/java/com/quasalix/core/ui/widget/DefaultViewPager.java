/*
 * A ViewPager whose pages are the child views declared inside it in layout XML, with a switch that
 * turns swiping off. onFinishInflate copies the inflated children into the list it shares with its
 * DefaultPagerAdapter and notifies it. The adapter then clears the container on its first page and
 * adds the children back as pages. Touch events reach the pager only while scrollable is true.
 */
package com.quasalix.core.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功能：自定义简单的页面切换</p>
 */

@SuppressWarnings("ALL")
public class DefaultViewPager extends ViewPager {
    /**
     * This is the same list object the adapter reads, so adding to it changes the adapter's data.
     */
    private List<View> childs = new ArrayList<>();
    private boolean isLoad;
    private DefaultPagerAdapter adapter;
    private boolean scrollable;

    public DefaultViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scrollable = true;
        adapter = new DefaultPagerAdapter(childs);
        super.setAdapter(adapter);
    }


    public DefaultViewPager(Context context) {
        this(context, null);
    }

    public String[] getPagerTitles() {
        return adapter.getPagerTitles();
    }

    public void setPagerTitles(String[] pagerTitles) {
        adapter.setPagerTitles(pagerTitles);
    }

    @Override
    //所有方法必须是在onFinishInflate回调之后才能使用。
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < super.getChildCount(); i++) {
            childs.add(super.getChildAt(i));
        }
        // Without this notify, the adapter would still report the zero pages it had at
        // construction.
        getAdapter().notifyDataSetChanged();
    }

    public List<View> GetData() {
        return childs;
    }

    @Override
    public void setAdapter(PagerAdapter pagerAdapter) {
        // Pages come only from XML children through the built-in adapter, so outside adapters are
        // refused.
        throw new UnsupportedOperationException("setAdapter is not supported in SimpleViewPage");
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the events to the pages while scrolling is off.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A page that does not take the touch hands it to the pager itself, so this is locked too.
        return scrollable && super.onTouchEvent(ev);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Takes effect from the next touch event; setCurrentItem still switches pages.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
