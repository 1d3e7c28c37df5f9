/*
 * Shows the signed-in user's own photos as a timeline list, using its own YSUserPhotoTimeAdapter
 * and the inherited itemLiteList as a cache. The cache is taken from setPhotoItem and replayed by
 * loadLocalData. A refresh reloads items before the current time and refills the cache in place,
 * while load-more asks for items older than the last shown item's cdate and adds them only to the
 * adapter. In both cases a 24-item page keeps load-more on, and a shorter one ends it. Scrolling
 * is driven from outside: onScrollPosition follows position messages, and onCallBack handles tab
 * clicks by scrolling to the top and optionally refreshing.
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
import zone.yes.control.adapter.ysuser.photo.YSUserPhotoTimeAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoTimeLineFragment;

public class YSMePhotoTimeLineFragment extends YSUserPhotoTimeLineFragment {

    public static final String TAG = YSMePhotoTimeLineFragment.class.getName();

    /**
     * Created in initViewData; every loader and scroll method here goes through this field.
     */
    private YSUserPhotoTimeAdapter adapter;
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    protected void initViewData() {
        adapter = new YSUserPhotoTimeAdapter(mContext, this);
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
                // one with autoRefresh.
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
                // Replaces the adapter contents with the fresh first page.
                adapter.addHeaderItem(items, true);
                //data cache
                itemLiteList.clear();
                itemLiteList.addAll(items);
                // For example, 24 returned items keep load-more on, and 20 end paging.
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
                // A failed refresh ends paging and shows the error footer with the general
                // load-more error text.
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
            String strDate = ((YSItemLiteEntity) adapter.getLastObject()).cdate;
            // The last shown item's cdate, converted by strToDateLong, is the cursor for the next,
            // older page.
            date = DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeItem(date, new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {
            @Override
            public void onSuccessUserItem(int statusCode, List items) {
                // Load-more pages go only to the adapter; the cached list keeps just the refreshed
                // first page.
                adapter.addFooterItem(items);
                if (items.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed page uses the refresh-worded error text and leaves the items already
                // loaded in place.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    @Override
    protected void loadLocalData() {
        if (itemLiteList != null) {
            // Replaces the adapter contents with the cached list and sets the footer using the
            // same 24-item rule.
            adapter.addHeaderItem(itemLiteList, true);
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
            } else {
                loadMore.loadMoreFinish(false, true);
            }
        }
    }

    @Override
    public void setPhotoItem(List itemLiteList, int id) {
        // Reloads when getObjectAt finds nothing at index 0 of the current list, or when a
        // different list instance arrives. Otherwise the call is ignored. Before initViewData the
        // list and id are only stored.
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null || itemLiteList != this.itemLiteList) {
            meEntity.id = id;
            this.itemLiteList = itemLiteList;
            if (adapter != null) {
                loadLocalData();
            }
        }
    }

    @Override
    public void onScrollPosition(ItemLiteMessage message) {
        // The message gives the number of rows to move (its sign gives the direction) and the row
        // to land on.
        int diffPosition = message.diffPosition;
        int abs_diffPosition = Math.abs(diffPosition);
        int currPosition = message.currentPosition;
        // Keeps the target off the very last row. For example, with 10 rows, a target of 9 becomes
        // 8.
        if (currPosition == adapter.getCount() - 1) { //末页最后一个item
            currPosition = adapter.getCount() - 2;
        }
        // Moves only when the jump is smaller than the row count. With 10 rows, a diff of 3
        // scrolls by three cell heights with zero duration and then selects the target row.
        if (abs_diffPosition < adapter.getCount()) {
            listView.smoothScrollBy(CommonConstant.HOMEITEMLITECELLHEIGHT * diffPosition, 0);
            listView.setSelection(currPosition);
        }
    }

    public void refreshItemAid(int item_id, int new_aid) {
        adapter.refreshItemAid(item_id, new_aid);
    }

    @Override
    public void removeItem(YSObjectEntity objectEntity) {
        adapter.removeItem(objectEntity);
    }

    /**
     * Action 0 only scrolls to the top. Action 1 also calls autoRefresh 100 ms later, after the
     * scroll has begun; without ptrFrame it does nothing.
     */
    @Override
    public void onCallBack(int action) {
        switch (action) {
            case 0:
                YSLog.i(TAG, TAG + "------------>nav tab click");
                scrollToTop();
                break;
            case 1:
                YSLog.i(TAG, TAG + "------------>tab click");
                if (ptrFrame != null) {
                    scrollToTop();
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
            // Scrolls up one full cell height per row. For example, from position 48 that is 48
            // cells' height over (48/24+2)*400 = 1600 ms.
            listView.smoothScrollBy(-CommonConstant.HOMEITEMLITECELLHEIGHT * currentItemPosioton, (currentItemPosioton / 24 + 2) * 400);
            // 400 ms later the smooth scroll is stopped and the list jumps straight to row 0,
            // cutting the long animation short.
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
