/*
 * Draws a filled triangle in the view's top-left corner with one bold character on it. The sizes
 * and the text position are read once in the constructor from the TriangleView styleable
 * attributes, falling back to the field defaults, and both paints are built there as well. onDraw
 * only reuses these values. The right angle sits at the view origin, so the view's own size does
 * not change the shape.
 */
package zone.yes.mclibs.widget.graphic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import zone.yes.mclibs.R;

/**
 * 左上角三角形标记
 */
public class TriangleView extends View {

    /**
     * The defaults are raw pixels used when an attribute is absent; values given in layout XML are
     * converted to pixels by getDimensionPixelSize.
     */
    private int triangleWidth = 70;
    private int triangleHeight = 70;
    /**
     * The text anchor: with center alignment, triangleX is the horizontal center of the character
     * and triangleY is its baseline.
     */
    private int triangleX = 20;
    private int triangleY = 30;
    private int triangleTextSize = 25;

    private Paint trianglePanit;
    private Paint txtPanit;

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
        triangleWidth = array.getDimensionPixelSize(R.styleable.TriangleView_triangleWidth, triangleWidth);
        triangleHeight = array.getDimensionPixelSize(R.styleable.TriangleView_triangleHeight, triangleHeight);
        triangleTextSize = array.getDimensionPixelSize(R.styleable.TriangleView_triangleTextSize, triangleTextSize);
        triangleX = array.getDimensionPixelSize(R.styleable.TriangleView_triangleX, triangleX);
        triangleY = array.getDimensionPixelSize(R.styleable.TriangleView_triangleY, triangleY);
        array.recycle();

        trianglePanit = new Paint();
        trianglePanit.setColor(context.getResources().getColor(R.color.ys_yellow_star));
        trianglePanit.setAntiAlias(true);
        txtPanit = new Paint();
        txtPanit.setColor(context.getResources().getColor(R.color.ys_white));
        txtPanit.setTypeface(Typeface.DEFAULT_BOLD);
        txtPanit.setTextAlign(Paint.Align.CENTER);
        txtPanit.setAntiAlias(true);
        // The text size is fixed here, so the paint keeps this size no matter what happens to the
        // field later.
        txtPanit.setTextSize(triangleTextSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.moveTo(0, 0);
        // The vertices are the origin, (triangleWidth, 0) and (0, triangleHeight); with the 70 x
        // 70 defaults the long edge runs from (70, 0) to (0, 70).
        path.lineTo(triangleWidth, 0);
        path.lineTo(0, triangleHeight);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, trianglePanit);
        // With the defaults, the character is centered at x 20 with its baseline at y 30, which
        // lies inside the triangle.
        canvas.drawText("秘", triangleX, triangleY, txtPanit);
    }
    
}
