/*
 * Gives LoadMoreContainerBase a ListView to watch and uses the ListView's own footer methods.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Load-more container around a ListView (its first child).
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {
    private ListView mListView;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        mListView.addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        mListView.removeFooterView(view);
    }

    @Override
    protected AbsListView retrieveAbsListView() {
        // The first child must be a ListView; it is stored here, before any footer call from the
        // base.
        mListView = (ListView) getChildAt(0);
        return mListView;
    }
}
