/*
 * State callbacks a footer receives from a LoadMoreContainer: loading, finished, waiting for more,
 * or error.
 */
package zone.yes.mclibs.widget.listview.loadmore;

public interface LoadMoreUIHandler {

	void onLoading(LoadMoreContainer container);

	void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);

	void onWaitToLoadMore(LoadMoreContainer container);

	void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);

}
