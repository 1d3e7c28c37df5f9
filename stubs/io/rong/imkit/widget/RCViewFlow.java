// Stand-in for the IM SDK (no registry serves it): pages of views from an adapter, on the support library's ViewPager; written from the app's call sites.
package io.rong.imkit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/** One page per adapter item; the indicator follows the scroll and the selected page. */
public class RCViewFlow extends ViewPager {
    private Adapter mAdapter;
    private FlowIndicator mIndicator;
    private int mLastScroll;

    public RCViewFlow(Context context) {
        this(context, null);
    }

    public RCViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int scroll = position * getChildWidth() + positionOffsetPixels;
                if (mIndicator != null)
                    mIndicator.onScrolled(scroll, 0, mLastScroll, 0);
                mLastScroll = scroll;
            }

            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null)
                    mIndicator.onSwitched(findViewWithTag(position), position);
            }
        });
    }

    public void setAdapter(final Adapter adapter) {
        mAdapter = adapter;
        final PagerAdapter pages = new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = adapter.getView(position, null, container);
                view.setTag(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                pages.notifyDataSetChanged();
                if (mIndicator != null)
                    mIndicator.setViewFlow(RCViewFlow.this);
            }
        });
        super.setAdapter(pages);
        if (mIndicator != null)
            mIndicator.setViewFlow(this);
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        indicator.setViewFlow(this);
    }

    public int getViewsCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public int getChildWidth() {
        return getWidth();
    }
}
