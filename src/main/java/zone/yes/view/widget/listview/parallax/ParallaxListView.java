package zone.yes.view.widget.listview.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that tells its ListTransformer, on every scroll, how far each visible row moved
 * since the last scroll (px, negative upwards), so rows can shift their pictures for a parallax
 * effect. It does not take the list's OnScrollListener, which stays free for other users.
 */
public class ParallaxListView extends ListView {

    public interface ListTransformer {
        void transformItem(View child, float deltaY);
    }

    private ListTransformer mTransformer;
    /**
     * Row tops of the last scroll, by adapter position.
     */
    private SparseIntArray mLastTops = new SparseIntArray();

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTransformItem(ListTransformer transformer) {
        mTransformer = transformer;
    }

    /**
     * AbsListView calls this after every scroll step.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mTransformer == null) {
            return;
        }
        SparseIntArray tops = new SparseIntArray();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = first + i;
            tops.put(position, child.getTop());
            int lastTop = mLastTops.get(position, Integer.MIN_VALUE);
            if (lastTop != Integer.MIN_VALUE && lastTop != child.getTop()) {
                mTransformer.transformItem(child, child.getTop() - lastTop);
            }
        }
        mLastTops = tops;
    }
}
