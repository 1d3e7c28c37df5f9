/*
 * Shows the signed-in user's own photos as a nine-cell grid list, backed by a raw item list that
 * is passed through rebuildListItem each time the adapter is filled. The raw list comes from
 * setPhotoItem, is refilled by a refresh, and grows with each load-more page, so a removal or a
 * replay can rebuild the whole grid from it. Requests go through meEntity.loadMeItem with a time
 * cursor: the current time for a refresh, and the last grid entry's cdate for load-more. A page of
 * 24 items leaves load-more on, and fewer ends it. Tab clicks arrive through onCallBack, which
 * scrolls to the top and can start a refresh.
 */
package zone.yes.view.fragment.ysuser.photo.me;

import android.view.View;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysuser.photo.YSUserPhotoGridAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.wrap.YSItemGridEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoGridNineFragment;

public class YSMePhotoGridNineFragment extends YSUserPhotoGridNineFragment {

    public static final String TAG = YSMePhotoGridNineFragment.class.getName();

    /**
     * Raw, unrebuilt items. This is the caller's list instance, and the refresh and load-more
     * callbacks change it in place.
     */
    protected List itemLiteList;
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    protected void initViewData() {

        adapter = new YSUserPhotoGridAdapter(mContext);

        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps a pull gesture from starting a refresh; onCallBack starts
                // one with autoRefresh instead.
                return false;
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

    @Override
    protected void loadHeaderData() {
        meEntity.loadMeItem(DateUtil.getDateTime(), new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {
            @Override
            public void onSuccessUserItem(int statusCode, List items) {
                ptrFrame.refreshComplete();
                // The adapter receives the rebuilt grid rows, while the cache below keeps the raw
                // items.
                adapter.addHeaderItem(rebuildListItem(items), true);
                //缓存数据
                itemLiteList.clear();
                itemLiteList.addAll(items);
                // Page size 24: for example, a refresh that returns 24 items keeps load-more on,
                // and 12 items end it.
                if (items.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                // A failed refresh always ends paging and shows the error footer, even when cached
                // items are still displayed.
                loadMore.loadMoreFinish(false, false);
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
            }
        });
    }

    @Override
    protected void loadFooterData() {
        String date = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            //适配器无数据时getLastObject为空，此时使用当前时间
            String strDate = ((YSItemGridEntity) adapter.getLastObject()).cdate;
            date = DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeItem(date, new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {
            @Override
            public void onSuccessUserItem(int statusCode, List items) {
                // Only the new page is rebuilt and appended to the adapter.
                adapter.addFooterItem(rebuildListItem(items));
                // Appending to the raw list keeps it in step with the grid, so removeItem and
                // later replays include every loaded page.
                itemLiteList.addAll(items);
                if (items.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    @Override
    protected void loadLocalData() {
        if (itemLiteList != null) {
            // Replaces the grid with the whole cached list, rebuilt.
            adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
            } else {
                loadMore.loadMoreFinish(false, true);
            }
        }
    }

    @Override
    public void setPhotoItem(List itemLiteList, int id) {
        // When the same list instance comes back and it has an item at index 0, the grid is only
        // redrawn from it. Otherwise the id and list are replaced and loadLocalData runs once the
        // adapter exists.
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) != null && itemLiteList == this.itemLiteList) {
            if (adapter != null) {
                adapter.addHeaderItem(rebuildListItem(this.itemLiteList), true);
            }
        } else {
            meEntity.id = id;
            this.itemLiteList = itemLiteList;
            if (adapter != null) {
                loadLocalData();
            }
        }
    }

    @Override
    public void removeItem(YSObjectEntity objectEntity) {
        // Removes the item from the raw list and rebuilds the entire grid, because grid rows are
        // derived from the raw items.
        itemLiteList.remove(objectEntity);
        adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
    }

    @Override
    public void onCallBack(int action) {
        switch (action) {
            // Action 0 only scrolls to the top; action 1 also starts a refresh.
            case 0:
                YSLog.i(TAG, TAG + "------------>nav tab click");
                scrollToTop();
                break;
            case 1:
                YSLog.i(TAG, TAG + "------------>tab click");
                if (ptrFrame != null) {
                    scrollToTop();
                    // The 100 ms delay lets the scroll begin before autoRefresh shows the header;
                    // without ptrFrame nothing happens.
                    ptrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrFrame.autoRefresh(true);
                        }
                    }, 100);
                }
                break;
        }
    }

    public void scrollToTop() {
        int currentItemPosioton = listView.getFirstVisiblePosition();
        if (currentItemPosioton > 24) {
            // Scrolls up by half a cell height per row. For example, from position 48 that is 24
            // cells' height over (48/24+2)*400 = 1600 ms.
            listView.smoothScrollBy(-CommonConstant.HOMEITEMLITECELLHEIGHT / 2 * currentItemPosioton, (currentItemPosioton / 24 + 2) * 400);
            // After 400 ms the smooth scroll is stopped and the list jumps to row 0, so long lists
            // do not animate all the way.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollBy(0, 0);//停止当前滚动
                    listView.setSelection(0);
                }
            }, 400);
        } else {
            // Within the first 25 rows, a plain smooth scroll to row 0 is used.
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
