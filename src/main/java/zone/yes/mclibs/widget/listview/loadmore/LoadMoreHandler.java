/*
 * A single callback that receives the container when more data is requested.
 */
package zone.yes.mclibs.widget.listview.loadmore;

public interface LoadMoreHandler {
	void onLoadMore(LoadMoreContainer loadMoreContainer);
}
