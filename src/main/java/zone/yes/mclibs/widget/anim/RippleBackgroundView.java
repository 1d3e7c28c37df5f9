/*
 * Draws animated rings behind a RelativeLayout's children. init reads the rb_* attributes, adds
 * the chosen number of centred RippleView children of equal size, and builds one AnimatorSet in
 * which each ring scales up and fades out forever, offset by an equal slice of the duration. The
 * start and stop methods check mRunning, so repeated calls do nothing, and the rings are visible
 * only while the set runs. All rings draw with one shared Paint, so resetPaintColor recolours
 * every ring at once.
 */
package zone.yes.mclibs.widget.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zone.yes.mclibs.R;

/**
 * Rings that grow from the centre and fade out, one after another, behind the layout's own children
 * (rb_* attrs: colour, stroke width, radius, duration, ring count, scale, fill or stroke).
 */
public class RippleBackgroundView extends RelativeLayout {
    /**
     * rb_type value for filled rings; any other value draws outlines.
     */
    private static final int TYPE_FILL = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> mRipples = new ArrayList<View>();
    private AnimatorSet mAnimatorSet;
    /**
     * Outline width in px. It is set to 0 for filled rings, so RippleView draws right to the
     * view's edge.
     */
    private float mStrokeWidth;
    private boolean mRunning;

    public RippleBackgroundView(Context context) {
        this(context, null);
    }

    public RippleBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackgroundView);
        int color = a.getColor(R.styleable.RippleBackgroundView_rb_color, Color.GRAY);
        mStrokeWidth = a.getDimension(R.styleable.RippleBackgroundView_rb_strokeWidth, 2 * density);
        float radius = a.getDimension(R.styleable.RippleBackgroundView_rb_radius, 64 * density);
        int duration = a.getInt(R.styleable.RippleBackgroundView_rb_duration, 3000);
        // At least one ring, so the delay below never divides by zero.
        int amount = Math.max(1, a.getInt(R.styleable.RippleBackgroundView_rb_rippleAmount, 6));
        float scale = a.getFloat(R.styleable.RippleBackgroundView_rb_scale, 6.0f);
        int type = a.getInt(R.styleable.RippleBackgroundView_rb_type, TYPE_FILL);
        a.recycle();

        mPaint.setColor(color);
        if (type == TYPE_FILL) {
            mPaint.setStyle(Paint.Style.FILL);
            // Filled rings need no inset, so the stroke width is dropped.
            mStrokeWidth = 0;
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
        }

        // Each ring view holds the radius plus the stroke on both sides. For example, radius 64
        // and stroke 2 px give 132 px, and a filled ring of radius 64 gives 128 px.
        int size = (int) (2 * (radius + mStrokeWidth));
        List<Animator> animators = new ArrayList<Animator>();
        for (int i = 0; i < amount; i++) {
            View ripple = new RippleView(context);
            // Hidden until startRippleAnimation, so no ring shows at full alpha and unscaled
            // before the animation.
            ripple.setVisibility(INVISIBLE);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            // Added in the constructor, so the rings come before any children inflated from XML
            // and are drawn behind them.
            addView(ripple, params);
            mRipples.add(ripple);
            // Delays spread the rings evenly over one cycle; for example, 3000 ms and 6 rings give
            // 0, 500, 1000, 1500, 2000 and 2500 ms. Casting to long keeps i * duration from
            // overflowing an int.
            long delay = (long) i * duration / amount;
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1.0f, scale), delay, duration));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1.0f, scale), delay, duration));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 1.0f, 0f), delay, duration));
        }
        mAnimatorSet = new AnimatorSet();
        // The set passes its interpolator to every child animator.
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, long delay, int duration) {
        // Each animator repeats on its own. The start delay applies only before the first run, so
        // the offset between rings is kept across repeats.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }

    public void startRippleAnimation() {
        if (!mRunning) {
            for (View ripple : mRipples) {
                ripple.setVisibility(VISIBLE);
            }
            mAnimatorSet.start();
            mRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (mRunning) {
            // end() stops every animator in the set before the rings are hidden.
            mAnimatorSet.end();
            for (View ripple : mRipples) {
                ripple.setVisibility(INVISIBLE);
            }
            mRunning = false;
        }
    }

    /**
     * Paints the rings in the colour resource, e.g. the touch or the cancel colour of a recording.
     */
    public void resetPaintColor(int colorResId) {
        // Invalidating is enough here, because every RippleView draws with this shared Paint.
        mPaint.setColor(getResources().getColor(colorResId));
        for (View ripple : mRipples) {
            ripple.invalidate();
        }
    }

    private class RippleView extends View {
        RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the smaller side so the circle fits, and insets by the stroke width so an
            // outline is not clipped. For example, a 132 px view with a 2 px stroke draws a radius
            // of 64.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius - mStrokeWidth, mPaint);
        }
    }
}
