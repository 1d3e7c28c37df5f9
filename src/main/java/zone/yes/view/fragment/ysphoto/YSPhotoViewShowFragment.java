/*
 * Shows one picture of an item with its caption in a zoomable PhotoView, and turns a downward drag
 * on the unzoomed photo into a scroll-down event posted on the EventCenter. setItem may be called
 * before the view exists: it then only stores pic and picSize, and onCreateView replays them 200
 * ms after building the view. Each load clears the cache entries for the key pic.u + picSize,
 * shows a progress ring while downloading, and fades the caption in or out depending on whether
 * pic.d has text. Touch events reach the gesture detector only through onFragmentTouchEvent.
 */
package zone.yes.view.fragment.ysphoto;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.progress.CircleProgressView;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysphoto.PhotoEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

@TargetApi(14)
public class YSPhotoViewShowFragment extends YSAbstractMainFragment {

    public static final String TAG = YSPhotoViewShowFragment.class.getName();

    private PhotoView photoView;
    private CircleProgressView progressView;
    private TextView txtIntro;

    /**
     * Kept so that an item set before onCreateView can be loaded once the views exist.
     */
    private YSItemEntity.Pic pic;
    /**
     * Appended to pic.u to form both the url that is loaded and the cache key that is cleared.
     */
    private String picSize;

    /**
     * Created in initView and fed only from onFragmentTouchEvent.
     */
    private GestureDetector gestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_photo_view_show, container, false);
            initView(contentView);
            // pic is set here only if setItem ran earlier; the load is posted to photoView and
            // delayed 200 ms rather than started straight away.
            if (pic != null) {
                photoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setItem(pic, picSize);
                    }
                }, 200);
            }
        }

        return contentView;
    }

    private void initView(View view) {
        gestureDetector = new GestureDetector(mContext, new PhotoTouchGesture());
        photoView = (PhotoView) view.findViewById(R.id.photo_view_show_img);
        progressView = (CircleProgressView) view.findViewById(R.id.photo_view_show_load);
        txtIntro = (TextView) view.findViewById(R.id.photo_view_show_intro);
    }

    /**
     * Once the views exist pic must not be null, since pic.u is read straight away; before that
     * the call only stores its arguments.
     */
    public void setItem(YSItemEntity.Pic pic, String picSize) {
        if (photoView != null && progressView != null) {
            // Checked before the entries below are removed, so isLocalExist records whether a disk
            // copy existed before this reload.
            File file = ImageLoader.getInstance().getDiskCache().get(pic.u + picSize);
            final boolean isLocalExist;
            if (file != null) {
                isLocalExist = file.exists();
            } else {
                isLocalExist = false;
            }

            // Removing both entries makes displayImage load the image from the url again instead
            // of reusing a cached copy.
            DiskCacheUtils.removeFromCache(pic.u + picSize, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(pic.u + picSize, ImageLoader.getInstance().getMemoryCache());

            ImageLoader.getInstance().displayImage(pic.u + picSize, new ImageLoaderViewAware(photoView), null, new YSImageLoadingListener(100) {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // The ring is shown only when isImageCache() is false and there was no earlier
                    // disk copy; meanwhile the photo fades out after a 100 ms delay over 200 ms.
                    if (!isImageCache() && !isLocalExist) {
                        progressView.setCurrentProgress(0);
                        progressView.setVisibility(View.VISIBLE);
                        photoView.animate().alpha(0).setDuration(200L).setStartDelay(100L);

                        // When the ring finishes its own animation it hides itself and fades the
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
                    // Runs whether or not the ring was shown, so a successful load always ends
                    // with the photo visible.
                    progressView.setVisibility(View.GONE);
                    photoView.animate().alpha(1).setDuration(200L).setStartDelay(100L);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // The double arithmetic avoids integer division; for example current 300 and
                    // total 1200 give 0.25 * 100 = 25.
                    int progress = (int) (current * 1.0 / total * 100);

                    if (progressView.getVisibility() == View.VISIBLE) {
                        progressView.setAnimCurrentProgress(progress);
                    }

                    YSLog.i(TAG, TAG + "....." + progress);
                }
            });
            // A non-empty description is written to the caption and faded in; otherwise the
            // caption keeps its previous text but fades to transparent.
            if (!TextUtils.isEmpty(pic.d)) {
                txtIntro.setText(pic.d);
                txtIntro.animate().alpha(1).setDuration(100L).setStartDelay(0L);
            } else {
                txtIntro.animate().alpha(0).setDuration(100L).setStartDelay(0L);
            }
        }
        // Stored even when the views are missing, which is what lets onCreateView replay the call
        // later.
        this.pic = pic;
        this.picSize = picSize;
    }

    @Override
    public void onFragmentTouchEvent(MotionEvent event) {
        super.onFragmentTouchEvent(event);
        // Gestures are read only at a scale of exactly 1, so drags on a zoomed photo pan it
        // instead of posting scroll events.
        if (gestureDetector != null && photoView != null && photoView.getScale() == 1) {
            gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Only onScroll acts; the other callbacks return fixed values.
     */
    public class PhotoTouchGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e2 minus e1 is the total downward travel since the finger went down, while distanceY
            // is the change since the previous scroll callback; for example a drag from y 100 to y
            // 260 whose last step was 70 px passes both tests (160 > 120, 70 > 60). The message
            // can be posted on every scroll step that passes.
            if (e2.getY() - e1.getY() > 120 && Math.abs(distanceY) > 60) {
                PhotoEventMessage.PhotoScrollDownMessage message = new PhotoEventMessage.PhotoScrollDownMessage(true);
                EventCenter.getInstance().post(message);
                return true;
            }
            // Shorter or slower drags post nothing.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored; only onScroll posts the scroll-down message.
            return false;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
