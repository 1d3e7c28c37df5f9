// Stand-in for the IM SDK (no registry serves it): an image view that loads a picture uri, written from the app's call sites.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sea_monster.resource.Resource;

/** Loads through the app's universal-image-loader, which reads file:// and content:// uris. */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(Resource resource) {
        if (resource == null || resource.getUri() == null)
            setImageDrawable(null);
        else
            ImageLoader.getInstance().displayImage(resource.getUri().toString(), this);
    }
}
