/*
 * Holds one LinearLayout of tab views inside the scroll view and rebuilds it in
 * notifyDataSetChanged from the pager's adapter. setViewPager registers PageListener and builds
 * the first tabs, so it must come before anything that touches mPager. PageListener keeps
 * mCurrentPosition and mCurrentPositionOffset in step with the pager's scrolling and scrolls the
 * strip so the current tab stays in view. onDraw reads the same two fields to place the indicator,
 * then draws the underline and dividers. Styles come from XML attributes over the defaults, and
 * updateTabStyles applies them to every tab.
 */
package zone.yes.mclibs.widget.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import zone.yes.mclibs.R;

/**
 * Tabs of a ViewPager: icon tabs (ImageButton) when the adapter is an IconTabProvider, else text
 * tabs (TextView) with the page titles. An indicator follows the pager under the current tab.
 * A tap on a tab goes to the PagerChangeListener, which decides whether the pager moves.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final String TAG = PagerSlidingTabStrip.class.getName();

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    /**
     * The scroll view's only child. Tab i sits at child index i, which the drawing and scrolling
     * code relies on.
     */
    protected LinearLayout mTabsContainer;
    protected ViewPager mPager;
    /**
     * When set, it receives tab taps and page selections; when null, a tap moves the pager itself.
     */
    protected PagerChangeListener mListener;
    /**
     * Set only by notifyDataSetChanged. It stays 0 before a pager is attached, which turns off
     * drawing and scrolling.
     */
    protected int mTabCount;

    /**
     * Holds the page at the left of the current scroll, and the next field holds the fraction from
     * 0 to 1 toward the following page, both as reported by onPageScrolled.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    /**
     * The last value passed to scrollTo, used to skip repeated calls with the same value.
     */
    private int mLastScrollX;

    private Paint mRectPaint = new Paint();
    private Paint mDividerPaint = new Paint();

    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    /**
     * Space kept to the left of the current tab when the strip scrolls to it.
     */
    private int mScrollOffset;
    private int mTabBackgroundResId = R.drawable.viewpager_tab_background;
    private boolean mShouldExpand;
    private boolean mTextAllCaps = true;
    private boolean mDrawDivider = true;
    /** whether the indicator under the current tab is drawn */
    protected boolean mDrawIndicator = true;
    protected int mTabTextSize;
    protected int mTabTextColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets an expanded tab row stretch to the full width when the tabs are
        // narrower than the view.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator and lines are drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Defaults in dp and sp are converted to pixels. The XML attributes read below override
        // all of them except the text size and color.
        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(1);
        mDividerPadding = dp(12);
        mTabPadding = dp(24);
        mScrollOffset = dp(52);
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        mTabTextColor = getResources().getColor(R.color.ys_gray_light);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
        mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, mUnderlineHeight);
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, mDividerPadding);
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, mTabPadding);
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
        mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, mTabBackgroundResId);
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
        mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, mTextAllCaps);
        mDrawDivider = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsDrawDivider, mDrawDivider);
        a.recycle();

        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(true);
        // Divider lines are 1 dp wide.
        mDividerPaint.setStrokeWidth(dp(1));
    }

    protected int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The listener is added, not set, so other listeners on the pager keep working; each call
        // to setViewPager adds one more.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(PagerChangeListener listener) {
        mListener = listener;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // Throws if the pager has no adapter yet, so set the adapter before calling this.
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            // The adapter's type decides the kind of every tab.
            if (adapter instanceof IconTabProvider) {
                ImageButton tab = new ImageButton(getContext());
                tab.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                addTab(i, tab);
            } else {
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine();
                addTab(i, tab);
            }
        }
        updateTabStyles();
        // Clamped to the last tab: current item 5 with 3 tabs gives 2, and with no tabs the result
        // is 0.
        mCurrentPosition = Math.min(mPager.getCurrentItem(), Math.max(mTabCount - 1, 0));
        mCurrentPositionOffset = 0;
        // Posted because child positions are only known after the new tabs are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
        invalidate();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the tap is only reported, and the pager stays put unless the
                // listener moves it.
                if (mListener != null) {
                    mListener.onPageClickListener(position, v);
                } else {
                    mPager.setCurrentItem(position);
                }
            }
        });
        // Expanded tabs share the width equally by weight; otherwise each tab is as wide as its
        // content.
        LinearLayout.LayoutParams params = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Inserted at its own index so the child order matches the page positions.
        mTabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            // 0 means no background, which leaves the view's own.
            if (mTabBackgroundResId != 0) {
                tab.setBackgroundResource(mTabBackgroundResId);
            }
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            // Icon tabs only get the background and padding.
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
                text.setTextColor(mTabTextColor);
                text.setAllCaps(mTextAllCaps);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest scrolls to 0, and every other case keeps mScrollOffset of room to
        // the left of the tab. For example, tab left 300, offset 0 and scroll offset 52 give 248.
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until tabs exist, and a stale position past the last child is skipped.
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        if (mDrawIndicator) {
            // The indicator slides from the current tab towards the next one with the offset.
            View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Interpolates toward the next tab: a current tab at 0..100, a next tab at 100..250
            // and offset 0.5 give an indicator at 50..175.
            if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
                View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
                lineLeft += mCurrentPositionOffset * (nextTab.getLeft() - lineLeft);
                lineRight += mCurrentPositionOffset * (nextTab.getRight() - lineRight);
            }
            mRectPaint.setColor(mIndicatorColor);
            canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
        }

        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab row, not only the visible part.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        if (mDrawDivider) {
            mDividerPaint.setColor(mDividerColor);
            // Draws one divider at the right edge of each tab except the last.
            for (int i = 0; i < mTabCount - 1; i++) {
                View tab = mTabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards against pager events that reach the strip before its tabs are rebuilt.
            if (position >= mTabsContainer.getChildCount()) {
                return;
            }
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // With half a page scrolled across a 200 px tab, the strip scrolls 100 px past that
            // tab's left edge, so it follows the swipe.
            scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When the pager settles, the strip snaps to the selected tab with no offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The selection is only forwarded; restyling the tabs, such as swapping icons, is up
            // to the listener.
            if (mListener != null) {
                mListener.onPageSelected(position, mTabsContainer);
            }
        }
    }
}
