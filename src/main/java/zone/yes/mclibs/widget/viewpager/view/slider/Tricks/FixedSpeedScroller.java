package zone.yes.mclibs.widget.viewpager.view.slider.Tricks;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all last the same time, whatever duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration;

    /**
     * @param interpolator null for the default one
     * @param duration     of every scroll, in ms
     */
    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
