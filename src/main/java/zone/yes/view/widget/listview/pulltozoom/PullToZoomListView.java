package zone.yes.view.widget.listview.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import zone.yes.view.widget.listview.parallax.ParallaxListView;

/**
 * A ParallaxListView whose first row is a zoom header: pulled down at the top of the list, the
 * header grows (up to twice its size) and springs back on release. The move listener gets the
 * header's visible height over its set height: 1 at rest, above 1 while pulled, below 1 as it
 * scrolls away (never below the fixed height kept under the nav bar).
 */
public class PullToZoomListView extends ParallaxListView {

    public interface OnHeaderClickListener {
        void onClick();
    }

    public interface OnHeaderMoveListener {
        void onMove(float ratio);
    }

    private static final long SPRING_BACK_DURATION = 200;
    private static final float MAX_ZOOM = 2.0f;

    private FrameLayout mHeaderContainer;
    private int mHeaderWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeaderHeight = 0;
    private int mHeaderFixedHeight = 0;
    private float mLastY;
    private ValueAnimator mSpringBack;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnHeaderMoveListener mOnHeaderMoveListener;

    public PullToZoomListView(Context context) {
        super(context);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Added first, so the zoom header stays above any header a caller adds.
        mHeaderContainer = new FrameLayout(context);
        mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(mHeaderWidth, mHeaderHeight));
        mHeaderContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onClick();
                }
            }
        });
        addHeaderView(mHeaderContainer, null, false);
    }

    /**
     * Shows the view as the zoom header, in place of the one before.
     */
    public void setHeaderView(View headerView) {
        mHeaderContainer.removeAllViews();
        mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The header's size at rest, in px.
     */
    public void setHeaderViewSize(int width, int height) {
        mHeaderWidth = width;
        mHeaderHeight = height;
        setContainerHeight(height);
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * The part of the header (px) that stays in view under the nav bar when the list scrolls.
     */
    public void setHeaderFixedHeight(int height) {
        mHeaderFixedHeight = height;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnHeaderMoveListener(OnHeaderMoveListener listener) {
        mOnHeaderMoveListener = listener;
    }

    /**
     * Back to the top with the header at rest.
     */
    public void resetListView() {
        if (mSpringBack != null) {
            mSpringBack.cancel();
        }
        setSelection(0);
        setContainerHeight(mHeaderHeight);
    }

    private void setContainerHeight(int height) {
        mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(mHeaderWidth, height));
        reportHeaderMove(height);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    private void reportHeaderMove(int visible) {
        if (mOnHeaderMoveListener != null && mHeaderHeight > 0) {
            mOnHeaderMoveListener.onMove((float) Math.max(visible, mHeaderFixedHeight) / mHeaderHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportHeaderMove(getFirstVisiblePosition() == 0 && getChildCount() > 0 ? getChildAt(0).getBottom() : 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            if (mSpringBack != null) {
                mSpringBack.cancel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                int height = mHeaderContainer.getHeight();
                if (mHeaderHeight > 0 && isAtTop() && (dy > 0 || height > mHeaderHeight)) {
                    // Half the finger's move, between the rest size and MAX_ZOOM times it.
                    int zoomed = (int) Math.max(mHeaderHeight, Math.min(mHeaderHeight * MAX_ZOOM, height + dy / 2));
                    setContainerHeight(zoomed);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderContainer.getHeight() > mHeaderHeight) {
                    springBack();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void springBack() {
        mSpringBack = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        mSpringBack.setDuration(SPRING_BACK_DURATION);
        mSpringBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContainerHeight((Integer) animation.getAnimatedValue());
            }
        });
        mSpringBack.start();
    }
}
