/*
 * Shows friend-circle photos as a gallery list, first from a list handed in by the parent, then
 * extended page by page from the server. setPhotoItem stores the list and, once the adapter
 * exists, loadLocalData fills it. loadHeaderData reloads from the current time, and loadFooterData
 * fetches the page after the last item shown. A page of fewer than 24 items turns off further
 * loading.
 */
package zone.yes.view.fragment.yschat.property.friendcircle;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoGalleryFragment;

public class YSMyFriendCirclePhotoGalleryFragment extends YSUserPhotoGalleryFragment{
    public static final String TAG=YSMyFriendCirclePhotoGalleryFragment.class.getName();

    /**
     * The same list object the parent holds, so the in-place clear and addAll in loadHeaderData
     * also change the parent's list.
     */
    private List itemLiteList;
    private YSMeEntity meEntity=new YSMeEntity();

    @Override
    protected void initViewData() {
        yesItemLiteAdapter=new YSItemLiteGalleryAdapter(this.mContext,this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(yesItemLiteAdapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull gesture never starts a refresh; loadHeaderData runs
                // only when a refresh is started in code.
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
        // Image loading is paused while the list scrolls or flings (both flags true), which keeps
        // scrolling smooth.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    protected void loadHeaderData(){
        meEntity.loadMeFollowingUserItems(DateUtil.getDateTime(),new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FRIEND_ITEM_HEADER){
            @Override
            public void onSuccessMeFriendCircle(int statusCode, List myFriendCirclePhotoList) {
                ptrFrame.refreshComplete();
                yesItemLiteAdapter.addHeaderItem(myFriendCirclePhotoList,true);
                // The list is cleared and refilled instead of replaced, so references held
                // elsewhere see the new items.
                itemLiteList.clear();
                itemLiteList.addAll(myFriendCirclePhotoList);
                // 24 is taken as the page size: 30 items leave loading more on (true), 10 items
                // turn it off (false).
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
                // After a failed reload, more-loading is turned off and the load-more error text
                // is shown.
                loadMore.loadMoreFinish(false, false);
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
            }
        });
    }

    protected void loadFooterData(){
        String date=DateUtil.getDateTime();
        // The next page is anchored to the cdate of the last item shown, converted by
        // strToDateLong; with an empty adapter it falls back to the current time.
        if(yesItemLiteAdapter.getLastObject()!=null){
            String strDate= ((YSItemLiteEntity)yesItemLiteAdapter.getLastObject()).cdate;
            date= DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeFollowingUserItems(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FRIEND_ITEM_FOOTER) {
            @Override
            public void onSuccessMeFriendCircle(int statusCode, List myFriendCirclePhotoList) {
                yesItemLiteAdapter.addFooterItem(myFriendCirclePhotoList);
                // The size check runs only while loadMoreInit is false; once it is set, a short
                // page no longer changes the footer here.
                if(!loadMoreInit){
                    if(myFriendCirclePhotoList.size()<24){
                        loadMore.loadMoreFinish(false, false);
                        loadMoreInit=false;
                    }else {
                        loadMore.loadMoreFinish(false, true);
                    }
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
        // A null list leaves the view empty; otherwise the list fills the top of the adapter, and
        // 24 or more items keep loading more enabled.
        if(itemLiteList!=null){
            yesItemLiteAdapter.addHeaderItem(itemLiteList);//初始化本地数据
            int size=itemLiteList.size();
            if(size<24){
                loadMore.loadMoreFinish(false,false);
                loadMoreInit=false;
            }else {
                loadMore.loadMoreFinish(false,true);
            }
        }
    }


    public void setPhotoItem(List itemLiteList,int user_id){
        Object entity=CollectionUtil.getObjectAt(0,this.itemLiteList);
        // The list is replaced when the current one has no first element, or when a different list
        // object is passed; the same non-empty list again is ignored.
        if(entity==null||itemLiteList!=this.itemLiteList){
            this.meEntity.id=user_id;
            this.itemLiteList=itemLiteList;
            // Without an adapter, only the list and user id are stored.
            if(yesItemLiteAdapter!=null){
                loadLocalData();
            }
        }
    }

    public void removeItem(YSObjectEntity object){
        yesItemLiteAdapter.removeItem(object);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
