/*
 * Shows the elite items of one topic in a list with load-more paging. The view is built once and
 * cached in contentView. The topic id comes from the "topic_id" argument, locally stored items
 * fill the list at once, and the first server page is requested 200 ms later. Each later page uses
 * the last loaded item's cdate as a cursor, and any page of fewer than 24 items tells the
 * load-more container that paging is over. Tapping the left nav area goes back.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.elite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.property.YSTopicEliteAdapter;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSTopicEliteFragment extends YSAbstractMainFragment {
	public static final String TAG = YSTopicEliteFragment.class.getName();

	private YSTopicEliteAdapter adapter;
	private ListView listView;
	private LoadMoreListViewContainer loadMore;

	private LinearLayout mNav;

	private YSTopicEntity topicEntity = new YSTopicEntity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and the data loaded only on the first call; later calls return the
		// same cached contentView without reloading anything.
		if (null == contentView) {
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_explore_topic_elite, container, false);

			// Order matters: initData sets the topic id both loads use, initView finds listView
			// and loadMore, and initViewData creates the adapter that loadLocalData fills.
			initData();
			initView(contentView);
			initViewData();

			loadLocalData();

			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}

		return contentView;
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			// With no arguments bundle, topicEntity.id keeps whatever value the YSTopicEntity
			// constructor gave it.
			topicEntity.id = bundle.getInt("topic_id");
		}
	}

	/**
	 * 初始化View
	 */
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listview_topic_elite);
		loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore_topic_elite);

		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		TextView back = ((TextView) mNav.findViewById(R.id.nav_btn_left));
		back.setText(R.string.dialog_btn_back);

		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_explore_topic_elite_title);

		((TextView) mNav.findViewById(R.id.nav_btn_right)).setVisibility(View.GONE);

		// The left nav area and the back button both get twice the navigation bar height as width,
		// e.g. a 48 px bar gives a 96 px wide tap target.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		// This cast needs nav_layout_left to sit inside a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);

		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);
	}

	private void initViewData() {
		adapter = new YSTopicEliteAdapter(mContext, this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);

		// The first server page is posted with a 200 ms delay, so it runs after loadLocalData has
		// already shown the local items.
		loadMore.postDelayed(new Runnable() {
			public void run() {
				loadHeaderData();
			}
		}, 200);

		loadMore.useDefaultFooter();

		loadMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadFooterData();
			}
		});

		// Image loading pauses while the list is scrolled and while it is flung (both flags true).
		loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/**
	 * List head加载数据
	 */
	private void loadHeaderData() {
		// The first page passes an empty date, while loadFooterData passes a cursor date taken
		// from the last item.
		topicEntity.loadTopicElite("", new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ELITE_HEADER, topicEntity.id)
		{
			@Override
			public void onSuccessTopicElite(int statusCode, List elites) {
				adapter.addHeaderItem(elites, true);

				/* 调整是否加载更多 */
				if(null != elites && elites.size() < 24) {
					// A page of fewer than 24 items, e.g. 10, ends paging (second argument false).
					// A page of 24 or more, or a null list, leaves load-more enabled.
					loadMore.loadMoreFinish(false, false);
				} else {
					loadMore.loadMoreFinish(false, true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failed first load turns paging off before the error text is shown in the
				// footer.
				loadMore.loadMoreFinish(false, false);
				loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
			}
		});
	}

	private void loadFooterData() {
		// The cursor is the current time while the adapter is empty; otherwise it is the last
		// item's cdate, converted by strToDateLong, so the next page continues after the last item
		// shown.
		String date = DateUtil.getDateTime();
		if (null != adapter.getLastObject()) {
			String strDate = ((YSItemLiteEntity)adapter.getLastObject()).cdate;
			date = DateUtil.strToDateLong(strDate);
		}

		topicEntity.loadTopicElite(date, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ELITE_FOOTER, topicEntity.id){
			@Override
			public void onSuccessTopicElite(int statusCode, List elites) {
				adapter.addFooterItem(elites);

				/* 调整是否加载更多 */
				if(null != elites && elites.size() < 24) {
					loadMore.loadMoreFinish(false, false);
				} else {
					loadMore.loadMoreFinish(false, true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Unlike a failed first load, a failed later page leaves the load-more state as it
				// was and only shows a different error string.
				loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
			}
		});
	}

	private void loadLocalData() {
		// Fills the list from locally stored elite items before any network result arrives.
		adapter.addHeaderItem(topicEntity.getLocalTopicElite(null));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
			// Only the left nav area is handled here; every click has already gone to
			// super.onClick.
			case R.id.nav_layout_left:
				onBack(R.anim.next_right_out);
				break;

			default:
				break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
