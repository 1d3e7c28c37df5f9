/*
 * Gallery style of a user's photos. It first fills the inherited list view from the list handed
 * over by setPhotoItem, then pages further items from the server each time the user reaches the
 * footer. Pull-to-refresh is turned off, so the footer is the only way this screen loads more. The
 * parent pager fragment calls onScrollPosition and removeItem on it.
 */
package zone.yes.view.fragment.ysuser.photo.user;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;

public class YSUserPhotoGalleryFragment extends YSYesItemLiteGalleryFragment {
	public static final String TAG = YSUserPhotoGalleryFragment.class.getName();

	private YSUserEntity userEntity = new YSUserEntity();
	private List itemLiteList;

	@Override
	protected void initViewData() {
		yesItemLiteAdapter = new YSItemLiteGalleryAdapter(mContext);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(yesItemLiteAdapter);

		// checkCanDoRefresh returns false, so a pull never starts; onRefreshBegin still completes
		// at once if it is ever called.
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
		// Image loading pauses while the list scrolls or flings.
		loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	@Override
	protected void loadFooterData() {
		// The page cursor is the current time for an empty list; otherwise it is the cdate of the
		// last shown item, converted by strToDateLong.
		String date = DateUtil.getDateTime();
		if (yesItemLiteAdapter.getLastObject() != null) {
			String strDate = ((YSItemLiteEntity) yesItemLiteAdapter
					.getLastObject()).cdate;
			date = (DateUtil.strToDateLong(strDate));
		}

		userEntity.loadUserItem(date, new YSUserHttpResponseHandler(
				YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {

			@Override
			public void onSuccessUserItem(int statusCode, List items) {
				yesItemLiteAdapter.addFooterItem(items);

				// loadMoreInit is set only by a header load, which this screen never starts, so
				// every page sets the finish state. Fewer than 24 items means no further page.
				if (!loadMoreInit) {
					if (items.size() < 24)
						loadMore.loadMoreFinish(false, false);
					else
						loadMore.loadMoreFinish(false, true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				// On failure the footer is marked as having nothing more and shows the error text.
				if (!loadMoreInit) {
					loadMore.loadMoreFinish(false, false);
					loadMore
							.loadMoreError(
									statusCode,
									mContext.getResources()
											.getString(
													R.string.viewlist_load_more_error));
				}
			}
		});
	}

	@Override
	protected void loadLocalData() {
		// Nothing happens until a list has been given.
		if (itemLiteList != null) {
			yesItemLiteAdapter.addHeaderItem(itemLiteList);

			// single page check
			if (itemLiteList.size() < 24) {
				loadMore.loadMoreFinish(false, false);
				// A short first page also clears loadMoreInit, so later footer results set the
				// finish state themselves.
				loadMoreInit = false;
			} else {
				loadMore.loadMoreFinish(false, true);
			}
		}
	}

	/**
	 * The guard skips only when the stored list has a first element and the same list object is
	 * passed again. Otherwise the id and list are replaced, and the adapter is filled at once if
	 * it already exists.
	 */
	public void setPhotoItem(List itemLiteList, int id) {
		// prevent clear data when back backfragment
		if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null) {
		} else if (itemLiteList == this.itemLiteList) {
			return;
		}

		this.userEntity.id = id;
		this.itemLiteList = itemLiteList;

		if (this.yesItemLiteAdapter != null)
			this.loadLocalData();
	}

	public void onScrollPosition(ItemLiteMessage message) {
		int diffPosition = message.diffPosition;
		int abs_diffPosition = Math.abs(diffPosition);
		int currPosition = message.currentPosition;

		// the last position is moved back by one
		if (currPosition == yesItemLiteAdapter.getCount() - 1)
			currPosition = yesItemLiteAdapter.getCount() - 2;
		// The jump runs only when its size is less than the item count. The list scrolls by
		// diffPosition fixed-height cells and then selects the clamped position. Example: with 10
		// items and current position 9, position 8 is selected.
		if (abs_diffPosition < yesItemLiteAdapter.getCount()) {
			listView.smoothScrollBy(
					CommonConstant.HOMEITEMLITECELLHEIGHT * diffPosition, 0);
			listView.setSelection(currPosition);
		}
	}

	/**
	 * Only the adapter is changed here; the parent removes the item from the shared list itself.
	 */
	public void removeItem(YSObjectEntity objectEntity) {
		yesItemLiteAdapter.removeItem(objectEntity);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
