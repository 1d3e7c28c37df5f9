/*
 * Gives the ultra-ptr classic frame a class of the app's own for use in layouts; each constructor
 * passes straight to the parent, and no behavior is added.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The app's pull-to-refresh frame: ultra-ptr's classic frame with its default header.
 */
public class PtrClassicYesFrameLayout extends PtrClassicFrameLayout {

    public PtrClassicYesFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicYesFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicYesFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
