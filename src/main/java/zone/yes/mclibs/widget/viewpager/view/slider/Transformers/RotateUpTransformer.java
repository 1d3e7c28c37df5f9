/*
 * Rotates a page about its top-centre point by -15 degrees per page of offset, with horizontal
 * translation reset to 0.
 */
package zone.yes.mclibs.widget.viewpager.view.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View page, float position) {
        final float width = page.getWidth();
        // Example: position 1 gives -15 degrees, position -2 gives 30.
        final float rotation = ROT_MOD * position;

        ViewHelper.setPivotX(page, width * 0.5f);
        ViewHelper.setPivotY(page, 0.0f);
        ViewHelper.setTranslationX(page, 0.0f);
        ViewHelper.setRotation(page,rotation);
    }

    /**
     * Overrides the base class flag with true.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
