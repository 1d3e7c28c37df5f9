/*
 * Loads the items of one item tag into the gallery inherited from YSYesItemLiteGalleryFragment and
 * pages through them by creation date. setItemTagEntity must be called first, because both load
 * methods return without a request while the entity is null. loadHeaderData fetches the first page
 * using the current time and adds it at the head. loadFooterData uses the adapter's last item as
 * the cursor and appends the next page. Both methods share the inherited loadMoreInit flag with
 * the load-more footer: a page of 24 or more items keeps loading enabled, and a shorter page ends
 * it.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.tag;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.response.ystag.YSItemTagHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;

/**
 * Item tag Gallery
 */
public class YSItemTagPhotoGalleryFragment extends YSYesItemLiteGalleryFragment {
    public static final String TAG = YSItemTagPhotoGalleryFragment.class.getName();

    private YSItemTagEntity itemTagEntity;

    @Override
    protected void loadHeaderData() {
        if (itemTagEntity == null) {
            return;
        }

        // The current time is the cursor for the first page, so the request starts from the newest
        // point.
        String cdate = DateUtil.getDateTime();
        itemTagEntity.loadItemTagIndex(cdate, new YSItemTagHttpResponseHandler(YSItemTagHttpResponseHandler.ITEM_TAG_RESPONSE_TYPE.ITEM_TAG_INDEX) {
            @Override
            public void onSuccessItemTagIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                yesItemLiteAdapter.addHeaderItem(itemLiteList);
                //更新ptr的状态
                ptrFrame.refreshComplete();

                // Only the first header load sets up the footer. Later refreshes leave it alone
                // until a short footer page clears loadMoreInit again.
                if (!loadMoreInit) {        //如果是第一次
                    // A null list or a short one, for example 10 items, marks the list as
                    // finished. A list of 24 or more leaves more pages loadable.
                    if (itemLiteList != null && itemLiteList.size() >= 24) {
                        loadMore.loadMoreFinish(false, true);
                    } else {
                        loadMore.loadMoreFinish(false, false);
                    }

                    loadMoreInit = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                //更新ptr的状态
                ptrFrame.refreshComplete();
                // The spinner is already stopped above. On a failed first load the footer is also
                // closed and shows the error text.
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
            }
        });
    }

    @Override
    protected void loadFooterData() {
        if (itemTagEntity == null) {
            return;
        }
        String cdate = DateUtil.getDateTime();
        // Once items are shown, the last item's cdate, passed through DateUtil.strToDateLong,
        // replaces the current time, so the request continues after that item.
        if (yesItemLiteAdapter.getLastObject() != null) {
            YSItemLiteEntity lastObject = (YSItemLiteEntity) yesItemLiteAdapter.getLastObject();
            cdate = lastObject.cdate;
            cdate = DateUtil.strToDateLong(cdate);
        }

        itemTagEntity.loadItemTagItem(cdate, new YSItemTagHttpResponseHandler(YSItemTagHttpResponseHandler.ITEM_TAG_RESPONSE_TYPE.ITEM_TAG_ITEM) {
            @Override
            public void onSuccessItemTagItem(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                yesItemLiteAdapter.addFooterItem(itemLiteList);
                // A page shorter than 24 ends loading and resets loadMoreInit, so the next header
                // load sets up the footer again.
                if (itemLiteList.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = false;
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed page shows the refresh error text in the footer and leaves loadMoreInit
                // unchanged.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    /**
     * No local list exists for a tag, so data comes only from the two load methods above.
     */
    @Override
    protected void loadLocalData() {

    }


    /**
     * 设置ItemTag实体
     *
     * @param itemTagEntity
     */
    public void setItemTagEntity(YSItemTagEntity itemTagEntity) {
        // Set this before any load runs, or both load methods return at once.
        this.itemTagEntity = itemTagEntity;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
