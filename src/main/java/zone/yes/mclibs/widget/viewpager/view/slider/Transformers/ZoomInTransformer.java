/*
 * Scales a page about its centre according to its offset and hides it beyond one page away.
 */
package zone.yes.mclibs.widget.viewpager.view.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ZoomInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        // Example: positions -0.5 and 0.5 both give 0.5, and 2 gives 1 again.
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);

        ViewHelper.setScaleX(view,scale);
        ViewHelper.setScaleY(view, scale);
        ViewHelper.setPivotX(view,view.getWidth() * 0.5f);
        ViewHelper.setPivotY(view,view.getHeight() * 0.5f);
        // Within [-1, 1] alpha works out to 2 minus scale.
        ViewHelper.setAlpha(view, position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
