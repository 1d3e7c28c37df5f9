/*
 * Draws a full-screen near-black overlay that fades away, with a logo near the top and a second
 * image near the bottom. Each fades out once the shrinking radius drops below its own threshold.
 * Sizes come from styled attributes in init, and the first layout derives the positions and
 * thresholds. startFromLocation animates currentRadius down to zero through setCurrentRadius,
 * redrawing each frame. When it ends, the view is marked finished, hidden, and the end listener is
 * called. layout must run before startFromLocation, since the animation starts from SCREENRADIUS,
 * which stays 0 until then.
 */
package zone.yes.view.widget.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;

public class RevealBackgroundView extends View {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    /**
     * Accelerating the shrink makes the fade start slowly and speed up toward the end.
     */
    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator();
    private static final int FILL_TIME = 400;
    /**
     * Its property name "currentRadius" makes the animator call setCurrentRadius on each frame.
     */
    ObjectAnimator revealAnimator;
    private Paint fillPaint;
    private int currentRadius;
    private int startLocationX;
    private int startLocationY;
    private int state = STATE_NOT_STARTED;
    private OnStateChangeListener onStateChangeListener;
    private OnAnimEndListener onAnimEndListener;
    private Drawable yesLogo;
    private Drawable yesZone;

    private int defaultResId = R.drawable.viewpager_tab_background;

    private int yesLogoResId;
    private int yesLogoHeight;
    private int yesLogoWidth;
    private int yesLogoMarginTop;

    private int yesZoneResId;
    private int yesZoneHeight;
    private int yesZoneWidth;
    private int yesZoneMarginBottom;
    private int yesZoneMarginBottomAttr;

    private int yesLogoRadius;
    private int yesZoneRadius;

    /**
     * Set on the first layout to the larger side of the view. The animation runs from this value
     * down to zero.
     */
    private int SCREENRADIUS = 0;

    private int yesLogoPaddingLeft;
    private int yesZonePaddingLeft;

    public RevealBackgroundView(Context context) {
        super(context);
        init(context, null);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // The alpha starts at full but is reset on every frame in onDraw.
        fillPaint.setARGB(255, 15, 15, 15);


        TypedArray a = context.obtainStyledAttributes(attrs, zone.yes.mclibs.R.styleable.RevealBackgroundView);

        // attribute indices: logo res, width, height, margin top, then zone res, width, height, margin bottom
        yesLogoResId = a.getResourceId(0, defaultResId);
        yesLogoWidth = a.getDimensionPixelSize(1, 0);
        yesLogoHeight = a.getDimensionPixelSize(2, 0);
        yesLogoMarginTop = a.getDimensionPixelSize(3, 0);
        yesLogo = getResources().getDrawable(yesLogoResId);

        yesZoneResId = a.getResourceId(4, defaultResId);
        yesZoneWidth = a.getDimensionPixelSize(5, 0);
        yesZoneHeight = a.getDimensionPixelSize(6, 0);
        yesZoneMarginBottomAttr = a.getDimensionPixelSize(7, 0);
        // The attribute value is kept apart because onLayout overwrites yesZoneMarginBottom with a
        // y position computed from it.
        yesZoneMarginBottom = yesZoneMarginBottomAttr;
        yesZone = getResources().getDrawable(yesZoneResId);

        yesLogo.setBounds(0, 0, yesLogoWidth, yesLogoHeight);
        yesZone.setBounds(0, 0, yesZoneWidth, yesZoneHeight);
        a.recycle();

    }

