/*
 * A ViewPager that shows a list of views as an endless carousel and advances one page every two
 * seconds. setViews installs the inner adapter, which reports Integer.MAX_VALUE pages for two or
 * more views and maps each position onto the list by remainder. The inner handler drives the
 * cycle: each MSG_UPDATE_IMAGE moves to the next item and queues another, page selection reports
 * the real position back to it, dragging pauses it and an idle scroll state resumes it. Attaching
 * to the window starts the cycle, and detaching drops every pending message.
 */
package com.quasalix.core.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>功能：自动滚动</p>
 */

@SuppressWarnings("ALL")
public class AutoViewPager extends ViewPager {
    /**
     * Null until setViews gets a non-empty list; startAutoScroll and stopAutoScroll do nothing
     * while it is null.
     */
    private AutoAdapter adapter;
    AutoHandler handler;
    private float downX;//手指按下的x坐标
    private float curX;//手指抬起时的x坐标

    public AutoViewPager(Context context) {
        this(context, null);
    }

    @Override
    public void setAdapter(PagerAdapter pagerAdapter) {
        // The pager works only with the inner adapter built by setViews, so outside adapters are
        // refused.
        throw new UnsupportedOperationException("setAdapter is not supported in AutoViewPager");
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler holds the context only weakly; once it is collected, queued messages are
        // dropped without touching the pager.
        handler = new AutoHandler(new WeakReference<>(context));
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Passes the selected position as arg1 so the handler's counter follows manual swipes;
            // e.g. a swipe to page 6 makes the next tick go to 7.
            @Override
            public void onPageSelected(int position) {//页面切换后调用
                //position为当前显示第几页
                Message message = Message.obtain(handler, AutoHandler.MSG_PAGE_CHANGED, position, 0);
                handler.sendMessage(message);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // When scrolling settles a tick is queued two seconds out; extra pending ticks
                    // are cleared as soon as the handler handles its next message, so repeats do
                    // not stack.
                    case ViewPager.SCROLL_STATE_IDLE:
                        //开始自动滚动
                        handler.sendEmptyMessageDelayed(AutoHandler.MSG_UPDATE_IMAGE, AutoHandler.MSG_DELAY);
                        break;
                    // Handling MSG_KEEP_SILENT clears the pending tick and queues nothing, so the
                    // carousel stays paused until the next idle state.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handler.sendEmptyMessage(AutoHandler.MSG_KEEP_SILENT);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setViews(ArrayList<View> viewlist) {
        // An empty list leaves the pager without an adapter; a single view is shown but never
        // scrolled.
        if (viewlist.size() > 0) {
            adapter = new AutoAdapter(viewlist);
            super.setAdapter(adapter);
            if (viewlist.size() > 1) {
                // The first advance comes about 2.5 seconds after setViews: this 500 ms wait plus
                // the two-second delay in startAutoScroll.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAutoScroll();
                    }
                }, 500);
            }
        }
    }

    public void startAutoScroll() {
        // Needs at least two views; with one view getCount is 1 and there is no next page.
        if (adapter != null && adapter.getViewList().size() > 1) {
            handler.sendEmptyMessageDelayed(AutoHandler.MSG_UPDATE_IMAGE, AutoHandler.MSG_DELAY);
        }
    }

    public void stopAutoScroll() {
        if (adapter != null && adapter.getViewList().size() > 1) {
            handler.sendEmptyMessage(AutoHandler.MSG_KEEP_SILENT);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cycle that onDetachedFromWindow cleared.
        startAutoScroll();
    }

    /**
     * Pending steps hold this pager and its activity: they go with the window and start again on
     * attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * 轮播适配器
     */
    private class AutoAdapter extends PagerAdapter {
        private ArrayList<View> viewlist;

        public AutoAdapter(ArrayList<View> viewlist) {
            this.viewlist = viewlist;
        }

        public ArrayList<View> getViewList() {
            return viewlist;
        }

        /**
         * With two or more views the count is Integer.MAX_VALUE, so the pager never reaches an
         * end; instantiateItem folds each position back onto the list.
         */
        @Override
        public int getCount() {
            // 无限循环
            if (viewlist.size() > 1) {
                return Integer.MAX_VALUE;
            } else {
                return viewlist.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Views are never removed here. The same few views back every position, so instantiateItem
         * detaches each one from its old parent instead.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //不需要了，不销毁
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // % 取余数
            int newPosition = position % viewlist.size();// 取余数总是在0到length-1这个范围内
            if (newPosition < 0) {
                // 如果为负，按道理应该是取viewList.size()余数的负数，因为从后面算回来
                newPosition = newPosition + viewlist.size();// 所以加上viewList.size()
            }

            // E.g. with three views, position 7 gives 7 % 3 = 1 and shows the second view.
            View view = viewlist.get(newPosition);
            ViewParent vp = view.getParent();
            // A view still shown for another position is removed from that parent first, because
            // addView throws for a view that already has a parent.
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * 控制自动滚动的Handler
     */
    private class AutoHandler extends Handler {
        private WeakReference<Context> weakReference;

        protected AutoHandler(WeakReference<Context> weakReference) {
            this.weakReference = weakReference;
            // Ticks move this pager, the outer instance.
            this.viewPager = AutoViewPager.this;
        }

        private ViewPager viewPager;
        protected static final int MSG_UPDATE_IMAGE = 1;
        protected static final int MSG_KEEP_SILENT = 2;
        protected static final int MSG_BREAK_SILENT = 3;
        protected static final int MSG_PAGE_CHANGED = 4;

        // 几秒钟自动滚动一次
        protected static final long MSG_DELAY = 2000;
        // 记录当前的位置
        private int currentItem = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context activity = weakReference.get();
            if (activity == null) {
                // activity已经被回收，无需再处理UI了
            } else {
                // 检查消息队列并移除未发送的消息，主要是避免在复杂环境下消息出现重复等问题。
                if (hasMessages(MSG_UPDATE_IMAGE)) {
                    removeMessages(MSG_UPDATE_IMAGE);
                }
                // Every message first clears pending ticks, so a page change or pause cancels the
                // queued advance. The next advance then comes from the idle state in the pager's
                // listener.
                switch (msg.what) {
                    case MSG_UPDATE_IMAGE:
                        // Counts up from the last selected page; the adapter folds the index back,
                        // e.g. item 4 with three views shows view 1.
                        currentItem++;
                        viewPager.setCurrentItem(currentItem);
                        // 准备下次播放
                        sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case MSG_KEEP_SILENT:
                        // 只要不发送消息就暂停了
                        break;
                    case MSG_BREAK_SILENT:
                        //恢复播放
                        sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case MSG_PAGE_CHANGED:
                        // 记录当前的页号，避免播放的时候页面显示不正确。
                        currentItem = msg.arg1;
                        break;
                    default:
                        break;
                }
            }
        }


    }
}
