/*
 * Lists the current user's own items so one can be picked and sent into a chat. Pull-to-refresh
 * loads the newest batch, and reaching the list end loads older items, dated from the last item
 * shown. The list, adapter, navigation bar and load-more container are inherited from the parent
 * album screen; this class only hides the right-hand navigation controls and the row checkboxes.
 * Tapping a row wraps the item in a YSPackageEntity of type ITEM, posts it through EventCenter,
 * and closes the screen with a bottom-out animation.
 */
package zone.yes.view.fragment.yschat.chat.packages;

import android.view.View;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.yspackage.YSPackageEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumMoveFragment;

public class YSPackageItemFragment extends YSMeAlbumMoveFragment {

    public static final String TAG = YSPackageItemFragment.class.getName();

    @Override
    protected void initView(View _view) {
        super.initView(_view);

        mNav.findViewById(R.id.nav_btn_right).setVisibility(View.GONE);
        mNav.findViewById(R.id.nav_layout_right).setVisibility(View.GONE);

        tilte.setText(R.string.me_chat_package_item_title);
    }

    /**
     * Overrides the parent's initData with an empty body, so none of the parent's setup from that
     * method runs for this screen.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initViewData() {
        // Set before calling super, so the value is already in place while the parent's
        // initViewData runs.
        this.showCheckBox = false;
        super.initViewData();
    }

    @Override
    protected void loadHeaderData() {
        // The current time is the starting point, so a header load always asks for the most recent
        // items rather than continuing from the list.
        String date = DateUtil.getDateTime();
        meEntity.loadMeItem(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_ALBUM_INDIVIDUAL) {
            @Override
            public void onSuccessMeAlbumIndividual(int statusCode, List result) {
                ptrFrame.refreshComplete();

                // 最新一页数据替换旧数据
                adapter.addHeaderItem(result, true);
                // A result shorter than 24 entries is taken as the last batch: 10 results stop
                // further loading, while exactly 24 leave load-more enabled for another request.
                if (result.size() < 24) {// 一共没结果或者到鞋面的所有结果
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The pull-to-refresh spinner is stopped and load-more is marked as having nothing
                // further before the error message is shown.
                ptrFrame.refreshComplete();
                loadMore.loadMoreFinish(false, false);

                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
            }
        });
    }

    @Override
    protected void loadFooterData() {
        String date = DateUtil.getDateTime();
        // On an empty list the current time is kept. Otherwise the last item's cdate, converted by
        // strToDateLong, becomes the starting date, so the next request continues after the oldest
        // item already shown.
        if (adapter.getLastObject() != null) {
            String strDate = ((YSItemLiteEntity) adapter.getLastObject()).cdate;
            date = DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeItem(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_ALBUM_INDIVIDUAL) {

            @Override
            public void onSuccessMeAlbumIndividual(int statusCode, List result) {

                // No refreshComplete call here, because a footer load is not started by the
                // pull-to-refresh frame.
                adapter.addFooterItem(result);

                if (result.size() < 24) {// 一共没结果或者到鞋面的所有结果
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike the header failure, loadMoreFinish is not called here; only the error
                // with the refresh-prompt message is passed to the load-more container.
                super.onFailure(statusCode, headers, responseString, throwable);

                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first; this class then also closes the screen when the left
        // navigation area is tapped.
        super.onClick(v);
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
        // The position must be below the adapter count before getItem is called.
        if (adapter != null && postion < adapter.getCount()) {

            YSPackageEntity entity = new YSPackageEntity();
            entity.object = (YSItemLiteEntity) adapter.getItem(postion);
            entity.type = YSPackageEntity.PACKAGE_TYPE_ENUM.ITEM;

            ChatEventMessage.ChatPublishPackageMessage message = new ChatEventMessage.ChatPublishPackageMessage(entity);
            // The package is posted before the screen closes, so any subscriber to
            // ChatPublishPackageMessage receives the chosen item as the picker goes away.
            EventCenter.getInstance().post(message);

            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
