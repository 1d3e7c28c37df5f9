/*
 * Lays each page out at its position times the pager width and moves between pages by changing the
 * view's horizontal scroll. setAdapter and setCurrentItem go through clamp and populate, which
 * keeps the adapter's objects for the current position and its neighbours in mItems; then either
 * scrollTo jumps, or smoothScrollTo starts mScroller, which computeScroll steps frame by frame
 * until it snaps to the page and goes idle. onMeasure populates and measures every child at the
 * pager's own size, and onLayout places each child by the ItemInfo its view matches. Touches pass
 * through onInterceptTouchEvent and onTouchEvent into checkDrag, startDrag and performDrag, and on
 * release a target page is chosen and settled to. Every scroll change reaches the onPageScrolled
 * hook through pageScrolled.
 */
package zone.yes.mclibs.widget.viewpager.view.loop;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pager whose positions may be any int, negative ones included: page p lies at p page widths.
 * It keeps the current page and its two neighbours and hands the adapter the raw position, so an
 * adapter of a few recycled pages maps any position onto them; its getCount is not read.
 * Subclasses bound the positions by getFirstPosition and getLastPosition. Scroll states are those
 * of ViewPager.
 */
public class LoopPagerView extends ViewGroup {

    private static final String TAG = LoopPagerView.class.getName();

    private static final int MAX_SETTLE_DURATION = 600; // ms
    /**
     * Converted to pixels in the constructor; a release counts as a fling only if the finger has
     * travelled more than this since the drag started.
     */
    private static final int MIN_FLING_DISTANCE = 25; // dips

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out, (t - 1)^5 + 1: it maps 0 to 0 and 1 to 1, and at t = 0.5 it
            // already gives 0.96875, so most of the settle happens early.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Pairs an adapter object with the position it was instantiated for; the position is what
     * decides where its view is laid out.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * After populate this holds at most three entries, because populate's start..end range spans
     * at most three positions.
     */
    private final List<ItemInfo> mItems = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    /** Runs the settling scroll; may be swapped (by reflection) for one of another speed. */
    private Scroller mScroller;
    private OnPageChangeListener mListener;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * True while onMeasure runs populate, so views the adapter adds there go through
     * addViewInLayout and do not request another layout during measure.
     */
    private boolean mInLayout;

    private boolean mIsBeingDragged;
    /**
     * Set when vertical movement passes the slop first; the rest of that gesture is then not
     * intercepted.
     */
    private boolean mIsUnableToDrag;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mDragStartX;
    /**
     * Scroll offset at drag start; performDrag measures the finger's travel against this and
     * mDragStartX.
     */
    private int mDragStartScrollX;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mFlingDistance;

    public LoopPagerView(Context context) {
        this(context, null);
    }

