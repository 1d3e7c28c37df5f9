package zone.yes.mclibs.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView with full-width header and footer rows: the served in.srain.cube grid under the
 * app's name.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
