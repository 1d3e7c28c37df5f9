package zone.yes.mclibs.constant;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px by the display density that init() takes from the running activity.
 */
public final class DisplayUtil {

    private static float sDensity = Resources.getSystem().getDisplayMetrics().density;

    private DisplayUtil() {
    }

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        return Math.round(dp * sDensity);
    }
}