    public LoopPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, sInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // For example, a density of 2 gives 50 pixels.
        mFlingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
    }

    /** The lowest position a page may take. */
    protected int getFirstPosition() {
        return Integer.MIN_VALUE;
    }

    /** The highest position a page may take; below getFirstPosition there are no pages. */
    protected int getLastPosition() {
        return Integer.MAX_VALUE;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        // Starts at position 0 if the bounds allow it, otherwise at the nearest bound: bounds 3..7
        // give 3. With empty bounds the value is 0, and populate and setCurrentItemInternal then
        // do nothing.
        mCurItem = getLastPosition() < getFirstPosition() ? 0 : clamp(0);
        // Before the first layout getWidth is 0, so this scrolls to 0; onSizeChanged later moves
        // the scroll to mCurItem times the real width.
        scrollTo(mCurItem * getWidth(), 0);
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** item is held within the bounds. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, 0);
    }

    private int clamp(int item) {
        return Math.max(getFirstPosition(), Math.min(getLastPosition(), item));
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
        if (getLastPosition() < getFirstPosition()) {
            return;
        }
        item = clamp(item);
        // Computed before mCurItem is overwritten, so onPageSelected fires only for a real change.
        boolean changed = item != mCurItem;
        mCurItem = item;
        // Runs before scrolling so the target page and its neighbours exist when they come into
        // view.
        populate();
        int destX = item * getWidth();
        // A smooth scroll needs a known width; with width 0 the pager jumps instead. On the smooth
        // path the listener hears of the selection when the settle starts, not when it ends.
        if (smoothScroll && getWidth() > 0) {
            smoothScrollTo(destX, velocity);
            if (changed && mListener != null) {
                mListener.onPageSelected(item);
            }
        } else {
            if (changed && mListener != null) {
                mListener.onPageSelected(item);
            }
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    /** Keeps the pages of the current position and its neighbours, and no others. */
    void populate() {
        if (mAdapter == null || getLastPosition() < getFirstPosition()) {
            return;
        }
        mCurItem = clamp(mCurItem);
        // At the first bound the range starts at the current page, so there is no page before it,
        // and with the default bound Integer.MIN_VALUE the subtraction never wraps.
        int start = mCurItem > getFirstPosition() ? mCurItem - 1 : mCurItem;
        int end = mCurItem < getLastPosition() ? mCurItem + 1 : mCurItem;
        mAdapter.startUpdate(this);
        // Old pages go first, so an adapter that recycles pages has them free again.
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                mAdapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        ItemInfo current = null;
        for (int pos = start; pos <= end; pos++) {
            ItemInfo ii = infoForPosition(pos);
            if (ii == null) {
                ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
            if (pos == mCurItem) {
                current = ii;
            }
        }
        // current is never null here, since mCurItem lies between start and end and the loop above
        // gave each position in that range an entry.
        mAdapter.setPrimaryItem(this, mCurItem, current.object);
        mAdapter.finishUpdate(this);
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * A child whose view matches no entry gets no layout in onLayout.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the specs allow; with an UNSPECIFIED spec getDefaultSize falls back to 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        mInLayout = true;
        populate();
        mInLayout = false;
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the current page in view when the width changes; a running settle is aborted,
        // since its pixel targets were worked out for the old width.
        if (w != oldw) {
            mScroller.abortAnimation();
            scrollTo(mCurItem * w, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (ii != null) {
                // Negative positions lie left of 0: position -2 at width 1080 is laid out from
                // -2160 to -1080.
                int left = ii.position * width;
                child.layout(left, 0, left + width, height);
            }
        }
        // Layout can move pages without any scroll change, so the hook is told here as well.
        pageScrolled(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        pageScrolled(l);
    }

    private void pageScrolled(int xpos) {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        // Flooring keeps negative scrolls right: xpos -270 at width 1080 gives position -1,
        // offsetPixels 810 and offset 0.75.
        int position = (int) Math.floor(xpos / (float) width);
        int offsetPixels = xpos - position * width;
        onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
    }

    /** The pages moved: position is the page at the left edge, offset how far it is scrolled off. */
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    /** A drag would go past the first or last page by overDrag pixels (0 when it does not). */
    protected void onDragOverBounds(float overDrag) {
    }

    /** The finger left the pager. */
    protected void onDragEnd() {
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void smoothScrollTo(int x, int velocity) {
        int sx = getScrollX();
        int dx = x - sx;
        // Already on the target, so only the state is settled.
        if (dx == 0) {
            mScroller.abortAnimation();
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(ViewPager.SCROLL_STATE_SETTLING);
        velocity = Math.abs(velocity);
        // With a velocity, four times the milliseconds needed to cover dx at that speed: 540 px at
        // 2700 px/s is 200 ms, so 800, capped to 600. Without one, 100 ms plus 100 per page width:
        // half a page gives 150 ms.
        int duration = velocity > 0
                ? 4 * Math.round(1000 * Math.abs(dx / (float) velocity))
                : (int) ((Math.abs(dx) / (float) getWidth() + 1) * 100);
        mScroller.startScroll(sx, 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // Each frame moves the scroll one step and asks for the next frame until the scroller
        // finishes.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        // Once the scroller is done or aborted while settling, the scroll snaps exactly onto the
        // current page and the state goes idle.
        if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            scrollTo(mCurItem * getWidth(), 0);
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mScroller.abortAnimation();
        super.onDetachedFromWindow();
    }

    private void startDrag(float x) {
        mIsBeingDragged = true;
        mDragStartX = x;
        // Catching a settling pager starts the drag from wherever the scroll is now, so the pages
        // do not jump.
        mDragStartScrollX = getScrollX();
        mScroller.abortAnimation();
        if (getParent() != null) {
            // The parent must not take over the gesture once this pager is dragging.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
    }

    /** Follows the finger, held within the pages of the bounds. */
    private void performDrag(float x) {
        float width = getWidth();
        // Moving the finger left scrolls right: a start scroll of 1080 and a 200 px move to the
        // left give 1280.
        float target = mDragStartScrollX + mDragStartX - x;
        float clamped = Math.max(getFirstPosition() * width, Math.min(getLastPosition() * width, target));
        // Passes the excess beyond the bounds: positive past the last page, negative before the
        // first, and 0 inside them.
        onDragOverBounds(target - clamped);
        scrollTo((int) clamped, 0);
    }

    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mInitialMotionX);
        float dy = Math.abs(ev.getY() - mInitialMotionY);
        // The horizontal move must pass the slop and be more than twice the vertical one: dx 30
        // with dy 20 does not start a drag, since 15 is not above 20.
        if (dx > mTouchSlop && dx * 0.5f > dy) {
            startDrag(ev.getX());
        } else if (dy > mTouchSlop) {
            mIsUnableToDrag = true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Up and cancel end any intercept; the drag state is reset for the next gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        // Once the gesture is decided, further moves are neither tracked nor checked, only
        // answered.
        if (action != MotionEvent.ACTION_DOWN && (mIsBeingDragged || mIsUnableToDrag)) {
            return mIsBeingDragged;
        }
        trackVelocity(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            mIsUnableToDrag = false;
            // a touch on a settling pager catches it
            if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                startDrag(ev.getX());
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so later events of it do not come here.
        if (mAdapter == null || getLastPosition() < getFirstPosition()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkDrag(ev);
                }
                if (mIsBeingDragged) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity in pixels per second, limited to the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    float pagePosition = getScrollX() / (float) getWidth();
                    int target;
                    // A fling moves to the page the finger pushes toward: at page position 2.3,
                    // velocity -1500 gives 3 and +1500 gives 2. Otherwise the nearest page wins:
                    // 2.3 gives 2, 2.6 gives 3.
                    if (Math.abs(ev.getX() - mDragStartX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
                        target = (int) Math.floor(pagePosition) + (velocity > 0 ? 0 : 1);
                    } else {
                        target = Math.round(pagePosition);
                    }
                    // Subclass hooks get the release before the settle starts;
                    // setCurrentItemInternal then clamps the target into the bounds.
                    onDragEnd();
                    setCurrentItemInternal(target, true, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    onDragEnd();
                    // A cancelled drag settles back onto the page it started from.
                    setCurrentItemInternal(mCurItem, true, 0);
                }
                endDrag();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }
}
