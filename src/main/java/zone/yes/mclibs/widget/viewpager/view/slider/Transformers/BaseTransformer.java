package zone.yes.mclibs.widget.viewpager.view.slider.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Page transformer of the slider. Each page is first reset (no rotation, scale or alpha change,
 * hidden when a whole page or more away) and, unless the subclass pages normally, held in place
 * over the current page; then the subclass moves it by onTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param position of page from the current one, in page widths: -1 left, 0 shown, 1 right
     */
    protected abstract void onTransform(View page, float position);

    /** true: pages slide by as in a plain pager; false: they stay over the current page. */
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        final float width = page.getWidth();
        ViewHelper.setRotationX(page, 0);
        ViewHelper.setRotationY(page, 0);
        ViewHelper.setRotation(page, 0);
        ViewHelper.setScaleX(page, 1);
        ViewHelper.setScaleY(page, 1);
        ViewHelper.setTranslationY(page, 0);
        ViewHelper.setTranslationX(page, isPagingEnabled() ? 0f : -width * position);
        ViewHelper.setAlpha(page, position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
