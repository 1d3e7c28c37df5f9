/*
 * Overrides fling so a swipe moves by a fixed distance worked out from the item widths, not from
 * the swipe speed. A fling falls back to the normal one when no limit is set or the first child is
 * not a non-empty ViewGroup.
 */
package zone.yes.mclibs.widget.scrollview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import zone.yes.mclibs.R;

/**
 * A horizontal strip whose fling moves at most limitItem items at a time (0: no limit).
 */
public class HorizontalLimitScrollView extends HorizontalScrollView {
    private int mLimitItem;

    public HorizontalLimitScrollView(Context context) {
        super(context);
    }

    public HorizontalLimitScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalLimitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalLimitScrollView);
        // Read once from XML. The constructor taking only a Context leaves it at 0, which keeps
        // normal flings.
        mLimitItem = a.getInt(R.styleable.HorizontalLimitScrollView_limitItem, 0);
        a.recycle();
    }

    @Override
    public void fling(int velocityX) {
        if (mLimitItem <= 0 || getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            super.fling(velocityX);
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        int items = strip.getChildCount();
        if (items == 0) {
            super.fling(velocityX);
            return;
        }
        // Assumes items of equal width: a 1000 px strip with 4 items and limit 2 gives 1000 / 4 *
        // 2 = 500 px. The integer division runs first and truncates.
        int limit = strip.getWidth() / items * mLimitItem;
        // Only the sign of the velocity counts: a positive velocity moves forward by the limit,
        // and a negative one moves back.
        int target = getScrollX() + (velocityX > 0 ? limit : -limit);
        smoothScrollTo(target, 0);
    }
}
