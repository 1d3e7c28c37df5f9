/*
 * An overlay image view that draws a prompt drawable at an offset, fades in on request, and fades
 * out and hides itself on the first touch. setPromptDrawable or setCenterPromptDrawable loads the
 * drawable as a 200 dp square and clamps the offset. onDraw then draws it at that offset over the
 * normal image, so one of these setters must run before the view is drawn.
 * setAnimVisibility(VISIBLE) runs a 300 ms fade-in that makes the view visible as it starts. A
 * touch then starts a 300 ms fade-out, and isTouched blocks repeats until that fade-out ends and
 * sets the view to GONE.
 */
package zone.yes.mclibs.widget.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import zone.yes.mclibs.constant.DisplayUtil;

/**
 * 提示图片视图，点击后淡出隐藏
 */
public class PromptImageView extends ImageView {

    private static final String TAG = PromptImageView.class.getName();

    /**
     * Set when a fade-out starts and cleared when it ends, so touches during the fade do not
     * restart it.
     */
    private boolean isTouched = false;
    private Context context;
    private Drawable promptDrawable;

    private int posX;
    private int posY;
    /**
     * Zero means unset, and the getters then fill in 200 dp; nothing else in this class assigns
     * these fields.
     */
    private int promptDrawableWidth;
    private int promptDrawableHeight;

    private ObjectAnimator alphaInAnimator;
    private ObjectAnimator alphaOutAnimator;

    public PromptImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnim();

    }

    /**
     * 值默认的高度
     */
    public int getPromptDrawableHeight() {
        if (promptDrawableHeight == 0)
            promptDrawableHeight = DisplayUtil.dp2px(200);
        return promptDrawableHeight;
    }

    /**
     * 值默认的宽
     */
    public int getPromptDrawableWidth() {
        if (promptDrawableWidth == 0)
            promptDrawableWidth = DisplayUtil.dp2px(200);
        return promptDrawableWidth;
    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        // The fade-out ends by setting GONE and clearing isTouched, so after a later fade-in a new
        // touch can fade the view out again.
        alphaOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.00f).setDuration(300);
        alphaOutAnimator.setInterpolator(new DecelerateInterpolator());
        alphaOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                isTouched = false;
            }
        });

        alphaInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.00f).setDuration(300);
        alphaInAnimator.setInterpolator(new DecelerateInterpolator());
        alphaInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is switched on when the animation starts, so the whole rise from
                // alpha 0 is seen.
                setVisibility(VISIBLE);

            }
        });
    }

    /**
     * 通过资源id设置视图图片
     */
    public void setPromptDrawable(int res, int posX, int posY) {
        promptDrawable = context.getResources().getDrawable(res);
        promptDrawable.setBounds(0, // x轴位置
                0, // y轴位置
                // 图片宽度
                DisplayUtil.dp2px(200),
                // 图片高度
                DisplayUtil.dp2px(200));
        // Negative offsets are clamped to 0, so the drawable never starts left of or above the
        // view origin.
        this.posX = posX <= 0 ? 0 : posX;
        this.posY = posY <= 0 ? 0 : posY;
        invalidate();
    }

    /**
     * 设置居中的可绘制
     * 
     * @param res 资源ID
     * @param parentWidth： 视图控件的总宽度
     * @param parentHeight： 视图控件的总高度
     */
    public void setCenterPromptDrawable(int res, int parentWidth, int parentHeight) {
        // Example: a 1080 px wide parent with a 600 px drawable width gives posX = 240. A parent
        // narrower than the drawable gives a negative value, which is clamped to 0.
        this.setPromptDrawable(res, (parentWidth - getPromptDrawableWidth()) / 2,
                (parentHeight - getPromptDrawableHeight()) / 2);
    }

    /**
     * 设置动画可见性在视图上
     * 
     * @param visibility 可见性
     */
    public void setAnimVisibility(int visibility) {
        // Any other value does nothing, so hiding happens only through the touch fade-out.
        if (visibility == View.VISIBLE)
            alphaInAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouched) {
            alphaOutAnimator.start();
            isTouched = true;
        }
        // Returns true for every event, so every touch this view receives is consumed, including
        // those during the fade-out.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Restoring to the saved count keeps the translate from affecting anything drawn after
        // this view.
        int count = canvas.save();
        // 横纵坐标
        canvas.translate(posX, posY);
        // 绘制图片
        promptDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }
}
