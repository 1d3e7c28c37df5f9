package zone.yes.mclibs.widget.imageview.imageload;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The ImageView wrapper the app hands to ImageLoader.displayImage.
 */
public class ImageLoaderViewAware extends ImageViewAware {

    public ImageLoaderViewAware(ImageView imageView) {
        super(imageView);
    }
}
