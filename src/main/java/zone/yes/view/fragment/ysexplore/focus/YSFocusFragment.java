/*
 * Shows the list of topics the user follows, as the first page of the explore pager. The list is
 * filled first from locally stored follow data. A pull-to-refresh that starts on its own shortly
 * after setup then fetches the list from the network into the adapter. Follow, unfollow and
 * group-creation events delivered through EventCenter either reload the list or remove an entry. A
 * prompt image stays visible while the list has fewer than five entries. The parent tab fragment
 * drives scrolling, refreshing and the nav buttons through onCallBack and onClick.
 */
package zone.yes.view.fragment.ysexplore.focus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.focus.YSFocusAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.mclibs.widget.listview.pinnedsection.PinnedSectionListView;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysexplore.focus.FocusEventMessage;
import zone.yes.modle.event.message.ysexplore.focus.GroupCreateMessage;
import zone.yes.view.activity.ysexplore.GroupActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicSearchFragment;

public class YSFocusFragment extends YSAbstractMainFragment{

    public final static String TAG = YSFocusFragment.class.getName();
    protected PtrClassicYesFrameLayout ptrFrame;
    protected PinnedSectionListView listView;
    protected LoadMoreListViewContainer loadMore;
    protected YSFocusAdapter yesFocusAdapter;
    private YSMeEntity meEntity = new YSMeEntity();
    /**
     * Set after the first successful load tells the load-more footer it is finished. A failed load
     * leaves it false, so the next response repeats that step.
     */
    protected boolean loadMoreInit = false;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Runs once per inflated view, in this order: find the views, bind the adapter and
        // handlers to them, then show cached data through that adapter.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_focus,container, false);
            initView(contentView);
            initViewData();
            loadLocalData();
        }
        return contentView;
    }

    protected void initView(View view) {
        // This page's own nav bar is hidden. Its nav buttons belong to the parent tab fragment,
        // which forwards their clicks here.
        view.findViewById(R.id.nav_layout).setVisibility(View.GONE);
        loadMore = (LoadMoreListViewContainer)view.findViewById(R.id.explore_focus_loadmore);
        ptrFrame = (PtrClassicYesFrameLayout)view.findViewById(R.id.explore_focus_frame);
        listView = (PinnedSectionListView)view.findViewById(R.id.id_scrolllayout_innerscrollview);
    }

    protected void initViewData() {
        yesFocusAdapter = new YSFocusAdapter(mContext);
        listView.setAdapter(yesFocusAdapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // The footer shows nothing, and onLoadMore reaches loadFooterData, which loads nothing.
        loadMore.useNoneFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
        // Pauses image loading while the list is scrolling or flinging.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));

        // Starts the first network load 150 ms after setup without the user pulling.
        // onRefreshBegin then calls loadHeaderData.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 150L);

        eventHandler = new EventHandler(){
            // A newly created group refreshes this list, steps back through onBack(-3) and closes
            // the loading dialog. Messages without a topic are ignored.
            public void onEvent(GroupCreateMessage entity) {
                if (entity.topicLiteEntity != null){
                    onCallBack(1);
                    onBack(-3);
                    LoadDialog.getInstance(null).dismiss();
                }
            }

            public void onEvent(FocusEventMessage.FocusAttentionEventMessage entity) {
                // A follow that carries a topic reloads the list from the network. An unfollow, or
                // a follow without a topic, removes that topic locally and rechecks the prompt.
                if (entity.focused && entity.topicLiteEntity != null){
                    loadHeaderData();
                } else {
                    yesFocusAdapter.removeItem(entity.topicLiteEntity);
                    setPromptImageVisible(yesFocusAdapter.getCount());
                }
            }
        };
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    protected void loadHeaderData(){
        // Fetches the followed topics for the current time. Both callbacks end the refresh so the
        // header retracts, and both recheck the prompt image.
        meEntity.loadMeFollow(DateUtil.getDateTime(),new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FOLLOWING) {
            @Override
            public void onSuccessMeFollowing(int statusCode, List topicList) {
                yesFocusAdapter.addHeaderItem(topicList, true);
                ptrFrame.refreshComplete();
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = true;
                }
                setPromptImageVisible(yesFocusAdapter.getCount());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                // If no load has succeeded yet, the footer also shows a load-more error carrying
                // the status code.
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
                setPromptImageVisible(yesFocusAdapter.getCount());
            }
        });
    }

    protected void loadFooterData(){
        //这里没有分页
    }

    protected void loadLocalData(){
        // Shows the locally stored follow list at once, before the network refresh runs.
        yesFocusAdapter.addHeaderItem(meEntity.getLocalMeFollow(null));
        setPromptImageVisible(yesFocusAdapter.getCount());
    }

    private void setPromptImageVisible(int size){
        // Example: 4 entries show the prompt, while 5 or more hide it. It reads contentView, so it
        // only works after inflation.
        contentView.findViewById(R.id.iv_fragment_elephant_prompt).setVisibility(size < 5 ?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reached through the parent tab fragment, which forwards its nav button clicks while this
        // page is current.
        switch (v.getId()) {
            case R.id.nav_layout_left:
                Intent intent = new Intent(mContext,GroupActivity.class);
                startActivity(intent);
                mContext.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_null);
                break;
            case R.id.nav_layout_right:
                YSTopicSearchFragment fragment = new YSTopicSearchFragment();
                mCallback.addContent(fragment, R.anim.next_right_in);
                break;
        }
    }

    @Override
    public void onCallBack(int action) {
        switch (action){
            // scroll to top
            case 0:
                listView.smoothScrollToPosition(0);
                break;
            // scroll to top and refresh
            case 1:
                // ptrFrame stays null until the view is built, so an earlier call does nothing.
                // The list scrolls up first, and 100 ms later the refresh runs loadHeaderData
                // through the PtrHandler.
                if (ptrFrame != null){
                    listView.smoothScrollToPosition(0);
                    ptrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrFrame.autoRefresh(true);
                        }
                    }, 100L);
                }
                break;
        }
    }

}
