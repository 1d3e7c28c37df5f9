/*
 * Spins a page about its vertical centre line, 180 degrees per page of offset.
 */
package zone.yes.mclibs.widget.viewpager.view.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float rotation = 180 * position;

        // Hidden past 90 degrees, beyond half a page of offset, so the mirrored back face never
        // shows.
        ViewHelper.setAlpha(view, (rotation > 90.0f || rotation < -90.0f) ? 0.0f : 1.0f);

        ViewHelper.setPivotY(view,view.getHeight()*0.5f);
        ViewHelper.setPivotX(view,view.getWidth()*0.5f);
        ViewHelper.setRotationY(view,rotation);
    }
}
