/*
 * Hosts the friend-circle photo pages in a pager and shows either the gallery page or the timeline
 * page, according to the user's show style. setPhotoItem stores the list, user id and style, and
 * resetPhotoData hands them to the chosen page; mContent records which page is active.
 * Item-removal events are filtered by pager position and applied both to the shared list and to
 * the active page. onCallBack switches the style, saves it to the server and updates the local
 * record; for the timeline style it also refetches the items before filling the page.
 */
package zone.yes.view.fragment.yschat.property.friendcircle;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoFragment;

public class YSMyFriendCirclePhotoFragment extends YSUserPhotoFragment {
    public static final String TAG=YSMyFriendCirclePhotoFragment.class.getName();

    /**
     * User id handed unchanged to whichever page is shown, via its setPhotoItem.
     */
    private int me_id;
    /**
     * The page currently shown, set by resetPhotoData and onCallBack; postEvent casts it to pick
     * the page to remove an item from, and a null value skips removal.
     */
    private Fragment mContent;

    protected void initView(View rootView) {
		this.pagerView=(FilngPagerView)rootView.findViewById(R.id.user_photo_fragment);
	}

    protected void initViewData(){
        // The array puts the gallery page first and the timeline page second; resetPhotoData and
        // onCallBack choose between them with addFragment(0) or addFragment(1).
        this.adapter = new PhotoFragmentPagerAdapter(getChildFragmentManager(), new Fragment[]{new YSMyFriendCirclePhotoGalleryFragment(), new YSMyFriendCirclePhotoTimeLineFragment()});
        this.pagerView.setAdapter(adapter);

        // fragmentPosition is read 200 ms later rather than at once, so any event arriving in that
        // window is compared against its earlier value.
        pagerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentPosition=getFragmentPosition();
            }
        }, 200);

        eventHandler = new EventHandler() {
            public void onEvent(ItemLiteMessage itemMessage) {
                // Only messages tagged with this fragment's pager position are handled, so other
                // pages listening on the same event centre do not react.
                if(itemMessage.fragmentPosition==fragmentPosition){ //判断是属于当前页
                    postEvent(itemMessage);
                }
            }
        };
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    protected void initData(){
        // initData relies on the adapter from initViewData, because resetPhotoData calls into it;
        // with no list stored yet, nothing is shown.
        if(itemLiteList!=null){
            resetPhotoData();
        }
    }

    public void setPhotoItem(List itemLiteList,int user_id,YSMeEntity.ME_SHOW_STYLE show_style){
        this.meEntity.sssfui=show_style;
        this.itemLiteList=itemLiteList;
        this.me_id=user_id;
        // Before initViewData has built the adapter, only the values are stored and initData
        // applies them later.
        if(adapter!=null){
            resetPhotoData();
        }
    }

    @Override
    public void postEvent(ItemLiteMessage itemMessage) {
        // A removal with delete set removes the item and then goes back; a removal without delete
        // does nothing at all; any other back type just goes back.
        if(itemMessage.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE){
            if(itemMessage.delete){
                // Items are removed here only when they belong to the logged-in user (uid equals
                // Variable.ME_ID); otherwise the fragment just goes back.
                if(mContent!=null&& ((YSItemLiteEntity)itemMessage.removeObj).uid==Variable.ME_ID){
                    if(mContent instanceof YSMyFriendCirclePhotoGalleryFragment){
                        // Removing from itemLiteList as well keeps the stored list in step with
                        // the page's adapter.
                        this.itemLiteList.remove(itemMessage.removeObj);
                        ((YSMyFriendCirclePhotoGalleryFragment)mContent).removeItem(itemMessage.removeObj);
                        onBack(R.anim.next_right_out);
                    }else if(mContent instanceof YSMyFriendCirclePhotoTimeLineFragment){
                    	this.itemLiteList.remove(itemMessage.removeObj);
                        ((YSMyFriendCirclePhotoTimeLineFragment)mContent).removeItem(itemMessage.removeObj);
                        onBack(R.anim.next_right_out);
                    }
                }else {
                    onBack(R.anim.next_right_out);
                }
            }
        }else {
            onBack(R.anim.next_right_out);
        }
    }

    protected void resetPhotoData() {
        // A style that is neither GALLERY nor TIMELINE leaves the pager unchanged and mContent
        // untouched.
        if(meEntity.sssfui== YSMeEntity.ME_SHOW_STYLE.GALLERY){
            adapter.addFragment(0);
            mContent=adapter.getItem(0);
            ((YSMyFriendCirclePhotoGalleryFragment)adapter.getItem(0)).setPhotoItem(this.itemLiteList,me_id);
        }else if(meEntity.sssfui== YSMeEntity.ME_SHOW_STYLE.TIMELINE){
            adapter.addFragment(1);
            // After addFragment(1), position 0 is cast to the timeline page, so the code expects
            // addFragment to put the chosen page at position 0.
            mContent=adapter.getItem(0);
            ((YSMyFriendCirclePhotoTimeLineFragment)adapter.getItem(0)).setPhotoItem(this.itemLiteList,me_id);
        }
    }

    @Override
    public void onCallBack(final int show_style){
        // show_style is compared with each style's styleOrdinal; any other value does nothing.
        if(YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal==show_style){
            adapter.addFragment(0);
            mContent=adapter.getItem(0);
            ((YSMyFriendCirclePhotoGalleryFragment)adapter.getItem(0)).setPhotoItem(this.itemLiteList,me_id);
            // The gallery reuses the list already held, so only the style is saved, and the local
            // record is updated only after the server accepts it.
            meEntity.loadMeRefreshShowStyle("show-style-following-user-item", show_style, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    meEntity.updateLocalMeDetail("sssfui", show_style);
                }
            });
        }else if(YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal==show_style){
            adapter.addFragment(1);
            mContent=adapter.getItem(0);
            // The wait dialog stays up through two chained requests and is dismissed on either
            // failure or on the final success.
            LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
            meEntity.loadMeRefreshShowStyle("show-style-following-user-item", show_style, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    meEntity.updateLocalMeDetail("sssfui", show_style);
                    meEntity.loadMeFollowingUserItems(DateUtil.getDateTime(), new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FRIEND_ITEM_HEADER) {
                        @Override
                        public void onSuccessMeFriendCircle(int statusCode, List myFriendCirclePhotoList) {
                            // The fetched list replaces the stored reference, so later removals in
                            // postEvent act on this new list.
                            itemLiteList=myFriendCirclePhotoList;//设置数据
                            LoadDialog.getInstance(null).dismiss();
                            ((YSMyFriendCirclePhotoTimeLineFragment)adapter.getItem(0)).setPhotoItem(itemLiteList,me_id);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            LoadDialog.getInstance(null).dismiss();
                        }
                    });
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LoadDialog.getInstance(null).dismiss();
                }
            });
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
