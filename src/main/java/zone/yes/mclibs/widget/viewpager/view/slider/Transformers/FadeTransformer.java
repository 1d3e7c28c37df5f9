/*
 * Sets a page's alpha from its offset: linear from 1 at the centre down to 0 at one page away, and
 * a fixed 0.6 beyond that.
 */
package zone.yes.mclibs.widget.viewpager.view.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {

        if(position<-1){ //[-Infinity,-1)

            ViewHelper.setAlpha(view,0.6f);

        } else if(position<=0){ //[-1,0]

            // Example: position -0.25 gives alpha 0.75.
            ViewHelper.setAlpha(view,position + 1);

        } else if(position<=1){ //(0,1]

            ViewHelper.setAlpha(view,1-position);

        } else{ //(1,+Infinity]

            ViewHelper.setAlpha(view,0.6f);

        }

        if(position == 0)
            ViewHelper.setAlpha(view, 1);

    }
}
