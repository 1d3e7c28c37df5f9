/*
 * Shows friend-circle photos as a timeline list with its own YSTopicPhotoTimeAdapter, filled from
 * a list handed in by the parent and extended from the server. The paging follows the gallery
 * page: reload from the current time, next page anchored to the last item's cdate, and loading
 * more turned off below 24 items. onCallBack reacts to tab clicks: a click on the current tab
 * scrolls to the top and then starts a refresh in code, while a click on the nav bar only scrolls.
 */
package zone.yes.view.fragment.yschat.property.friendcircle;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysexplore.property.YSTopicPhotoTimeAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoTimeLineFragment;

public class YSMyFriendCirclePhotoTimeLineFragment extends YSUserPhotoTimeLineFragment{
    public static final String TAG=YSMyFriendCirclePhotoTimeLineFragment.class.getName();

    private YSMeEntity meEntity=new YSMeEntity();
    /**
     * This page's own adapter; every fill, append and removal below goes through it.
     */
    private YSTopicPhotoTimeAdapter adapter;

    @Override
    protected void initViewData() {
        adapter=new YSTopicPhotoTimeAdapter(this.mContext);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) { //不显示下拉
                // A pull gesture never starts a refresh; onRefreshBegin runs only through
                // autoRefresh in onCallBack.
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

    protected void loadHeaderData(){
        meEntity.loadMeFollowingUserItems(DateUtil.getDateTime(), new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FRIEND_ITEM_HEADER) {
            @Override
            public void onSuccessMeFriendCircle(int statusCode, List myFriendCirclePhotoList) {
                ptrFrame.refreshComplete();
                adapter.addHeaderItem(myFriendCirclePhotoList,true);
                // Clearing and refilling in place keeps the parent's list in step with what this
                // page shows, when both share the same list object.
                itemLiteList.clear();
                itemLiteList.addAll(myFriendCirclePhotoList);
                if(myFriendCirclePhotoList.size()<24){
                    loadMore.loadMoreFinish(false, false);
                }else {
                    loadMore.loadMoreFinish(false, true);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                loadMore.loadMoreFinish(false, false);
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
            }
        });
    }

    protected void loadFooterData(){
        String date=DateUtil.getDateTime();
        // With an empty adapter the request uses the current time; otherwise it uses the last
        // item's cdate after strToDateLong, so pages follow on from what is shown.
        if(adapter.getLastObject()!=null){
            String strDate= ((YSItemLiteEntity)adapter.getLastObject()).cdate;
            date= DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeFollowingUserItems(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FRIEND_ITEM_FOOTER) {
            @Override
            public void onSuccessMeFriendCircle(int statusCode, List myFriendCirclePhotoList) {
                adapter.addFooterItem(myFriendCirclePhotoList);
                // Unlike the gallery page, every appended page updates the footer: fewer than 24
                // items means no more loading.
                if(myFriendCirclePhotoList.size()<24){
                    loadMore.loadMoreFinish(false, false);
                }else {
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
    protected void loadLocalData(){
        if(itemLiteList!=null){
            // Unlike the gallery, the header fill passes true here as well, the same flag
            // loadHeaderData uses after a reload.
            adapter.addHeaderItem(itemLiteList,true);//初始化本地数据
            int size=itemLiteList.size();
            if(size<24){
                loadMore.loadMoreFinish(false,false);
            }else {
                loadMore.loadMoreFinish(false,true);
            }
        }
    }

    public void setPhotoItem(List itemLiteList,int user_id){
        Object entity=CollectionUtil.getObjectAt(0,this.itemLiteList);
        // The list is replaced when the held list has no first element or when a different list
        // object arrives; the same non-empty list again changes nothing.
        if(entity==null||itemLiteList!=this.itemLiteList){
            this.meEntity.id=user_id;
            this.itemLiteList=itemLiteList;
            // Before initViewData has built the adapter, only the list and user id are stored.
            if(adapter!=null){
                loadLocalData();
            }
        }
    }

    public void removeItem(YSObjectEntity object){
        adapter.removeItem(object);
    }

    @Override
    public void onCallBack(int action) {
        // Actions other than 0 and 1 are ignored.
        switch (action){
            case 1://当前tab
                YSLog.i(TAG, TAG + "------------>tab click");
                if(ptrFrame!=null){
                    scrollToTop();
                    // The 100 ms delay lets the scroll start before the refresh header appears;
                    // autoRefresh then calls onRefreshBegin, which reloads through loadHeaderData.
                    ptrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrFrame.autoRefresh(false);
                        }
                    }, 100);
                }
                break;
            case 0://总的菜单栏
                YSLog.i(TAG, TAG + "------------>nav tab click");
                if(listView!=null){
                    // Only scrolls to the top, with no refresh; the null check skips it before the
                    // list view exists.
                    scrollToTop();
                }
                break;
        }
    }

    public void scrollToTop(){
        int currentItemPosioton=listView.getFirstVisiblePosition();
        // Beyond 24 rows a smooth scroll would be long, so the list scrolls back by an estimated
        // distance and then jumps straight to the top.
        if(currentItemPosioton> 24){
            // The distance is the row count times a fixed cell height, and the time grows every 24
            // rows: at row 48 it scrolls up 48 cells over (48/24+2)*400 = 1600 ms.
            listView.smoothScrollBy(-currentItemPosioton*CommonConstant.HOMEITEMLITECELLHEIGHT,(currentItemPosioton/24+2)*400);
            // After 400 ms, smoothScrollBy(0, 0) stops any scroll still running and
            // setSelection(0) jumps to the first row, cutting short longer animations such as the
            // 1600 ms one.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollBy(0, 0);
                    listView.setSelection(0);
                }
            }, 400);
        }else {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
