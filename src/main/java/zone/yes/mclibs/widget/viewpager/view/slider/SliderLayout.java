package zone.yes.mclibs.widget.viewpager.view.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zone.yes.mclibs.R;
import zone.yes.mclibs.widget.viewpager.view.slider.SliderTypes.BaseSliderView;
import zone.yes.mclibs.widget.viewpager.view.slider.Transformers.FadeTransformer;
import zone.yes.mclibs.widget.viewpager.view.slider.Transformers.FlipHorizontalTransformer;
import zone.yes.mclibs.widget.viewpager.view.slider.Transformers.RotateUpTransformer;
import zone.yes.mclibs.widget.viewpager.view.slider.Transformers.StackTransformer;
import zone.yes.mclibs.widget.viewpager.view.slider.Transformers.ZoomInTransformer;

/**
 * Carousel of slides that goes round without end, turns to the next slide by itself every few
 * seconds while nobody touches it, and shows a dot for each slide.
 */
public class SliderLayout extends RelativeLayout {

    private static final String TAG = SliderLayout.class.getName();

    /** how many times the slides are repeated on each side of the start, so it goes round */
    private static final int LOOPS = 200;
    private static final long CYCLE_DELAY = 4000;

    public enum Transformer {
        Default, Fade, FlipHorizontal, RotateUp, Stack, ZoomIn
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private List<BaseSliderView> mSliders = new ArrayList<>();
    private SliderPager mViewPager;
    private SliderIndicator mIndicator;
    private boolean mAutoCycle;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderLayout);
        mAutoCycle = a.getBoolean(R.styleable.SliderLayout_auto_cycle, true);
        a.recycle();

        mViewPager = new SliderPager(context);
        mViewPager.setAdapter(new SliderAdapter());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new SliderIndicator(context);
        addView(mIndicator);
        setPresetIndicator(PresetIndicators.Center_Bottom);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.invalidate();
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mViewPager.getAdapter().notifyDataSetChanged();
        // start in the middle, on the first slide
        mViewPager.setCurrentItem(mSliders.size() > 1 ? mSliders.size() * LOOPS : 0, false);
        mIndicator.requestLayout();
        mIndicator.invalidate();
        restartCycle();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mViewPager.getAdapter().notifyDataSetChanged();
        restartCycle();
    }

    public void setPresetTransformer(Transformer transformer) {
        ViewPager.PageTransformer t = null;
        switch (transformer) {
            case Fade:
                t = new FadeTransformer();
                break;
            case FlipHorizontal:
                t = new FlipHorizontalTransformer();
                break;
            case RotateUp:
                t = new RotateUpTransformer();
                break;
            case Stack:
                t = new StackTransformer();
                break;
            case ZoomIn:
                t = new ZoomInTransformer();
                break;
            default:
                break;
        }
        mViewPager.setPageTransformer(true, t);
    }

    public void setPresetIndicator(PresetIndicators preset) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        mIndicator.setLayoutParams(params);
    }

    public SliderPager getViewPager() {
        return mViewPager;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void restartCycle() {
        removeCallbacks(mCycleTask);
        if (mAutoCycle && mSliders.size() > 1 && getWindowToken() != null) {
            postDelayed(mCycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    /** The slides stay still while touched. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mCycleTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restartCycle();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Pager of the slides that tells whether the user is dragging it. */
    public static class SliderPager extends ViewPager {

        private int mScrollState = SCROLL_STATE_IDLE;

        public SliderPager(Context context) {
            super(context);
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    mScrollState = state;
                }
            });
        }

        public boolean getIsBeingDragged() {
            return mScrollState == SCROLL_STATE_DRAGGING;
        }
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSliders.size() > 1 ? mSliders.size() * LOOPS * 2 : mSliders.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position % mSliders.size()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /** A dot for each slide; the shown one is solid. */
    private class SliderIndicator extends View {

        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mRadius = dp(3);
        private int mGap = dp(6);

        SliderIndicator(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = mSliders.size();
            setMeasuredDimension(count * 2 * mRadius + Math.max(count - 1, 0) * mGap, 2 * mRadius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = mSliders.size();
            if (count < 2) {
                return;
            }
            int current = mViewPager.getCurrentItem() % count;
            for (int i = 0; i < count; i++) {
                mPaint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
                canvas.drawCircle(mRadius + i * (2 * mRadius + mGap), mRadius, mRadius, mPaint);
            }
        }
    }
}
