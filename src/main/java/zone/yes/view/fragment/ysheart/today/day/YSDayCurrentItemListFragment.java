/*
 * Shows today's items in a paged gallery list. It reuses the gallery parent's list, ptrFrame,
 * loadMore, adapter and loadMoreInit fields but loads by date. A refresh scheduled at start loads
 * the first page through loadHeaderData. Reaching the end of the list calls loadFooterData, which
 * passes the last loaded item's cdate as the date. A page of fewer than 24 items marks the end of
 * the data. An event handler reacts to item messages for this fragment's position: it either
 * scrolls to the reported item or removes a deleted one, then leaves the screen.
 */
package zone.yes.view.fragment.ysheart.today.day;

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
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;

public class YSDayCurrentItemListFragment extends YSYesItemLiteGalleryFragment
{

    public static final String TAG = YSDayCurrentItemListFragment.class.getName();
    private YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();

    @Override
    protected void initViewData() {
        yesItemLiteAdapter = new YSItemLiteGalleryAdapter(mContext);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(yesItemLiteAdapter);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull gestures are blocked, so the header load runs only from the scheduled
                // autoRefresh.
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

        //滚动时暂停加载图片
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        // The pause listener is attached to the load-more container rather than directly to
        // listView.
        loadMore.setOnScrollListener(listener);
        // The first load is posted 150 ms later and reaches loadHeaderData through onRefreshBegin.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 150L);

        eventHandler = new EventHandler() {
            public void onEvent(ItemLiteMessage message){
                // Messages for other fragment positions are ignored.
                if(message.fragmentPosition==fragmentPosition) {
                    if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_HEART) {
                        int diffPosition = message.diffPosition;
                        int abs_diffPosition = Math.abs(diffPosition);
                        int currPosition = message.currentPosition;
                        // A current position at the last index is moved back by one. For example,
                        // with 10 rows, position 9 becomes 8.
                        if (currPosition == yesItemLiteAdapter.getCount() - 1) {
                            currPosition = yesItemLiteAdapter.getCount() - 2;
                        }
                        // Nothing happens unless the distance is smaller than the row count.
                        // Otherwise the list scrolls by diffPosition rows of
                        // HOMEITEMLITECELLHEIGHT pixels with zero duration (a distance of 3
                        // scrolls 3 cell heights), selects currPosition and closes the screen.
                        if (abs_diffPosition < yesItemLiteAdapter.getCount()) {
                            listView.smoothScrollBy(diffPosition * CommonConstant.HOMEITEMLITECELLHEIGHT, 0);
                            listView.setSelection(currPosition);
                            onBack(R.anim.next_right_out);
                        }
                    } else if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE) {
                        // The item is removed only when the message is flagged as a delete, and
                        // the screen then closes.
                        if (message.delete) {
                            yesItemLiteAdapter.removeItem(message.removeObj);
                            onBack(R.anim.next_right_out);
                        }
                    }
                }
            }
        };
        // The handler is registered with mContext only if it is not registered already.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    @Override
    protected void loadHeaderData() {
        // The first page is requested with the current date time.
        itemLiteEntity.loadItemToday(DateUtil.getDateTime(), new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_LITE_INDEX_FOOTER) {
            @Override
            public void onSuccessItemLiteIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                ptrFrame.refreshComplete();
                yesItemLiteAdapter.addHeaderItem(itemLiteList);
                // The footer state is set only after the first successful header load, so later
                // header refreshes keep it. The second argument of loadMoreFinish says whether
                // more may load: 30 items allow more, while 10 end the list.
                if(!loadMoreInit) {
                    if(itemLiteList.size()<24){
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
                // A failed first load marks the footer finished and shows the load-more error
                // text.
                if(!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
            }
        });
    }

    @Override
    protected void loadFooterData() {
        String date = DateUtil.getDateTime();
        // With no item loaded yet, the request falls back to the current date time. Otherwise it
        // uses the last item's cdate converted by strToDateLong.
        if(yesItemLiteAdapter.getLastObject()!=null) {
            String strDate = ((YSItemLiteEntity) yesItemLiteAdapter.getLastObject()).cdate;
            date = DateUtil.strToDateLong(strDate);
        }
        itemLiteEntity.loadItemToday(date, new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_LITE_INDEX_FOOTER) {
            @Override
            public void onSuccessItemLiteIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                yesItemLiteAdapter.addFooterItem(itemLiteList);
                //如果返回的数据小于24则没有了
                if (itemLiteList.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                    // Reaching the end clears loadMoreInit, so the next successful header load
                    // sets the footer state again.
                    loadMoreInit = false;
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A footer failure shows the refresh error text and leaves loadMoreInit unchanged.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    @Override
    protected void loadLocalData() {

    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


}