    public void startFromLocation(int[] tapLocationOnScreen) {
        changeState(STATE_FILL_STARTED);
        startLocationX = tapLocationOnScreen[0];
        startLocationY = tapLocationOnScreen[1];
        revealAnimator = ObjectAnimator
                .ofInt(this, "currentRadius", SCREENRADIUS, 0)
                .setDuration(FILL_TIME);
        revealAnimator.setInterpolator(INTERPOLATOR);
        revealAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
                // Clearing the callbacks lets the drawables stop referring to this view once it is
                // hidden.
                yesLogo.setCallback(null);
                yesZone.setCallback(null);

                setVisibility(View.GONE);
                destroyDrawingCache();

                if (onAnimEndListener != null) {
                    onAnimEndListener.onAnimEnd();
                }
            }

        });
        revealAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // currentRadius is 0 only before the first layout or after the animation ends, so these
        // values are computed only then and mid-animation layouts leave them alone.
        if (currentRadius == 0) {
            SCREENRADIUS = Math.max(getWidth(), getHeight());
            currentRadius = SCREENRADIUS;

            // The drawables are centred horizontally: a 1080 px wide view and a 200 px logo give a
            // left offset of 440.
            yesLogoPaddingLeft = (getWidth() - yesLogoWidth) / 2;
            yesZonePaddingLeft = (getWidth() - yesZoneWidth) / 2;

            // Converts the bottom margin into the zone image's top y coordinate within the view.
            yesZoneMarginBottom = getHeight() - yesZoneMarginBottomAttr - yesZoneHeight;

            // Thresholds in half-radius units. The logo shows only while the half radius is over
            // its bottom edge plus 100 px. The zone shows only while it is over the zone's
            // distance below the vertical centre.
            yesLogoRadius = yesLogoMarginTop + yesLogoHeight + 100;
            yesZoneRadius = yesZoneMarginBottom - getHeight() / 2;

        }

        // Records the screen height only once. On SDK 19 and up the bottom edge is used as it is,
        // and below that the status bar height is added.
        if (CommonConstant.MOBVIRTUALHEIGHT == 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                CommonConstant.MOBVIRTUALHEIGHT = bottom;
            } else {
                CommonConstant.MOBVIRTUALHEIGHT = CommonConstant.MOBSTATUSHEIGHT + bottom;
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_FINISHED) {
            // A zero-size rectangle draws nothing, so a finished view paints no overlay.
            canvas.drawRect(0, 0, 0, 0, fillPaint);
        } else {
            fillPaint.setStrokeWidth(SCREENRADIUS * 2);
            int yesCurrentRadius = currentRadius / 2;

            // The overlay fades in proportion to the radius: SCREENRADIUS 1920 and currentRadius
            // 960 give 480 / 960, so alpha 127.
            float alpha_paint = 255f * ((float) yesCurrentRadius / ((float) SCREENRADIUS / 2));
            fillPaint.setAlpha((int) alpha_paint);
            canvas.drawRect(0, 0, CommonConstant.MOBSCREENWIDTH, CommonConstant.MOBSCREENHEIGHT, fillPaint);

            if (yesLogoRadius < yesCurrentRadius) {
                int saveCount = canvas.save();
                canvas.translate(yesLogoPaddingLeft, yesLogoMarginTop);
                // The logo's fade is normalised to 0..1 across the range above its threshold and
                // then squared. With threshold 400 on a 960 half-screen, a half radius of 680
                // gives value 0.5 and alpha 63.
                float value = (yesCurrentRadius - yesLogoRadius) / ((float) SCREENRADIUS / 2 - yesLogoRadius);

                float alpha = 255f * value * value;
                yesLogo.setAlpha((int) alpha);

                yesLogo.draw(canvas);
                canvas.restoreToCount(saveCount);
            }


            if (yesZoneRadius < yesCurrentRadius) {
                int saveCount = canvas.save();
                canvas.translate(yesZonePaddingLeft, yesZoneMarginBottom);
                // The zone image fades linearly over the same kind of range, with no squaring.
                float alpha = 255f * ((yesCurrentRadius - yesZoneRadius) / ((float) SCREENRADIUS / 2 - yesZoneRadius));

                yesZone.setAlpha((int) alpha);
                yesZone.draw(canvas);
                canvas.restoreToCount(saveCount);
            }

        }
    }

    /**
     * Skips the animation and draws the finished, empty frame at once. It does not hide the view
     * or call the end listener.
     */
    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        invalidate();
    }

    private void changeState(int state) {
        // Setting the same state again does not notify the listener.
        if (this.state != state) {
            this.state = state;

            if (onStateChangeListener != null)
                onStateChangeListener.onStateChange(state);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public void setOnAnimEndListener(OnAnimEndListener onAnimEndListener) {
        this.onAnimEndListener = onAnimEndListener;
    }

    public void setCurrentRadius(int radius) {
        // Each animator step triggers a redraw, and onDraw reads the new radius.
        this.currentRadius = radius;
        invalidate();
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    public interface OnAnimEndListener {
        void onAnimEnd();
    }

}
