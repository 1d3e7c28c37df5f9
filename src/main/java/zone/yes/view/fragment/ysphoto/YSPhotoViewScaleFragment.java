/*
 * Shows one image, given by the "imgUrl" argument, full screen in a zoomable PhotoView on a black
 * background, and closes with the next_bottom_out animation on a tap or the back key. onCreateView
 * builds the view once, wires the tap, then reads the argument and starts the load. setItem
 * removes the url from both image caches before displaying it, and a circular progress view shows
 * download progress while the photo is faded out.
 */
package zone.yes.view.fragment.ysphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.progress.CircleProgressView;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSPhotoViewScaleFragment extends YSAbstractMainFragment {

    /**
     * Serves as both the log tag and the value returned by getFragmentTag.
     */
    public static final String TAG = YSPhotoViewScaleFragment.class.getName();

    private PhotoView photoView;
    private CircleProgressView progressView;

    /**
     * Read from the "imgUrl" argument; while it is null or empty, setItem loads nothing.
     */
    private String imgUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When contentView is already set it is returned as is, so inflating, wiring the tap and
        // starting the load happen only on the first call.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_photo_view_show, container, false);
            initView(contentView);
            initViewDate();
            initData();
        }

        return contentView;
    }

    private void initView(View view) {
        progressView = (CircleProgressView) view.findViewById(R.id.photo_view_show_load);
        photoView = (PhotoView) view.findViewById(R.id.photo_view_show_img);
        // The shared layout has a caption view; this fragment shows only the picture, so the
        // caption is removed from layout.
        view.findViewById(R.id.photo_view_show_intro).setVisibility(View.GONE);
        view.setBackgroundResource(R.color.ys_black);
    }

    private void initViewDate() {
        // A tap anywhere on the photo closes the fragment with the same exit animation the back
        // key uses.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                onBack(R.anim.next_bottom_out);
            }
        });
    }

    /**
     * Must run after initView, because setItem does nothing unless photoView and progressView are
     * already set; without arguments nothing is loaded.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            imgUrl = bundle.getString("imgUrl");
            setItem();
        }
    }

    private void setItem() {
        if (photoView != null && progressView != null && !TextUtils.isEmpty(imgUrl)) {

            // Checked before the cache entries below are removed, so isLocalExist records whether
            // a disk copy existed before this reload.
            File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);

            final boolean isLocalExist = file != null ? file.exists() : false;

            // With both entries gone, displayImage cannot take the image from a cache and has to
            // load it from the url again.
            DiskCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().getMemoryCache());

            ImageLoader.getInstance().displayImage(imgUrl, new ImageLoaderViewAware(photoView), null, new YSImageLoadingListener(100) {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // The ring appears only when isImageCache() is false and no disk copy existed
                    // before the removal, so a previously stored image shows without the ring.
                    if (!isImageCache() && !isLocalExist) {
                        progressView.setCurrentProgress(0);
                        progressView.setVisibility(View.VISIBLE);
                        photoView.animate().alpha(0).setDuration(200L).setStartDelay(100L);

                        // Once the ring finishes its own animation it hides itself and fades the
                        // photo back in.
                        progressView.setOnLoadingFinishedListener(new CircleProgressView.OnLoadingFinishedListener() {
                            @Override
                            public void onLoadingFinished() {
                                progressView.setVisibility(View.GONE);
                                photoView.animate().alpha(1).setDuration(200L).setStartDelay(100L);
                            }
                        });
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Runs whether or not the ring was shown, so the photo always ends visible
                    // after a successful load.
                    progressView.setVisibility(View.GONE);
                    photoView.animate().alpha(1).setDuration(200L).setStartDelay(100L);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Multiplying by 1.0 avoids integer division; for example current 512 and
                    // total 2048 give 0.25 * 100 = 25.
                    int progress = (int) (current * 1.0 / total * 100);

                    // Only animates the ring when onLoadingStarted chose to show it.
                    if (progressView.getVisibility() == View.VISIBLE) {
                        progressView.setAnimCurrentProgress(progress);
                    }

                    YSLog.i(TAG, TAG + "....." + progress);
                }
            });
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts, and nothing happens while the inherited
        // keyBack flag is set.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (!keyBack) {
                onBack(R.anim.next_bottom_out);
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
