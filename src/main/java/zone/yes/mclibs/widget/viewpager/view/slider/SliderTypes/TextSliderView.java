package zone.yes.mclibs.widget.viewpager.view.slider.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zone.yes.mclibs.R;

/**
 * Slide of an image with a line of text over its bottom. Subclasses fill target and description
 * after super.getView().
 */
public class TextSliderView extends BaseSliderView {

    protected ImageView target;
    protected TextView description;

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_slider_type_text, null);
        target = (ImageView) v.findViewById(R.id.view_slider_image);
        description = (TextView) v.findViewById(R.id.view_slider_description);
        return v;
    }
}
