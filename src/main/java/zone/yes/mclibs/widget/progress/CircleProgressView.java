/*
 * Draws two arcs in onDraw from mCurrentProgress, the only value the animation changes: a full
 * ring and a sweep from the top. Each setAnimCurrentProgress cancels any run before it and starts
 * a linear ValueAnimator whose length scales with the distance, so every call moves at the same
 * speed. The animator's update listener writes mCurrentProgress and invalidates the view.
 */
package zone.yes.mclibs.widget.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import zone.yes.mclibs.R;

/**
 * A 0..100 progress arc over a faint full circle (a filled sector when useCenter is set).
 * setAnimCurrentProgress runs the arc to the new value; each time the run reaches 100 the
 * OnLoadingFinishedListener is told. setCurrentProgress jumps without telling.
 */
public class CircleProgressView extends View {
    /**
     * Progress runs from 0 to MAX, and clamp keeps every value in that range.
     */
    private static final int MAX = 100;
    /** Time for a run over the whole circle. */
    private static final long FULL_DURATION = 1000;

    public interface OnLoadingFinishedListener {
        void onLoadingFinished();
    }

    /**
     * One paint is reused for both arcs, and its color is switched between them.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Read once from XML. True draws filled pie slices, and false draws a stroked ring.
     */
    private final boolean mUseCenter;
    private float mCurrentProgress;
    private ValueAnimator mAnimator;
    private OnLoadingFinishedListener mListener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        mUseCenter = a.getBoolean(R.styleable.CircleProgressView_useCenter, false);
        a.recycle();
        // The stroke is 3 dp wide and is only used in stroke mode.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setStyle(mUseCenter ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public void setOnLoadingFinishedListener(OnLoadingFinishedListener listener) {
        mListener = listener;
    }

    public float getCurrentProgress() {
        return mCurrentProgress;
    }

    /** Shows progress at once, e.g. 0 to reset. */
    public void setCurrentProgress(int progress) {
        if (mAnimator != null) {
            // Cancelling stops a running animation from overwriting the value set here, and that
            // run's end listener then skips its own write.
            mAnimator.cancel();
        }
        mCurrentProgress = clamp(progress);
        invalidate();
    }

    /** Runs the arc from where it is to progress. */
    public void setAnimCurrentProgress(int progress) {
        final float target = clamp(progress);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the value shown now, so a cancelled run continues smoothly into the new one.
        mAnimator = ValueAnimator.ofFloat(mCurrentProgress, target);
        // Uses 1000 ms per full circle: going from 20 to 70 gives 1000 * 50 / 100 = 500 ms, and a
        // call to the current value gives 0.
        mAnimator.setDuration((long) (FULL_DURATION * Math.abs(target - mCurrentProgress) / MAX));
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Each run gets its own flag, so cancelling one run does not affect the next.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancel also ends the animator, so this flag keeps a cancelled run from snapping
                // to its target or reporting completion.
                if (!mCancelled) {
                    mCurrentProgress = target;
                }
                // Fires for every run that finishes at 100 without being cancelled.
                if (!mCancelled && target >= MAX && mListener != null) {
                    mListener.onLoadingFinished();
                }
            }
        });
        mAnimator.start();
    }

    private static float clamp(int progress) {
        // For example, -5 gives 0 and 130 gives 100.
        return Math.max(0, Math.min(MAX, progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centered on the oval's edge, so the oval is pulled in by half the stroke
        // width to keep the ring inside the view. A filled sector needs no inset.
        float inset = mUseCenter ? 0 : mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        mPaint.setColor(0x40FFFFFF);
        // Passing useCenter as the third argument makes both arcs pie sectors when it is set.
        canvas.drawArc(mOval, 0, 360, mUseCenter, mPaint);
        mPaint.setColor(Color.WHITE);
        // Starts at -90, which is the top, and sweeps clockwise: progress 25 gives 90 degrees.
        canvas.drawArc(mOval, -90, 360 * mCurrentProgress / MAX, mUseCenter, mPaint);
    }
}
