package zone.yes.mclibs.widget.viewpager.view.loop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import zone.yes.mclibs.R;

/**
 * LoopPagerView over a list of totalPager items opened at item cellPosition: position 0 is that
 * item, so positions run from -cellPosition to totalPager - 1 - cellPosition. A drag past either
 * end pulls the pages aside by at most overscroll_translation, and they spring back on release.
 */
public class LoopBouncePagerView extends LoopPagerView {

    private static final String TAG = LoopBouncePagerView.class.getName();

    public interface LoopTransformer {
        /** @param position of page from the shown one, in page widths */
        void transformPage(View page, float position);
    }

    /** list index of position 0 */
    public int cellPosition;
    /** number of list items */
    public int totalPager;

    private LoopTransformer mTransformer;
    private float mOverscrollTranslation;
    private int mOverscrollAnimationDuration;

    public LoopBouncePagerView(Context context) {
        this(context, null);
    }

    public LoopBouncePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BounceBackViewPager);
        mOverscrollTranslation = a.getDimension(R.styleable.BounceBackViewPager_overscroll_translation,
                100 * context.getResources().getDisplayMetrics().density);
        mOverscrollAnimationDuration = a.getInt(R.styleable.BounceBackViewPager_overscroll_animation_duration, 400);
        a.recycle();
    }

    @Override
    protected int getFirstPosition() {
        return -cellPosition;
    }

    @Override
    protected int getLastPosition() {
        return totalPager - 1 - cellPosition;
    }

    public void setTransformPage(LoopTransformer transformer) {
        mTransformer = transformer;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (mTransformer == null || getWidth() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            mTransformer.transformPage(page, (page.getLeft() - getScrollX()) / (float) getWidth());
        }
    }

    @Override
    protected void onDragOverBounds(float overDrag) {
        // half the finger's way, up to the limit
        float translation = Math.max(-mOverscrollTranslation, Math.min(mOverscrollTranslation, -overDrag / 2));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(translation);
        }
    }

    @Override
    protected void onDragEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page.getTranslationX() != 0) {
                page.animate().translationX(0).setDuration(mOverscrollAnimationDuration);
            }
        }
    }
}
