package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image scaled to cover the view, taller than it by imgDeltaY px, that a list shifts up and
 * down through its image matrix as the row scrolls. checkDyBound keeps the shift inside the
 * image.
 */
public class ParallaxImageView extends ImageView {
    /** Spare image height below the view's bottom, in px. */
    public float imgDeltaY;
    /** Direction of the list's last shift: 1 for a distance >= 0, else 0. */
    public int imgDeltaS;

    public ParallaxImageView(Context context) {
        this(context, null);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        resetMatrix();
        return changed;
    }

    /** Scales the image to cover the view and centres its spare height. */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            imgDeltaY = 0;
            return;
        }
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        imgDeltaY = Math.max(0, drawable.getIntrinsicHeight() * scale - viewHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2, -imgDeltaY / 2);
        setImageMatrix(matrix);
    }

    /**
     * values[1] is the image's current top offset; returns the part of move that keeps it within
     * [-imgDeltaY, 0].
     */
    public float checkDyBound(float[] values, float move) {
        float top = values[1] + move;
        if (top > 0) {
            top = 0;
        } else if (top < -imgDeltaY) {
            top = -imgDeltaY;
        }
        return top - values[1];
    }
}
