/*
 * Gives LoadMoreContainerBase the grid to watch, and adds and removes footers through that grid,
 * since a plain GridView has no footers.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import zone.yes.mclibs.widget.gridview.GridViewWithHeaderAndFooter;

/**
 * Load-more container around a GridViewWithHeaderAndFooter (its first child).
 */
public class LoadMoreGridViewContainer extends LoadMoreContainerBase {
    private GridViewWithHeaderAndFooter mGridView;

    public LoadMoreGridViewContainer(Context context) {
        super(context);
    }

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        mGridView.addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        mGridView.removeFooterView(view);
    }

    @Override
    protected AbsListView retrieveAbsListView() {
        // The cast fails if the first child is not this grid type. The field is set here, before
        // the base adds any footer.
        mGridView = (GridViewWithHeaderAndFooter) getChildAt(0);
        return mGridView;
    }
}
