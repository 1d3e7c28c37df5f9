/*
 * Shows a user's photo items in a list, with an end-of-list footer that pages in older items but
 * no working pull-to-refresh. The view is built once in onCreateView and reused afterwards. A list
 * handed in through setPhotoItem is shown as the first page, and each footer load asks userEntity
 * for items older than the adapter's last item. Both paths append to the same adapter and use the
 * same rule: fewer than 24 items ends paging. Callers can also scroll the list to follow another
 * view's position, or remove a single item.
 */
package zone.yes.view.fragment.ysuser.photo.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSUserPhotoTimeLineFragment extends YSAbstractMainFragment {

    public static final String TAG = YSUserPhotoTimeLineFragment.class.getName();


    protected PtrClassicYesFrameLayout ptrFrame;
    protected LoadMoreListViewContainer loadMore;
    protected ListView listView;
    protected YSUserPhotoTimeAdapter adapter;

    /**
     * Starting page given by setPhotoItem; it stays null until a caller supplies a list.
     */
    protected List itemLiteList;
    /**
     * Holds the user id set in setPhotoItem, and loadFooterData sends its paging requests through
     * it.
     */
    private YSUserEntity userEntity = new YSUserEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept, so a second onCreateView call skips setup and does not add
        // the local data again.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_user_photo_time_line, container, false);

            // Order matters: initViewData needs the views found by initView, and loadLocalData
            // needs the adapter created by initViewData.
            initView(contentView);
            initViewData();
            loadLocalData();
        }

        return contentView;
    }


    protected void initView(View view) {
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.user_photo_time_line_frame);
        loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.user_photo_time_line_loadmore);
        listView = (ListView) view.findViewById(R.id.id_scrolllayout_innerlineview);

    }

    protected void initViewData() {

        adapter = new YSUserPhotoTimeAdapter(mContext);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull gesture never starts a refresh, so onRefreshBegin
                // is not reached from a pull.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                ptrFrame.refreshComplete();
            }
        });

        // load more container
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
        // With no items in the adapter, the current time is the cursor, so the first page fetched
        // is the newest one.
        String date = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            String strDate = ((YSItemLiteEntity) adapter.getLastObject()).cdate;
            // Otherwise the last item's cdate becomes the cursor, so each page continues from
            // older items than the ones already shown.
            date = DateUtil.strToDateLong(strDate);

        }

        userEntity.loadUserItem(date, new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ITEM) {
            @Override
            public void onSuccessUserItem(int statusCode, List userItemList) {
                adapter.addFooterItem(userItemList);

                // A short page ends paging: 10 items gives loadMoreFinish(false, false), and 24 or
                // more keeps the footer active.
                if (userItemList.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The footer shows an error instead of finishing, so the user can try the load
                // again.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }

        });
    }

    protected void loadLocalData() {
        // Before setPhotoItem supplies a list, this does nothing and the list stays empty until
        // the footer loads.
        if (itemLiteList != null) {
            adapter.addHeaderItem(itemLiteList);

            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
            } else {
                loadMore.loadMoreFinish(false, true);
            }
        }
    }

    public void setPhotoItem(List list, int userId) {

        // The list is replaced when the current list is empty or missing, or when a different list
        // object is passed. Passing the same non-empty list again does nothing, which avoids
        // adding its items twice.
        if (CollectionUtil.getObjectAt(0, itemLiteList) == null || list != itemLiteList) {
            userEntity.id = userId;
            itemLiteList = list;
            // Before the view exists, adapter is null and only the list is stored; onCreateView
            // then shows it through loadLocalData.
            if (adapter != null) {
                loadLocalData();

            }
        }

    }

    public void onScrollPosition(ItemLiteMessage itemLiteMessage) {
        int diffPosition = itemLiteMessage.diffPosition;
        int abs_diffPosition = Math.abs(diffPosition);
        int currPosition = itemLiteMessage.currentPosition;

        // A position on the last row moves back one: with 10 rows, position 9 becomes 8.
        if (currPosition == adapter.getCount() - 1) {
            currPosition = adapter.getCount() - 2;
        }

        // Jumps as large as the row count or larger are ignored. Smaller ones scroll by diff rows
        // of the fixed cell height and then select the position.
        if (abs_diffPosition < adapter.getCount()) {
            listView.smoothScrollBy(CommonConstant.HOMEITEMLITECELLHEIGHT * diffPosition, 0);
            listView.setSelection(currPosition);
        }

    }

    public void removeItem(YSObjectEntity ysObjectEntity) {

        adapter.removeItem(ysObjectEntity);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
