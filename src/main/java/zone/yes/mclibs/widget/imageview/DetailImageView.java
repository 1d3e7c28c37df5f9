/*
 * An image view that center-crops its drawable, can run a slow zoom from 1.00 to 1.06, and
 * overlays an image-count badge when the count is above one. setUiMatrix builds the crop matrix
 * from the drawable's intrinsic size and the view size. It runs on measure, on each draw and after
 * setImageBitmap, and caches the view size in vwidth and vheight for the badge. onDraw scales the
 * canvas about the view center by zoomScale before drawing the image, then draws the badge
 * unscaled in the chosen style. The animator drives zoomScale through setZoomScale, which
 * invalidates on every frame.
 */
package zone.yes.mclibs.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

import zone.yes.mclibs.R;

public class DetailImageView extends ImageView {
    private static final String TAG = DetailImageView.class.getName();

    /**
     * 显示图片数量的参数
     */
    public static enum PIC_SHOW_STYLE {
        MIDDLE_STYLE, TOP_LEFT_STYLE
    }

    /**
     * 显示图片的数量
     */
    private int pic_number = 1;

    /**
     * 显示图片数量(中间显示)
     */
    private int picWidth = 100; /* 区域X值 */
    /**
     * Together with picWidth above, these are half sizes: the middle badge spans twice each value
     * around the view center, 200 x 100 px with the defaults.
     */
    private int picHeight = 50; /* 区域Y值 */
    private int picTextSize = 10; /* 字大小 */
    private int picStrokeWidth = 10; /* 边线粗细 */

    /**
     * Both colors are loaded in init; the fill is used for badge boxes, and the stroke color for
     * the frame and the top-left count text.
     */
    private int rectFillBg; /* 填充背景 */
    private int rectStrokeBg; /* 边线背景 */

    private float vwidth;
    private float vheight;

    private Paint rectPiant;
    private String unit_pic;
    private Drawable unit_draw;

    /**
     * Zoom factor applied in onDraw; 1 draws the image unzoomed.
     */
    private float zoomScale = 1;
    private static final int DEFAULT_DURATION_TIME = 5000;
    private ObjectAnimator scaleAnimator;

    // 显示图片数量（显示类型）
    private PIC_SHOW_STYLE picShowStyle = PIC_SHOW_STYLE.MIDDLE_STYLE;

    public DetailImageView(Context context) {
        super(context);
        init(context, null);
    }

