/*
 * Nine-grid style of a user's photos, shown as a list view whose rows each hold up to three items.
 * rebuildListItem turns the flat item list into row entities. Local data, footer pages, removals
 * and a repeated setPhotoItem all pass through it before reaching the adapter. The flat list is
 * kept as setPhotoItem gave it and grows with each footer page, so rows can be rebuilt from it at
 * any time.
 */
package zone.yes.view.fragment.ysuser.photo.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysuser.photo.YSUserPhotoGridAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.wrap.YSItemGridEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSUserPhotoGridNineFragment extends YSAbstractMainFragment {
	public static final String TAG = YSUserPhotoGridNineFragment.class
			.getName();

	protected PtrClassicYesFrameLayout ptrFrame;
	protected LoadMoreListViewContainer loadMore;
	protected YSUserPhotoGridAdapter adapter;
	protected ListView listView;

	private YSUserEntity userEntity = new YSUserEntity();
	private List itemLiteList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept. loadLocalData runs after initViewData because it needs
		// the adapter and the footer.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_user_photo_grid_nine,
					container, false);

			initView(contentView);
			initViewData();

			loadLocalData();
		}

		return contentView;
	}

	// init view
	protected void initView(View view) {
		ptrFrame = (PtrClassicYesFrameLayout) view
				.findViewById(R.id.user_photo_grid_nine_frame);
		loadMore = (LoadMoreListViewContainer) view
				.findViewById(R.id.user_photo_grid_nine_loadmore);
		listView = (ListView) view.findViewById(R.id.id_scrolllayout_innergridview);
	}

	// init view data
	protected void initViewData() {
		adapter = new YSUserPhotoGridAdapter(mContext);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);

		// Pull-to-refresh never starts, because checkCanDoRefresh returns false.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				ptrFrame.refreshComplete();
			}
		});

		loadMore.useDefaultFooter();
		loadMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadFooterData();
			}
		});
	}

	protected void loadHeaderData() {
	}

	protected void loadFooterData() {
		// The cursor is the current time on an empty grid; otherwise it is the cdate of the last
		// row, which rebuildListItem copies from that row's last item.
		String date = DateUtil.getDateTime();
		if (adapter.getLastObject() != null) {
			String strDate = ((YSItemGridEntity) adapter.getLastObject()).cdate;
			date = (DateUtil.strToDateLong(strDate));
		}

		userEntity.loadUserItem(date, new YSUserHttpResponseHandler(
				YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {

			@Override
			public void onSuccessUserItem(int statusCode, List items) {
				// New items also go into the flat list, so later rebuilds from it include them.
				if (itemLiteList != null)
					itemLiteList.addAll(items);
				adapter.addFooterItem(rebuildListItem(items));

				// A page of fewer than 24 items ends paging.
				if (items.size() < 24)
					loadMore.loadMoreFinish(false, false);
				else
					loadMore.loadMoreFinish(false, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				loadMore
						.loadMoreError(
								statusCode,
								mContext.getResources()
										.getString(
												R.string.viewlist_load_more_error_refresh));
			}
		});
	}

	protected void loadLocalData() {
		if (itemLiteList != null) {
			adapter.addHeaderItem(rebuildListItem(itemLiteList), true);

			// Same page-size rule as a footer page: fewer than 24 items means there is nothing
			// more to load.
			if (itemLiteList.size() < 24)
				loadMore.loadMoreFinish(false, false);
			else
				loadMore.loadMoreFinish(false, true);
		}
	}

	public void onScrollPosition(ItemLiteMessage message) {
		int currPosition = message.currentPosition;
		int position = 0;
		// getCurRow counts rows for a one-based count, so subtracting 1 gives the zero-based row
		// of the current item: item 7 gives getCurRow(8) − 1 = 2. Since adapter.getCount() counts
		// rows, a row within the last three is then pulled back to count − 3; with 5 rows, row 4
		// becomes row 2.
		position = getCurRow(currPosition + 1) - 1;
		
		// split three. one row, three col
		if (position >= adapter.getCount() - 3)
			position = adapter.getCount() - 3;

		// For example, item 7 with diffPosition 3 gives getCurRow(11) − 1 = 3, so the list scrolls
		// one row.
		int allPosition = message.diffPosition + currPosition;
		allPosition = getCurRow(allPosition + 1) - 1;

		// Each row is taken to be a third of the screen width tall. The list scrolls by that
		// height times the row difference, then selects the clamped row.
		if (allPosition < adapter.getCount()) {
			listView.smoothScrollBy(
					(CommonConstant.MOBSCREENWIDTH / 3) * (allPosition - position),
					0);
			listView.setSelection(position);
		}
	}

	/**
	 * Ceiling of pos / 3, which is the number of rows needed for pos items: getCurRow(7) is 3,
	 * getCurRow(6) is 2 and getCurRow(0) is 0.
	 */
	public int getCurRow(int pos) {
		int total = pos / 3 + ((pos % 3 == 0) ? 0 : 1);
		return total;
	}

	public void setPhotoItem(List itemLiteList, int id) {
		// prevent clear data when back backfragment
		if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null) {
		} else if (itemLiteList == this.itemLiteList) {
			// When the same list object comes back, the rows are rebuilt from it so additions and
			// removals made through the shared list show up; the id is left as it was.
			if (adapter != null)
				adapter.addHeaderItem(rebuildListItem(this.itemLiteList), true);

			return;
		}

		// In every other case the id and list are replaced. The adapter is filled only if the view
		// already exists; otherwise onCreateView does it.
		userEntity.id = id;
		this.itemLiteList = itemLiteList;
		if (adapter != null)
			loadLocalData();
	}

	public void removeItem(YSObjectEntity objectEntity) {
		// Removing one item shifts every later item to a new row and column, so all rows are
		// rebuilt from the flat list.
		itemLiteList.remove(objectEntity);
		adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
	}

	protected List rebuildListItem(List items) {
		// rebuild list item
		List rebuildItems = null;
		// A null input gives null, not an empty list.
		if (items == null) {
		} else {
			rebuildItems = new ArrayList();
			// Example: 7 items give row = 2 full rows from indices 0–5 and column = 1, so index 6
			// forms a third row on its own.
			int row = items.size() / 3;
			int column = items.size() % 3;

			for (int j = 0; j < row; j++) {
				YSItemGridEntity gridNineEntity = new YSItemGridEntity();
				gridNineEntity.lite_01 = (YSItemLiteEntity) items.get(j * 3 + 0);
				gridNineEntity.lite_02 = (YSItemLiteEntity) items.get(j * 3 + 1);
				gridNineEntity.lite_03 = (YSItemLiteEntity) items.get(j * 3 + 2);
				// A row takes cdate and indexDate from its last item, which the footer cursor then
				// reads.
				gridNineEntity.cdate = gridNineEntity.lite_03.cdate;
				gridNineEntity.indexDate = gridNineEntity.lite_03.indexDate;
				rebuildItems.add(gridNineEntity);
			}

			if (column != 0) {
				YSItemGridEntity gridNineEntity = new YSItemGridEntity();

				if (column == 2) {
					gridNineEntity.lite_01 = (YSItemLiteEntity) items
							.get(row * 3 + 0);
					gridNineEntity.lite_02 = (YSItemLiteEntity) items
							.get(row * 3 + 1);
					gridNineEntity.cdate = gridNineEntity.lite_02.cdate;
					gridNineEntity.indexDate = gridNineEntity.lite_02.indexDate;
				} else if (column == 1) {
					gridNineEntity.lite_01 = (YSItemLiteEntity) items
							.get(row * 3 + 0);
					gridNineEntity.cdate = gridNineEntity.lite_01.cdate;
					gridNineEntity.indexDate = gridNineEntity.lite_01.indexDate;
				}

				rebuildItems.add(gridNineEntity);
			}
		}

		return rebuildItems;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
