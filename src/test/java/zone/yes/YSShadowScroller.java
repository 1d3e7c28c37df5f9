package zone.yes;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadow (robolectric.properties): each step of a running Scroller takes one 16 ms frame of
 * the paused clock, so a view that re-posts itself until its scroll ends (the pull-to-refresh
 * frame) finishes inside Robolectric's idle() instead of spinning at one instant.
 */
@Implements(Scroller.class)
public class YSShadowScroller {

    @RealObject
    private Scroller mRealScroller;

    @Implementation
    protected boolean computeScrollOffset() {
        if (!mRealScroller.isFinished()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        return reflector(ScrollerReflector.class, mRealScroller).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
