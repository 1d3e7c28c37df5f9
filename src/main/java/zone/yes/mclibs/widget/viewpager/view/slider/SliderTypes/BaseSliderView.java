package zone.yes.mclibs.widget.viewpager.view.slider.SliderTypes;

import android.content.Context;
import android.view.View;

/**
 * When you want to make your item of the slider, you can extend this class.
 */
public abstract class BaseSliderView {
    protected Context mContext;

    public Context getContext(){ return mContext;};

    protected BaseSliderView(Context context){
        mContext = context;
    }

    public abstract View getView();
}
