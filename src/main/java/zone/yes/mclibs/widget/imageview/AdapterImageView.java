/*
 * An image view that pins the displayed image height to a dimension resource and narrows its own
 * layout width to follow the image's aspect ratio. Each measure, draw and new bitmap or drawable
 * recomputes a scale matrix from the drawable's intrinsic size, then rewrites the layout width if
 * it differs. When multiple is set, draw clips the image 10 px short of the right and bottom edges
 * and paints two edge strips there. The strip bounds and offsets are computed together with the
 * width.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import zone.yes.mclibs.R;

/**
 * 自适应图片
 */
public class AdapterImageView extends ImageView {

    private int height;
    private boolean multiple = false;
    private Drawable multi_horizontal;
    private Drawable multi_vertical;
    private int multi_horizontal_dy;
    private int multi_vertical_dx;

    public AdapterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        multi_horizontal = context.getResources().getDrawable(R.drawable.multi_horizontal);
        multi_vertical = context.getResources().getDrawable(R.drawable.multi_vertical);
        // Target display height in pixels; the scale is this value divided by the drawable height.
        height = context.getResources().getDimensionPixelSize(R.dimen.time_line_topic_img_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setUiMatrixSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setUiMatrixSize();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setUiMatrixSize();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setUiMatrixSize();
    }

    public void setUiMatrixSize() {
        if (getDrawable() != null) {
            setUiMatrix(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        }
    }

    public void setUiMatrix(float dwidth, float dheight) {
        float vheight = height;
        float f = getWidth();
        Matrix matrix = new Matrix();
        matrix.set(getImageMatrix());
        // Example: a height of 300 with a 600 x 400 drawable gives a scale of 300 / 400 = 0.75.
        float scale = vheight / dheight;
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // 重新调整图片控件的宽度
        int reset_width = (int) ((scale > 0.7F ? 0.7F : scale) * dwidth);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Comparing with the current width means setLayoutParams runs only on a change, so calling
        // this from onMeasure and onDraw stops requesting layout once the width has settled.
        if (scale > 0 && params.width != reset_width) {
            params.width = reset_width;
            setLayoutParams(params);
            // These offsets leave a 10 px band on the right and bottom for the strips. They are
            // only updated when the width changes.
            multi_vertical_dx = params.width - 10;
            multi_horizontal_dy = params.height - 10;
            multi_horizontal.setBounds(0, 0, params.width, 10);
            multi_vertical.setBounds(0, 0, 10, params.height);
        }
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    @Override
    public void draw(Canvas canvas) {
        if (multiple) {
            canvas.save();
            // The image is clipped to exclude both bands, so the strips drawn below sit beside it
            // rather than over it.
            canvas.clipRect(0, 0, multi_vertical_dx, multi_horizontal_dy);
            super.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.translate(0, multi_horizontal_dy);
            multi_horizontal.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.translate(multi_vertical_dx, 0);
            multi_vertical.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
