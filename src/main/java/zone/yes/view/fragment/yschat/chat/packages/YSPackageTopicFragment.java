/*
 * Shows a list of topics so one can be picked and sent into a chat, reusing the list, adapter,
 * load-more container and key handling of YSFocusFragment. initView binds the views itself instead
 * of calling the parent's initView. It also restyles the navigation bar: black background, a
 * title, a text-only cancel button, a hidden right button, and a left area widened to twice the
 * navigation height. initViewData connects pull-to-refresh to loadHeaderData and load-more to
 * loadFooterData, then starts a first refresh shortly afterwards. Tapping a row posts the topic as
 * a YSPackageEntity of type TOPIC through EventCenter and closes the screen.
 */
package zone.yes.view.fragment.yschat.chat.packages;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.focus.YSFocusAdapter;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.mclibs.widget.listview.pinnedsection.PinnedSectionListView;
import zone.yes.modle.entity.yspackage.YSPackageEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysexplore.focus.YSFocusFragment;

public class YSPackageTopicFragment extends YSFocusFragment {

    public static final String TAG = YSPackageTopicFragment.class.getName();

    private LinearLayout mNav;

    @Override
    protected void initView(View view) {

        // Passes the navigation height dimension to the inherited resetNavHeight before any views
        // are looked up.
        resetNavHeight(R.dimen.layout_scroll_navigationHeight);

        view.setBackgroundResource(R.drawable.cell_repeat_bg);


        // These views are looked up here directly because super.initView is never called. They are
        // the only parent fields set in this method, apart from the local mNav.
        loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.explore_focus_loadmore);
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.explore_focus_frame);
        listView = (PinnedSectionListView) view.findViewById(R.id.id_scrolllayout_innerscrollview);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);

        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.me_chat_package_topic_title);
        TextView cancel = (TextView) mNav.findViewById(R.id.nav_btn_left);

        // Removing every compound drawable leaves the left button as plain text reading cancel.
        cancel.setCompoundDrawables(null, null, null, null);
        cancel.setText(R.string.dialog_btn_cancel);

        mNav.findViewById(R.id.nav_btn_right).setVisibility(View.GONE);

        // resize width
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        // The same width, twice the navigation height dimension in pixels, is applied to both the
        // left layout and the cancel text. A 48 px dimension, for example, gives 96 px for each.
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The casts require the left layout to sit in a RelativeLayout and the cancel text in a
        // LinearLayout; any other parent layout throws ClassCastException here.
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width = width;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        params.width = width;
        cancel.setLayoutParams(params);
    }

    @Override
    protected void initViewData() {

        // The adapter is given this fragment, and its row taps reach onCallBack below with the row
        // position.
        yesFocusAdapter = new YSFocusAdapter(mContext, this);
        listView.setAdapter(yesFocusAdapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, so pulling
                // in mid-list just scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // Configures the load-more container with no visible footer view; loadFooterData still
        // runs through the handler below.
        loadMore.useNoneFooter();// set footer
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
        // Image loading from ImageLoader is paused while the list scrolls and while it flings,
        // then resumes when scrolling stops.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // The first refresh is posted with a 250 ms delay, so it runs on a later pass of the UI
        // thread, after initViewData has returned.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 250);
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled, so a held key does not close the screen
        // repeatedly. It is also ignored while keyBack is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (!keyBack) {
                onBack(R.anim.next_bottom_out);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike the item picker, this does not call super.onClick, so only the left navigation
        // tap is handled.
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCallBack(int postion) {
        // The position is checked against the adapter count before the item is read and cast to a
        // topic.
        if (yesFocusAdapter != null && postion < yesFocusAdapter.getCount()) {

            YSPackageEntity entity = new YSPackageEntity();
            entity.object = (YSTopicLiteEntity) yesFocusAdapter.getItem(postion);
            entity.type = YSPackageEntity.PACKAGE_TYPE_ENUM.TOPIC;

            ChatEventMessage.ChatPublishPackageMessage message = new ChatEventMessage.ChatPublishPackageMessage(entity);
            EventCenter.getInstance().post(message);

            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
