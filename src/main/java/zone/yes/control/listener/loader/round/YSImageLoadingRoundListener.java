/*
 * Wraps the loaded bitmap in a circular drawable before the parent listener's completion handling
 * runs.
 */
package zone.yes.control.listener.loader.round;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import zone.yes.control.listener.loader.YSImageLoadingListener;

/**
 * YSImageLoadingListener for avatars: the loaded picture is shown as a circle, with the same
 * placeholder and fade-in.
 */
public class YSImageLoadingRoundListener extends YSImageLoadingListener {

    public YSImageLoadingRoundListener(int imageAnimateTime) {
        super(imageAnimateTime);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap, or a view that is not an ImageView, skips the rounding.
        if (loadedImage != null && view instanceof ImageView) {
            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(view.getResources(), loadedImage);
            round.setCircular(true);
            ((ImageView) view).setImageDrawable(round);
        }
        // The parent runs in every case, after the rounded drawable is set.
        super.onLoadingComplete(imageUri, view, loadedImage);
    }
}