    public DetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor runs init. The paint, badge drawable and animator used by the
        // badge and by startImageAnim are created there.
        init(context, attrs);
    }

    public DetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 获取缩放值
     */
    public float getZoomScale() {
        return zoomScale;
    }

    /**
     * 设置缩放值
     */
    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        rectFillBg = context.getResources().getColor(R.color.ys_black_smoke);
        rectStrokeBg = context.getResources().getColor(R.color.ys_white);

        unit_pic = context.getResources().getString(R.string.app_unit_pic);

        unit_draw = context.getResources().getDrawable(R.drawable.show_menu_album);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DetailImageView);
        picWidth = array.getDimensionPixelSize(R.styleable.DetailImageView_picWidth, picWidth);
        picHeight = array.getDimensionPixelSize(R.styleable.DetailImageView_picHeight, picHeight);
        picStrokeWidth = array.getDimensionPixelSize(R.styleable.DetailImageView_picStrokeWidth, picStrokeWidth);
        picTextSize = array.getDimensionPixelSize(R.styleable.DetailImageView_picTextSize, picTextSize);
        array.recycle();
        rectPiant = new Paint();
        rectPiant.setTypeface(Typeface.DEFAULT_BOLD);
        rectPiant.setTextSize(picTextSize);
        rectPiant.setAntiAlias(true);

        // The property name must match getZoomScale and setZoomScale, because the animator reads
        // and writes the value through them, over 5000 ms.
        scaleAnimator = ObjectAnimator.ofFloat(this, "zoomScale", 1.00f, 1.06f).setDuration(DEFAULT_DURATION_TIME);
        scaleAnimator.setInterpolator(new DecelerateInterpolator()); // 减速插入器
    }

    /**
     * 设置图片数量
     */
    public void setPicNumber(int pic_number) {
        // The one-argument form always switches back to the middle style, whatever style was set
        // before.
        this.pic_number = pic_number;
        picShowStyle = PIC_SHOW_STYLE.MIDDLE_STYLE;
        invalidate();
    }

    /**
     * 设置图片数量，状态样式
     */
    public void setPicNumber(int pic_number, PIC_SHOW_STYLE style) {
        this.pic_number = pic_number;
        this.picShowStyle = style;
        invalidate();
    }

    /**
     * 获取图片的数量
     */
    public int getPicNumber() {
        return pic_number;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setUiMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setUiMatrix();
        canvas.save();
        // 系数，系数，缩放点x，缩放点y
        canvas.scale(zoomScale, zoomScale, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
        // A count of one or less draws no badge at all.
        if (pic_number > 1) {
            if (picShowStyle == PIC_SHOW_STYLE.MIDDLE_STYLE) {
                int count = canvas.getSaveCount();
                float width = vwidth / 2;
                float height = vheight / 2;
                rectPiant.setStyle(Paint.Style.FILL);
                rectPiant.setColor(rectFillBg);
                // Filling and then stroking the same rectangle gives a framed box, 200 x 100 px
                // and centered with the default sizes.
                canvas.drawRect(width - picWidth, height - picHeight, width + picWidth, height + picHeight, rectPiant);
                rectPiant.setStyle(Paint.Style.STROKE);
                rectPiant.setStrokeWidth(picStrokeWidth);
                rectPiant.setColor(rectStrokeBg);
                canvas.drawRect(width - picWidth, height - picHeight, width + picWidth, height + picHeight, rectPiant);
                rectPiant.setStyle(Paint.Style.FILL);
                rectPiant.setTextAlign(Paint.Align.CENTER);
                // The baseline is moved down by a third of the text size so the text sits near the
                // box's vertical middle.
                canvas.drawText(pic_number + unit_pic, width, height + picTextSize / 3, rectPiant);
                canvas.restoreToCount(count);
            } else if (picShowStyle == PIC_SHOW_STYLE.TOP_LEFT_STYLE) {
                // Badge proportions use the view size capped at 400 px, so the box is at most 136
                // x 68 px (0.34 and 0.17 of 400).
                float vwidth = this.vwidth > 400 ? 400 : this.vwidth;
                float vheight = this.vheight > 400 ? 400 : this.vheight;

                int count = canvas.getSaveCount();

                rectPiant.setStyle(Paint.Style.FILL);
                rectPiant.setColor(rectFillBg);
                canvas.drawRect(0, 10, vwidth * 0.34f, 10 + vheight * 0.17f, rectPiant);

                canvas.save();
                canvas.translate(vwidth * 0.03f, 13); // 横纵坐标
                // The icon is a square 8 px smaller than the box height; with a capped height of
                // 400, that is 68 - 8 = 60 px.
                if (unit_draw.getBounds().top == 0) {
                    unit_draw.setBounds(0, 0, (int) (vheight * 0.17f) - 8, (int) (vheight * 0.17f) - 8);
                }
                unit_draw.draw(canvas); // 绘制图片
                canvas.restore();

                rectPiant.setStyle(Paint.Style.FILL);
                rectPiant.setTextAlign(Paint.Align.CENTER);
                rectPiant.setColor(rectStrokeBg);
                // The count is centered at a quarter of the capped width. Its baseline is the
                // box's midline (10 plus half of 0.17 of the height) plus a third of the text
                // size.
                canvas.drawText("" + pic_number, vwidth * 0.25f, 10 + vheight * 0.085f + picTextSize / 3, rectPiant);
                canvas.restoreToCount(count);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setUiMatrix();
    }

    /**
     * 设置图片动画
     * 
     * @param resetAnim ,true为重新设置动画，false 为开启动画
     */
    public void startImageAnim(boolean resetAnim) {
        // false starts the zoom only if it is not already running and a drawable is present; true
        // ends it and returns to scale 1.
        if (!resetAnim) {
            if (!scaleAnimator.isRunning() && getDrawable() != null) {
                scaleAnimator.start();
            }
        } else {
            // end jumps the animator to its final value, so setZoomScale must follow it to snap
            // back to 1 and redraw.
            scaleAnimator.end();
            setZoomScale(1.00f);
        }
    }

    /**
     * 设置动画图像显示空间的大小以适应图像
     */
    private void setUiMatrix() {
        Matrix matrix = new Matrix();
        float dwidth = 0;
        float dheight = 0;
        if (getDrawable() != null) {
            dheight = getDrawable().getIntrinsicHeight();
            dwidth = getDrawable().getIntrinsicWidth();
        }
        vwidth = getWidth();
        vheight = getHeight();

        float scale;
        float dx = 0, dy = 0;
        // Compares aspect ratios without dividing: true when the drawable is relatively wider than
        // the view. Example: a 400 x 300 view and an 800 x 400 drawable give 240000 > 160000, a
        // scale of 0.75, a scaled width of 600 and dx = (400 - 600) / 2 = -100, cropping 100 px on
        // each side.
        if (vheight * dwidth > vwidth * dheight) {
            scale = vheight / dheight;
            dx = (vwidth - dwidth * scale) * 0.5f;
        } else {
            // Otherwise the image fills the width and is centered vertically, trimming the top and
            // bottom equally.
            scale = vwidth / dwidth;
            dy = (vheight - dheight * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

}
