package cn.smssdk.gui.layout;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Turns sizes from the pages' 540 x 960 design into screen pixels.
 */
public class SizeHelper {

    private static final float DESIGN_WIDTH = 540f;
    private static final float DESIGN_HEIGHT = 960f;

    private static float sWidthScale = 1f;
    private static float sScale = 1f;

    public static void prepare(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        sWidthScale = width / DESIGN_WIDTH;
        // Square things keep their shape on screens of another aspect.
        sScale = Math.min(sWidthScale, height / DESIGN_HEIGHT);
    }

    public static int fromPx(int px) {
        return (int) (px * sScale + 0.5f);
    }

    public static int fromPxWidth(int px) {
        return (int) (px * sWidthScale + 0.5f);
    }
}
