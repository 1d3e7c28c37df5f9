package zone.yes.mclibs.widget.viewpager.view.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import zone.yes.mclibs.widget.viewpager.PagerView;

/**
 * PagerView that goes round: swiping on past the last page comes back to the first, and back
 * past the first goes to the last.
 */
public class CirclePagerView extends PagerView {

    private int mTouchSlop;
    private float mDownX;
    private int mDownItem;

    public CirclePagerView(Context context) {
        this(context, null);
    }

    public CirclePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownItem = getCurrentItem();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mScrolled && getAdapter() != null) {
            int last = getAdapter().getCount() - 1;
            float dx = ev.getX() - mDownX;
            // Only a swipe that could not move the pager wraps.
            if (last > 0 && getCurrentItem() == mDownItem) {
                if (dx < -mTouchSlop && mDownItem == last) {
                    setCurrentItem(0);
                } else if (dx > mTouchSlop && mDownItem == 0) {
                    setCurrentItem(last);
                }
            }
        }
        return handled;
    }
}
