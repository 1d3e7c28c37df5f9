/*
 * Draws the switch by hand in onDraw: a rounded back and a thumb, each either a supplied drawable
 * or a plain colour. mProgress runs from 0 (off) to 1 (on) and is the only value shared between
 * toggling and drawing. It sets how far the thumb has travelled and, when no back drawable is
 * given, how far the back colour has blended from the off colour to the on colour. setChecked
 * moves mProgress, animated by a ValueAnimator whose every frame calls invalidate, or at once when
 * the view cannot animate yet. All attributes are read once in init.
 */
package zone.yes.mclibs.widget.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import zone.yes.mclibs.R;

/**
 * An on/off switch: a rounded back with a thumb that slides right when checked. A click toggles
 * it. Looks come from the ksw* attrs (drawables or colours, thumb size and margins, radii, the
 * back's width as a multiple of the thumb's, animation time, tint).
 */
public class SwitchButton extends CompoundButton {
    /**
     * Used for two things: looking up the on and off back colours in the kswBackColor list, and as
     * the drawable state given to supplied drawables; the negative attr entry matches only when
     * the view is not checked.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked, android.R.attr.state_enabled};
    private static final int[] UNCHECKED_STATE = {-android.R.attr.state_checked, android.R.attr.state_enabled};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBackRect = new RectF();
    private final RectF mThumbRect = new RectF();
    private Drawable mThumbDrawable, mBackDrawable;
    private int mThumbColor, mBackOnColor, mBackOffColor;
    private float mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
    private float mThumbWidth, mThumbHeight, mThumbRadius, mBackRadius, mBackMeasureRatio;
    private boolean mFadeBack;
    private int mDuration;
    /** 0 = off position, 1 = on position. */
    private float mProgress;
    /**
     * Kept so that a new toggle can cancel the animation still running from the previous one.
     */
    private ValueAnimator mAnimator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // Used as the on colour when kswBackColor is missing or has no checked entry.
        int tint = a.getColor(R.styleable.SwitchButton_kswTintColor, 0xFF2FB36B);
        mThumbDrawable = a.getDrawable(R.styleable.SwitchButton_kswThumbDrawable);
        mBackDrawable = a.getDrawable(R.styleable.SwitchButton_kswBackDrawable);
        ColorStateList thumbColor = a.getColorStateList(R.styleable.SwitchButton_kswThumbColor);
        ColorStateList backColor = a.getColorStateList(R.styleable.SwitchButton_kswBackColor);
        // Only the list's default colour is taken, so a colour-drawn thumb looks the same checked
        // or unchecked.
        mThumbColor = thumbColor != null ? thumbColor.getDefaultColor() : Color.WHITE;
        mBackOnColor = backColor != null ? backColor.getColorForState(CHECKED_STATE, tint) : tint;
        mBackOffColor = backColor != null ? backColor.getColorForState(UNCHECKED_STATE, 0xFFE3E3E3) : 0xFFE3E3E3;
        // Each side's margin falls back to this shared value, which itself defaults to 2dp (6px at
        // density 3).
        float margin = a.getDimension(R.styleable.SwitchButton_kswThumbMargin, 2 * density);
        mMarginLeft = a.getDimension(R.styleable.SwitchButton_kswThumbMarginLeft, margin);
        mMarginTop = a.getDimension(R.styleable.SwitchButton_kswThumbMarginTop, margin);
        mMarginRight = a.getDimension(R.styleable.SwitchButton_kswThumbMarginRight, margin);
        mMarginBottom = a.getDimension(R.styleable.SwitchButton_kswThumbMarginBottom, margin);
        mThumbWidth = a.getDimension(R.styleable.SwitchButton_kswThumbWidth, 24 * density);
        mThumbHeight = a.getDimension(R.styleable.SwitchButton_kswThumbHeight, 24 * density);
        // By default the radius is half the smaller side, so the default 24dp by 24dp thumb is
        // drawn as a circle.
        mThumbRadius = a.getDimension(R.styleable.SwitchButton_kswThumbRadius, Math.min(mThumbWidth, mThumbHeight) / 2);
        // The default keeps the back's corners the same distance from the thumb as the margin: at
        // density 2 the thumb radius is 24px, the margin 4px and the back radius 28px.
        mBackRadius = a.getDimension(R.styleable.SwitchButton_kswBackRadius, mThumbRadius + margin);
        mBackMeasureRatio = a.getFloat(R.styleable.SwitchButton_kswBackMeasureRatio, 1.8f);
        mFadeBack = a.getBoolean(R.styleable.SwitchButton_kswFadeBack, true);
        mDuration = a.getInt(R.styleable.SwitchButton_kswAnimationDuration, 250);
        a.recycle();
        // Being clickable lets CompoundButton toggle on a click; removing the button drawable
        // leaves only what onDraw paints.
        setClickable(true);
        setButtonDrawable(null);
        // Runs after the super constructor may already have applied a checked state, so the thumb
        // starts at the matching end.
        mProgress = isChecked() ? 1 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The back is the thumb width times the ratio, but never narrower than the thumb plus its
        // side margins: a 48px thumb at 1.8 gives 86.4px, which beats 48+4+4, and rounds up to
        // 87px before padding.
        float backWidth = Math.max(mThumbWidth * mBackMeasureRatio, mThumbWidth + mMarginLeft + mMarginRight);
        int width = (int) Math.ceil(backWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mThumbHeight + mMarginTop + mMarginBottom) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY or AT_MOST spec override the wanted size, so the back can
        // end up wider or narrower than measured.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The back fills whatever size the view got inside its padding, while the thumb keeps its
        // fixed size.
        mBackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float left = mBackRect.left + mMarginLeft;
        // Travel of the thumb's left edge: a back spanning 0 to 87 with 4px margins and a 48px
        // thumb gives left 4 and range 31, so progress 0.5 puts the thumb at 19.5.
        float range = mBackRect.right - mMarginRight - mThumbWidth - left;
        float thumbLeft = left + range * mProgress;
        // Only the top margin places the thumb vertically; the bottom margin counts only in
        // onMeasure.
        float thumbTop = mBackRect.top + mMarginTop;
        mThumbRect.set(thumbLeft, thumbTop, thumbLeft + mThumbWidth, thumbTop + mThumbHeight);

