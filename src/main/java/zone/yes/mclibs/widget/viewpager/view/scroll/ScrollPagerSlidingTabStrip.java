package zone.yes.mclibs.widget.viewpager.view.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import zone.yes.mclibs.R;
import zone.yes.mclibs.widget.viewpager.PagerSlidingTabStrip;

/**
 * Text tab strip of the scrolling user and topic pages: selected and unselected text colours, an
 * indicator that is drawn only for pages that ask for it, and a red prompt dot on one tab.
 */
public class ScrollPagerSlidingTabStrip extends PagerSlidingTabStrip {

    private static final String TAG = ScrollPagerSlidingTabStrip.class.getName();

    private boolean mShowPrompt;
    private int mShowPromptPos;
    private Paint mPromptPaint = new Paint();

    public ScrollPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public ScrollPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawIndicator = false;
        mPromptPaint.setAntiAlias(true);
        mPromptPaint.setColor(getResources().getColor(R.color.ys_red));
    }

    /** Colours the tab at position as selected and the others as unselected. */
    public void setTabTextViewColor(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(getResources().getColor(
                        i == position ? R.color.ys_white : R.color.ys_gray_light));
            }
        }
    }

    /** Whether the indicator is drawn under the current tab. */
    public void setCanDrawTabBg(boolean canDrawTabBg) {
        mDrawIndicator = canDrawTabBg;
        invalidate();
    }

    /** The tab that setShowPrompt marks. */
    public void setShowPromptPos(int position) {
        mShowPromptPos = position;
        invalidate();
    }

    public void setShowPrompt(boolean showPrompt) {
        mShowPrompt = showPrompt;
        invalidate();
    }

    /** Rebuilt tabs keep the selected colour on the pager's current page. */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        setTabTextViewColor(mPager.getCurrentItem());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mShowPrompt || mShowPromptPos >= mTabsContainer.getChildCount()) {
            return;
        }
        // The dot sits at the top right corner of the tab's text.
        View tab = mTabsContainer.getChildAt(mShowPromptPos);
        float textWidth = 0, textHeight = 0;
        if (tab instanceof TextView) {
            TextView text = (TextView) tab;
            textWidth = text.getPaint().measureText(text.getText().toString());
            textHeight = text.getTextSize();
        }
        float radius = dp(3);
        float cx = tab.getLeft() + (tab.getWidth() + textWidth) / 2f + radius;
        float cy = tab.getTop() + (tab.getHeight() - textHeight) / 2f;
        canvas.drawCircle(cx, Math.max(cy, radius), radius, mPromptPaint);
    }
}
