/*
 * Contract for a list that loads more items. It takes a footer view, a UI handler and a load
 * handler, and callers report each load's outcome through loadMoreFinish or loadMoreError.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {
	void setLoadMoreView(View view);

	void setLoadMoreUIHandler(LoadMoreUIHandler handler);

	void setLoadMoreHandler(LoadMoreHandler handler);

	void setAutoLoadMore(boolean autoLoadMore);

	void setShowLoadingForFirstPage(boolean showLoading);

	void loadMoreFinish(boolean emptyResult, boolean hasMoreData);

	void loadMoreError(int errorCode, String errorMessage);

	void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);
}
