/*
 * Leaves left-hand pages untranslated and pulls right-hand pages back by width times offset, so
 * they stack under the current page.
 */
package zone.yes.mclibs.widget.viewpager.view.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);

    }
}
