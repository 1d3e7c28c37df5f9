package zone.yes.mclibs.widget.viewpager;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Listener of the tab strips. A tab tap only reports the tab; the listener decides whether the
 * pager moves.
 */
public abstract class PagerChangeListener {

    /** The last selected tab; the listener keeps it up to date. */
    public int lastPosition;

    public PagerChangeListener() {
    }

    public PagerChangeListener(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /** The pager selected position; tabsContainer holds one tab view per page. */
    public abstract void onPageSelected(int position, LinearLayout tabsContainer);

    /** The tab at position was tapped. */
    public abstract void onPageClickListener(int position, View tab);
}
