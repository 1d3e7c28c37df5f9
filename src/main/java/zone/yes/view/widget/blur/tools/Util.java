package zone.yes.view.widget.blur.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Util {

    /**
     * Draws the view as it shows now into a new bitmap of its size; null before it is laid out.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
