/*
 * Shows the signed-in user's own photos as a gallery list. It is first filled from a list handed
 * in through setPhotoItem, then refreshed and paged from the server through meEntity.loadMeItem. A
 * refresh asks for items before the current time and replaces both the adapter contents and the
 * cached list; load-more asks for items before the last shown item's cdate and appends them. A
 * page of 24 items means more may follow, and fewer ends paging. The inherited loadMoreInit flag
 * links the paths: a refresh sets the footer state only while the flag is false, and paging that
 * reaches its end clears it again.
 */
package zone.yes.view.fragment.ysuser.photo.me;

import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoGalleryFragment;

public class YSMePhotoGalleryFragment extends YSUserPhotoGalleryFragment {

    public static final String TAG = YSMePhotoGalleryFragment.class.getName();

    /**
     * Holds the user id set in setPhotoItem; every refresh and load-more request goes through it.
     */
    private YSMeEntity meEntity = new YSMeEntity();
    /**
     * The caller's own list instance, not a copy, so the in-place refill after a refresh also
     * changes the caller's list.
     */
    private List itemLiteList;

    @Override
    protected void initViewData() {
        yesItemLiteAdapter = new YSItemLiteGalleryAdapter(mContext, this);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(yesItemLiteAdapter);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps a pull gesture from starting a refresh, so loadHeaderData
                // runs only when a refresh is started another way.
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

        // The two true flags pause image loading both while the list scrolls and while it flings.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    protected void loadHeaderData() {
        meEntity.loadMeItem(DateUtil.getDateTime(), new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {
            @Override
            public void onSuccessUserItem(int statusCode, List items) {
                ptrFrame.refreshComplete();
                yesItemLiteAdapter.addHeaderItem(items, true);
                // Refilled in place rather than reassigned, so setPhotoItem's reference comparison
                // still matches the caller's list.
                itemLiteList.clear();
                itemLiteList.addAll(items);
                // Only the first refresh, or the first after paging ended, sets the footer. For
                // example, 24 items leave load-more on, while 23 items end it.
                if (!loadMoreInit) {
                    if (items.size() < 24) {
                        loadMore.loadMoreFinish(false, false);
                    } else {
                        loadMore.loadMoreFinish(false, true);
                    }
                    loadMoreInit = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                // The error footer is shown only before any refresh has succeeded; later failures
                // just close the refresh header.
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
            }
        });
    }

    @Override
    protected void loadFooterData() {
        String date = DateUtil.getDateTime();
        if (yesItemLiteAdapter.getLastObject() != null) {
            //适配器无数据时getLastObject为空，此时使用当前时间
            String strDate = ((YSItemLiteEntity) yesItemLiteAdapter.getLastObject()).cdate;
            // The oldest shown item's cdate, converted by strToDateLong, is the paging cursor, so
            // each page continues from where the last one stopped.
            date = DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeItem(date, new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {
            @Override
            public void onSuccessUserItem(int statusCode, List items) {
                yesItemLiteAdapter.addFooterItem(items);
                // A short page ends paging and clears loadMoreInit, so the next successful refresh
                // decides the footer again.
                if (items.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = false;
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
            // Replays the cached items into the adapter; unlike a refresh, this call passes no
            // second argument.
            yesItemLiteAdapter.addHeaderItem(itemLiteList);
            //添加缓存后继续判断
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
                loadMoreInit = false;
            } else {
                loadMore.loadMoreFinish(false, true);
            }
        }
    }

    @Override
    public void setPhotoItem(List itemLiteList, int id) {
        // Reloads when getObjectAt finds nothing at index 0 of the current list, or when a
        // different list instance arrives; passing the same filled list again does nothing.
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null || itemLiteList != this.itemLiteList) {
            meEntity.id = id;
            this.itemLiteList = itemLiteList;
            // The adapter exists only after initViewData, so before that the list and id are just
            // stored.
            if (yesItemLiteAdapter != null) {
                loadLocalData();
            }
        }
    }

    public void refreshItemAid(int item_id, int new_aid) {
        yesItemLiteAdapter.refreshItemAid(item_id, new_aid);
    }

    @Override
    public void removeItem(YSObjectEntity objectEntity) {
        yesItemLiteAdapter.removeItem(objectEntity);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
