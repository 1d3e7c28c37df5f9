package zone.yes.mclibs.constant;

import android.content.Context;
import android.view.View;

/**
 * Screen sizes in px, and the tag check that lets list rows skip rebinding unchanged views.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int getWidthMin(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightMin(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the view's tag is not the given key, i.e. the view still shows other data; the
     * caller then binds it and sets the key as its tag.
     */
    public static boolean shouldRedraw(View view, String key) {
        return key == null || !key.equals(view.getTag());
    }
}
