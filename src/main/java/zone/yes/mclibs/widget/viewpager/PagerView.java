package zone.yes.mclibs.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager whose swiping can be switched off (pages then move only by code) and whose page
 * transformer is told the adapter index of each page.
 */
public class PagerView extends ViewPager {

    private static final String TAG = PagerView.class.getName();

    protected boolean mScrolled = true;

    public PagerView(Context context) {
        super(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: the user can no longer swipe between pages. */
    public void setScrolled(boolean scrolled) {
        mScrolled = scrolled;
    }

    public void setTransformPage(final LoopTransformer transformer) {
        setPageTransformer(false, transformer == null ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is the page's offset from the scroll position in page widths, so
                // scroll position plus offset is the page's index.
                int width = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
                int index = width > 0 ? Math.round(getScrollX() / (float) width + position) : getCurrentItem();
                transformer.transformPage(index, page, position);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrolled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrolled && super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mScrolled && super.canScrollHorizontally(direction);
    }

    public interface LoopTransformer {
        /**
         * @param position       adapter index of page
         * @param positionOffset offset of page from the shown position, in page widths
         */
        void transformPage(int position, View page, float positionOffset);
    }
}
