/*
 * Builds a LoopBouncePagerView 480 px wide, opened on item 2 of 4, and checks that its positions
 * are relative to that item. setCurrentItem holds them to -2..1, scrollX is position times width,
 * and the adapter is asked only for pages in that range. A swipe moves one page but not past the
 * last item, and a FixedSpeedScroller swapped into the pager sets the animation's length.
 */
package zone.yes.mclibs.widget.viewpager.view.loop;

import android.app.Application;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zone.yes.mclibs.widget.viewpager.view.slider.Tricks.FixedSpeedScroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The detail and photo pagers: positions relative to the opened item, held within the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopBouncePagerViewTest {

    private static final int WIDTH = 480;

    private LoopBouncePagerView mPager;
    /**
     * Every position the adapter was asked to build, checked afterwards against the allowed range.
     */
    private final List<Integer> mInstantiated = new ArrayList<>();
    /**
     * Each position reported to onPageSelected, in order.
     */
    private final List<Integer> mSelected = new ArrayList<>();

    @Before
    public void setUp() {
        mPager = new LoopBouncePagerView(RuntimeEnvironment.getApplication());
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                mInstantiated.add(position);
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // opened on item 2 of 4: positions -2 .. 1
        mPager.cellPosition = 2;
        // Item 2 of 4 leaves two items before it and one after, which gives the lowest position -2
        // and the highest 1.
        mPager.totalPager = 4;
        mPager.setOnPageChangeListener(new LoopPagerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mSelected.add(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Measure and layout give the pager its 480 px width; scroll offsets below are multiples
        // of it.
        mPager.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mPager.layout(0, 0, WIDTH, 800);
    }

    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // One gesture: a down at fromX, ten moves in equal steps 10 ms apart (30 px each for 400
        // to 100), then an up at 110 ms.
        mPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @Test
    public void negativePositionsAreHeldWithinTheList() {
        assertEquals(0, mPager.getCurrentItem());
        assertEquals(0, mPager.getScrollX());

        // -5 is below the lowest position, so the pager stops at -2 and scrolls to -2 * 480 =
        // -960.
        mPager.setCurrentItem(-5, false);
        assertEquals(-2, mPager.getCurrentItem());
        assertEquals(-2 * WIDTH, mPager.getScrollX());

        mPager.setCurrentItem(9, false);
        assertEquals(1, mPager.getCurrentItem());
        // Exactly two selections: each clamped jump reports its held position once.
        assertEquals(Arrays.asList(-2, 1), mSelected);
        for (int position : mInstantiated) {
            assertTrue("asked for page " + position, position >= -2 && position <= 1);
        }
        // the pages kept are the current one and its neighbour inside the list
        assertEquals(2, mPager.getChildCount());
    }

    @Test
    public void swipeMovesOnePageButNotPastTheLastItem() {
        swipe(400, 100);
        // Dragging 300 px to the left moves from position 0 to the next one, 1.
        assertEquals(Arrays.asList(1), mSelected);
        assertEquals(1, mPager.getCurrentItem());

        // item 3 is the last one: the drag only pulls the pages aside
        mPager.setCurrentItem(1, false);
        swipe(400, 100);
        // Position 1 is already the highest, so the same swipe leaves the pager there, back at
        // scrollX 480, with no new selection.
        assertEquals(1, mPager.getCurrentItem());
        assertEquals(WIDTH, mPager.getScrollX());
        assertEquals(Arrays.asList(1), mSelected);
    }

    @Test
    public void swappedScrollerSetsTheSpeed() throws Exception {
        // as YSItemDetailWrapFragment does
        Field field = LoopPagerView.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        // Replaces the pager's private mScroller with a FixedSpeedScroller whose duration is 500.
        field.set(mPager, new FixedSpeedScroller(mPager.getContext(), null, 500));

        mPager.setCurrentItem(-1, true);
        Scroller scroller = (Scroller) field.get(mPager);
        assertEquals(500, scroller.getDuration());
        // An animated move from 0 to -1 scrolls one page width to the left, so the final X is
        // -480.
        assertEquals(-WIDTH, scroller.getFinalX());
    }
}