        if (mBackDrawable != null) {
            // The drawable state follows isChecked, not mProgress, so a state-list drawable
            // switches at the start of the slide.
            mBackDrawable.setState(isChecked() ? CHECKED_STATE : UNCHECKED_STATE);
            mBackDrawable.setBounds((int) mBackRect.left, (int) mBackRect.top, (int) mBackRect.right, (int) mBackRect.bottom);
            mBackDrawable.draw(canvas);
        } else {
            // With fading the colour follows progress; without it the colour flips once the thumb
            // passes halfway.
            mPaint.setColor(mFadeBack ? blend(mBackOffColor, mBackOnColor, mProgress)
                    : (mProgress > 0.5f ? mBackOnColor : mBackOffColor));
            canvas.drawRoundRect(mBackRect, mBackRadius, mBackRadius, mPaint);
        }
        if (mThumbDrawable != null) {
            mThumbDrawable.setState(isChecked() ? CHECKED_STATE : UNCHECKED_STATE);
            mThumbDrawable.setBounds((int) mThumbRect.left, (int) mThumbRect.top, (int) mThumbRect.right, (int) mThumbRect.bottom);
            mThumbDrawable.draw(canvas);
        } else {
            mPaint.setColor(mThumbColor);
            canvas.drawRoundRect(mThumbRect, mThumbRadius, mThumbRadius, mPaint);
        }
    }

    /**
     * Interpolates each ARGB channel linearly and truncates to int: a channel going from 200 to
     * 100 at ratio 0.25 gives 200 - 25 = 175. Ratio 0 gives from, ratio 1 gives to.
     */
    private static int blend(int from, int to, float ratio) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        float target = checked ? 1 : 0;
        // CompoundButton's constructor calls this before init() ran.
        if (mDuration == 0 || getWidth() == 0) {
            // A zero duration, or a view not yet laid out, jumps straight to the end position
            // without an animator.
            mProgress = target;
            invalidate();
            return;
        }
        if (mAnimator != null) {
            // Cancelling first stops the old animator's updates from overwriting mProgress
            // alongside the new one.
            mAnimator.cancel();
        }
        // Starting from the current mProgress lets a toggle that reverses mid-slide continue from
        // where the thumb is.
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        // Duration scales with the distance left: with 250ms and progress at 0.4 heading back to
        // 0, the slide takes 100ms.
        mAnimator.setDuration((long) (mDuration * Math.abs(target - mProgress)));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the value for onDraw and requests a redraw.
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }
}
