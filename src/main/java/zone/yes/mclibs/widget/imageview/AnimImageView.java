/*
 * Holds two drawables read from the firstDraw and secondDraw attributes and swaps which one the
 * image shows. The plain setters show the chosen drawable at full scale at once. The Anim setters
 * show it and then grow it from half size with an overshoot. Every setter cancels any running
 * scale animation first, so the last call decides the final look.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import zone.yes.mclibs.R;

/**
 * An image with two states, firstDraw and secondDraw (e.g. a heart not liked / liked). The Anim
 * variants switch with a short pop.
 */
public class AnimImageView extends ImageView {
    private static final long ANIM_DURATION = 300;

    private Drawable mFirstDraw;
    private Drawable mSecondDraw;

    public AnimImageView(Context context) {
        this(context, null);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimImageView);
        mFirstDraw = a.getDrawable(R.styleable.AnimImageView_firstDraw);
        mSecondDraw = a.getDrawable(R.styleable.AnimImageView_secondDraw);
        a.recycle();
    }

    public void setFirstShow() {
        // Cancelling and resetting the scale keeps an interrupted pop from leaving the image
        // shrunk.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setImageDrawable(mFirstDraw);
    }

    public void setSecondShow() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setImageDrawable(mSecondDraw);
    }

    public void setFirstAnimShow() {
        setImageDrawable(mFirstDraw);
        pop();
    }

    public void setSecondAnimShow() {
        setImageDrawable(mSecondDraw);
        pop();
    }

    private void pop() {
        animate().cancel();
        // Starting at half size gives the animation room to grow back to full scale.
        setScaleX(0.5f);
        setScaleY(0.5f);
        // OvershootInterpolator carries the scale briefly past 1 before it settles at full size
        // after ANIM_DURATION ms.
        animate().scaleX(1f).scaleY(1f).setDuration(ANIM_DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
    }
}
