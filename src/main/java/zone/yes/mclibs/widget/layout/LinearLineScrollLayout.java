/*
 * Scrolls its own content between 0 and the top view's height minus the navigation bar, with the
 * clamp done in scrollTo, so the indicator and pager slide up as the top view leaves.
 * onInterceptTouchEvent decides for each vertical drag whether the layout or its children get the
 * gesture. It does this through shouldScrollSelf, which finds the current page's inner list by id.
 * onTouchEvent then drags with scrollBy and flings with an OverScroller driven from computeScroll.
 * onMeasure sizes the pager so that, once the top view is scrolled off, it fills the space left by
 * the indicator, navigation bar and tab bar.
 */
package zone.yes.mclibs.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import zone.yes.mclibs.R;

/**
 * A vertical layout of a top view, a tab indicator and a pager (ids id_scrolllayout_topview,
 * _indicator, _viewpager). Dragging up scrolls the top view away until the indicator sits under a
 * navigationHeight bar; then the current page's inner list (chosen by setCurrentItemPage) takes
 * the touches, and pulling that list down past its top brings the top view back.
 */
public class LinearLineScrollLayout extends LinearLayout {

    /**
     * Receives the scroll position together with its maximum, so a caller can work out a fraction
     * such as 240 of 480 = 0.5.
     */
    public interface ScrollChangeListener {
        void onLayoutScroll(float currentScrollY, float topViewHeight);
    }

    private View mTopView;
    private View mIndicator;
    private View mViewPager;
    private int mNavigationHeight;
    private int mTabViewHeight;
    /**
     * Maximum scroll, recomputed on each measure; 0 when there is no top view.
     */
    private int mTopViewHeight;
    /**
     * Id of the list to look for inside the pager; it starts as the gallery list's id.
     */
    private int mInnerId = R.id.id_scrolllayout_innerscrollview;
    private ScrollChangeListener mScrollChangeListener;

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    /**
     * Shared by interception and onTouchEvent: set when a drag takes over, so the following moves
     * scroll at once without a second slop check.
     */
    private boolean mDragging;
    /**
     * Scratch rect that getGlobalVisibleRect fills, reused on each search.
     */
    private final Rect mRect = new Rect();

    public LinearLineScrollLayout(Context context) {
        this(context, null);
    }

    public LinearLineScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLineScrollLayout);
        // Defaults to 0, which lets the top view scroll fully away.
        mNavigationHeight = a.getDimensionPixelSize(R.styleable.LinearLineScrollLayout_navigationHeight, 0);
        a.recycle();
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation; a missing view stays null, which the measure and search
        // code allows for.
        mTopView = findViewById(R.id.id_scrolllayout_topview);
        mIndicator = findViewById(R.id.id_scrolllayout_indicator);
        mViewPager = findViewById(R.id.id_scrolllayout_viewpager);
    }

    /** 1: gallery list, 2: timeline list, 3: nine-grid list of the current page. */
    public void setCurrentItemPage(int page) {
        // Any value other than 2 or 3 selects the gallery list.
        if (page == 2) {
            mInnerId = R.id.id_scrolllayout_innerlineview;
        } else if (page == 3) {
            mInnerId = R.id.id_scrolllayout_innergridview;
        } else {
            mInnerId = R.id.id_scrolllayout_innerscrollview;
        }
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    /** Height of the bottom tab bar that also covers this layout. */
    public void setTabViewHeight(int height) {
        mTabViewHeight = height;
        // Re-measures so the pager height takes the new tab bar height into account.
        requestLayout();
    }

    /** How far the layout scrolls: the top view less the navigation bar. */
    public int getTopViewHeight() {
        return mTopViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 600px top view under a 120px navigation bar gives a scroll range of 480.
        mTopViewHeight = mTopView != null ? Math.max(0, mTopView.getMeasuredHeight() - mNavigationHeight) : 0;
        if (mViewPager == null) {
            return;
        }
        int indicatorHeight = mIndicator != null ? mIndicator.getMeasuredHeight() : 0;
        // Example: 1800px high with a 100px indicator, 120px navigation bar and 150px tab bar
        // gives a 1430px pager. Scrolled by 480, the indicator then sits at 120, right under the
        // bar.
        int pagerHeight = getMeasuredHeight() - indicatorHeight - mNavigationHeight - mTabViewHeight;
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        // LinearLayout has already measured with the old height, so a change needs a second pass.
        // A height of 0 or less, such as before a real size is known, leaves the params alone.
        if (pagerHeight > 0 && params.height != pagerHeight) {
            params.height = pagerHeight;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and the fling both end up here, so this clamp keeps every scroll within 0 to
        // the top view range.
        y = Math.max(0, Math.min(y, mTopViewHeight));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        // The listener is told after every call while there is a range, even when the clamped
        // position did not move.
        if (mScrollChangeListener != null && mTopViewHeight > 0) {
            mScrollChangeListener.onLayoutScroll(getScrollY(), mTopViewHeight);
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing. Each step moves to the scroller's position and posts another frame
        // until the fling ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy is the finger moving down, a pull; a negative dy is a push up.
                float dy = y - mLastY;
                // Once this returns true the children get a cancel and later moves come to
                // onTouchEvent. mLastY is reset so the first scroll measures from this point.
                if (Math.abs(dy) > mTouchSlop && shouldScrollSelf(dy)) {
                    mDragging = true;
                    mLastY = y;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A push up goes to the top view while it shows. A pull down goes to it once it is partly
     * hidden and the inner list is at its top; with the top view fully shown the children keep it.
     */
    private boolean shouldScrollSelf(float dy) {
        // A push goes to the layout until the top view is fully scrolled off.
        if (dy < 0) {
            return getScrollY() < mTopViewHeight;
        }
        // Nothing is left to pull when the top view is already fully shown.
        if (getScrollY() == 0) {
            return false;
        }
        if (getScrollY() < mTopViewHeight) {
            return true;
        }
        // With the top view scrolled off, a pull comes back to the layout only once the inner list
        // cannot scroll further up, or when no list was found.
        View inner = findInnerView(mViewPager);
        return inner == null || !inner.canScrollVertically(-1);
    }

    private View findInnerView(View view) {
        // isShown drops views hidden by visibility. getGlobalVisibleRect below rejects a matching
        // list whose page is off screen, so the id match lands on the page being shown.
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view.getId() == mInnerId && view.getGlobalVisibleRect(mRect)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first search; the first visible match wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findInnerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created on demand here and released on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling stops it where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastY = y;
                // Returning true on down makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // A gesture that no child consumed arrives here without passing interception, so
                // the slop is checked here instead.
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The sign is flipped so that a finger moving up raises scrollY and pushes the
                    // content up.
                    scrollBy(0, (int) -dy);
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Measured in pixels per second and capped at the system maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinFlingVelocity) {
                    // The velocity is negated because an upward swipe has negative y velocity but
                    // must increase scrollY. The fling is bounded to the scroll range, and
                    // invalidate starts the computeScroll loop.
                    mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
                    invalidate();
                }
                recycleVelocityTracker();
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
