/*
 * Builds the hover effect from a snapshot of this layout. getBlurBitmap draws the layout into a
 * bitmap, shrinks it by BLUR_SCALE and blurs it; showHover adds that picture and then the hover
 * view as full-size children on top and fades both in while the picture scales to the zoom ratio.
 * dismissHover fades both out, scales back to 1 and removes the two views only when the fade ends.
 * mHoverShown flips at the start of each fade, so a toggleHover during a fade turns it around. The
 * setters take effect on the next show.
 */
package zone.yes.view.widget.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zone.yes.view.widget.blur.tools.Blur;
import zone.yes.view.widget.blur.tools.Util;

/**
 * A layout that can lay a hover view over a blurred (and optionally zoomed) picture of its own
 * content. toggleHover fades the two in or out, telling the listeners when a fade starts and ends.
 */
public class BlurLayout extends RelativeLayout {

    public interface AppearListener {
        void onStart();

        void onEnd();
    }

    public interface DisappearListener {
        void onStart();

        void onEnd();
    }

    /**
     * The content is blurred at a quarter of its size, with this radius in that size's pixels.
     */
    private static final int BLUR_SCALE = 4;
    private static final int BLUR_RADIUS = 6;

    private View mHoverView;
    private ImageView mBlurImage;
    /**
     * True from the start of showHover until the start of dismissHover, not when a fade finishes;
     * while it is true mBlurImage is non-null, because showHover creates it first.
     */
    private boolean mHoverShown = false;
    private boolean mZoomBackground = false;
    /**
     * Used only when mZoomBackground is set; 1.2, for example, grows the blurred picture to 120%
     * during the fade-in.
     */
    private float mZoomRatio = 1.0f;
    /**
     * Milliseconds for every fade, in and out.
     */
    private long mBlurDuration = 300;
    private final List<AppearListener> mAppearListeners = new ArrayList<AppearListener>();
    private final List<DisappearListener> mDisappearListeners = new ArrayList<DisappearListener>();

    public BlurLayout(Context context) {
        super(context);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHoverView(View hoverView) {
        mHoverView = hoverView;
    }

    public void setBlurZoomRatio(float zoomRatio) {
        mZoomRatio = zoomRatio;
    }

    public void enableZoomBackground(boolean enable) {
        mZoomBackground = enable;
    }

    public void setBlurDuration(long duration) {
        mBlurDuration = duration;
    }

    public void addAppearListener(AppearListener listener) {
        mAppearListeners.add(listener);
    }

    public void addDisappearListener(DisappearListener listener) {
        mDisappearListeners.add(listener);
    }

    public void toggleHover() {
        if (mHoverShown) {
            dismissHover();
        } else {
            showHover();
        }
    }

    /**
     * Blurs the content again, e.g. after its picture changed, when the hover is showing.
     */
    public void resetBlurImageView() {
        if (mHoverShown && mBlurImage != null) {
            // Hidden views are not drawn into the snapshot, so the new picture holds only the
            // content, not the old blur or the hover.
            mBlurImage.setVisibility(View.INVISIBLE);
            if (mHoverView != null) {
                mHoverView.setVisibility(View.INVISIBLE);
            }
            mBlurImage.setImageBitmap(getBlurBitmap());
            mBlurImage.setVisibility(View.VISIBLE);
            if (mHoverView != null) {
                mHoverView.setVisibility(View.VISIBLE);
            }
        }
    }

    private Bitmap getBlurBitmap() {
        Bitmap content = Util.getViewBitmap(this);
        if (content == null) {
            return null;
        }
        // For a 1080x1920 layout this gives 270x480, stretched back by FIT_XY, so the radius of 6
        // spreads about 24 screen pixels. Math.max keeps each side at least 1: a side of 3 px
        // gives 3/4 = 0, raised to 1.
        Bitmap small = Bitmap.createScaledBitmap(content, Math.max(1, content.getWidth() / BLUR_SCALE),
                Math.max(1, content.getHeight() / BLUR_SCALE), true);
        return Blur.apply(getContext(), small, BLUR_RADIUS);
    }

    private void showHover() {
        mHoverShown = true;
        // Listeners are called on a copy, so one that adds a listener from its callback does not
        // break the loop.
        for (AppearListener listener : new ArrayList<AppearListener>(mAppearListeners)) {
            listener.onStart();
        }
        if (mBlurImage == null) {
            mBlurImage = new ImageView(getContext());
            mBlurImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // A fade-out still running leaves the two views attached.
        removeView(mBlurImage);
        if (mHoverView != null) {
            removeView(mHoverView);
        }
        // Taken only after both views are removed, so the new blur is of the content alone and not
        // of the previous overlay.
        mBlurImage.setImageBitmap(getBlurBitmap());
        addView(mBlurImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mHoverView != null) {
            addView(mHoverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Reset to 0 first, so the fade always starts transparent even if a fade-out had left
            // it partway.
            mHoverView.setAlpha(0f);
            mHoverView.animate().alpha(1f).setDuration(mBlurDuration);
        }
        // The zoom is applied to the blurred picture only; the hover view keeps its size.
        float zoom = mZoomBackground ? mZoomRatio : 1.0f;
        mBlurImage.setAlpha(0f);
        mBlurImage.animate().alpha(1f).scaleX(zoom).scaleY(zoom).setDuration(mBlurDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared so this listener does not fire again for a later animation run
                        // through the same view's animator.
                        mBlurImage.animate().setListener(null);
                        for (AppearListener listener : new ArrayList<AppearListener>(mAppearListeners)) {
                            listener.onEnd();
                        }
                    }
                });
    }

    private void dismissHover() {
        mHoverShown = false;
        for (DisappearListener listener : new ArrayList<DisappearListener>(mDisappearListeners)) {
            listener.onStart();
        }
        // Has no null check on mBlurImage, which relies on dismissHover running only after a
        // showHover.
        if (mHoverView != null) {
            mHoverView.animate().alpha(0f).setDuration(mBlurDuration);
        }
        // Scales back to 1, so the next showHover starts from the unzoomed size.
        mBlurImage.animate().alpha(0f).scaleX(1f).scaleY(1f).setDuration(mBlurDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBlurImage.animate().setListener(null);
                        // Removal waits for the fade to end, which is why showHover removes both
                        // views first when it interrupts a fade-out.
                        removeView(mBlurImage);
                        if (mHoverView != null) {
                            removeView(mHoverView);
                        }
                        for (DisappearListener listener : new ArrayList<DisappearListener>(mDisappearListeners)) {
                            listener.onEnd();
                        }
                    }
                });
    }
}
