/*
 * Overrides both measure specs with EXACTLY. The width is the parent's spec size, and the height
 * is that width times the recHeightScale attribute, default 1. RelativeLayout then measures its
 * children inside that box.
 */
package zone.yes.mclibs.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import zone.yes.mclibs.R;

/**
 * A RelativeLayout whose height is its width times recHeightScale (1 gives a square cell).
 */
public class RelativeRectLayout extends RelativeLayout {
    private float mHeightScale = 1.0f;

    public RelativeRectLayout(Context context) {
        super(context);
    }

    public RelativeRectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeRectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeRectLayout);
        mHeightScale = a.getFloat(R.styleable.RelativeRectLayout_recHeightScale, 1.0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 360px wide at scale 0.75 gives 270px; the cast truncates any fraction.
        int height = (int) (width * mHeightScale);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
