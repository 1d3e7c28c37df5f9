/*
 * Shows the card list in the gallery list view inherited from YSYesItemLiteGalleryFragment.
 * initViewData sets up the adapter, a refresh handler, a load-more handler and an ItemLiteMessage
 * handler, and schedules the first network load 150 ms later. The pull gesture is refused and
 * loadFooterData does nothing, so items arrive only through loadHeaderData (network) and
 * loadLocalData (stored list); both use the adapter's addHeaderItem. Messages from a detail screen
 * can either scroll the list to match the item that screen shows or remove a deleted item, and
 * then call onBack.
 */
package zone.yes.view.fragment.yscamera.cards;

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
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;

public class YSItemCardListFragment extends YSYesItemLiteGalleryFragment {

    public static final String TAG = YSItemCardListFragment.class.getName();

    /**
     * A single entity is used as the source for both the network request and the stored card list.
     */
    private YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();


    /**
     * 初始化ItemAdapter
     */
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
                // Returning false means the pull gesture never starts a refresh, so
                // pull-to-refresh is in effect turned off for this list.
                return false;
            }
        });
        loadMore.useNoneFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
        // The universal image loader pauses image loading while the list scrolls and while it
        // flings, and resumes when it stops.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // The first load is posted to run on the UI thread 150 ms after setup, not directly inside
        // initViewData.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHeaderData();
            }
        }, 150);

        eventHandler = new EventHandler() {
            @SuppressWarnings("unused")
            public void onEvent(ItemLiteMessage message) {
                // Messages meant for another fragment position are ignored.
                if (message.fragmentPosition == fragmentPosition) {
                    if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_HEART) {
                        int diffPosition = message.diffPosition;
                        int abs_diffPosition = Math.abs(diffPosition);
                        int currPosition = message.currentPosition;
                        // If the current position is the last adapter index, it is moved back by
                        // one; for example, with 10 items, position 9 becomes 8.
                        if (currPosition == yesItemLiteAdapter.getCount() - 1) {
                            currPosition = yesItemLiteAdapter.getCount() - 2;
                        }
                        // The list scrolls only when the size of the jump is smaller than the item
                        // count; for example, with 10 items and a diff of -3, it scrolls by -3
                        // times the cell height, selects the position and goes back. A larger jump
                        // leaves the list as it is and does not go back.
                        if (abs_diffPosition < yesItemLiteAdapter.getCount()) {
                            listView.smoothScrollBy(diffPosition * CommonConstant.HOMEITEMLITECELLHEIGHT, 0);
                            listView.setSelection(currPosition);
                            onBack(R.anim.next_right_out);
                        }
                    } else if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE) {
                        // An item is removed, and the screen goes back, only when the message's
                        // delete flag is set.
                        if (message.delete) {
                            yesItemLiteAdapter.removeItem(message.removeObj);
                            onBack(R.anim.next_right_out);
                        }
                    }
                }
            }
        };
        // Registers the handler against mContext, and only if it is not already registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    /**
     * 第一次加载数据
     */
    @Override
    protected void loadHeaderData() {
        itemLiteEntity.loadItemCardList(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_LITE_CARD_LIST) {
            @Override
            public void onSuccessItemCardList(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                ptrFrame.refreshComplete();
                yesItemLiteAdapter.addHeaderItem(itemLiteList);
                // loadMoreInit makes the first successful load call loadMoreFinish(false, false)
                // once; later successes only add items.
                if (!loadMoreInit) {
                    loadMoreInit = true;
                    loadMore.loadMoreFinish(false, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                // This path never sets loadMoreInit, so each failure before the first success
                // shows the load-more error text again.
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
            }
        });
    }

    /**
     * Left empty, so the load-more handler's call changes nothing.
     */
    @Override
    protected void loadFooterData() {

    }

    /**
     * 加载本地数据
     */
    @Override
    protected void loadLocalData() {
        // Adds the stored card list through the same addHeaderItem path that the network result
        // uses.
        yesItemLiteAdapter.addHeaderItem(itemLiteEntity.getLocalItemCardList(null));
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
