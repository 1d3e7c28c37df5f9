/*
 * Listens only to the pager's scroll state and pauses or resumes the given ImageLoader from it;
 * page selection and scroll offsets are ignored.
 */
package zone.yes.control.listener.viewpager;

import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import zone.yes.mclibs.widget.viewpager.view.loop.LoopPagerView;

/**
 * The pager form of UIL's PauseOnScrollListener: image loading pauses while the pager is dragged
 * (pauseOnScroll) or settling (pauseOnFling) and resumes when it comes to rest.
 */
public class LoopPagerOnPauseScrollListener implements LoopPagerView.OnPageChangeListener {

    private final ImageLoader mImageLoader;
    private final boolean mPauseOnScroll;
    private final boolean mPauseOnFling;

    public LoopPagerOnPauseScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        mImageLoader = imageLoader;
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle always resumes, whatever the flags, so a pause from dragging or settling lasts only
        // until the pager stops. With pauseOnScroll false and pauseOnFling true, loading goes on
        // while the finger drags and pauses only for the settle after release.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                mImageLoader.resume();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (mPauseOnScroll) {
                    mImageLoader.pause();
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                if (mPauseOnFling) {
                    mImageLoader.pause();
                }
                break;
        }
    }
}
