/*
 * Shows the current user's liked items as a gallery list with pull-to-refresh at the top and paged
 * loading at the bottom. initViewData connects the refresh header to loadHeaderData and the list
 * footer to loadFooterData, then starts a refresh on its own. Both loads call meEntity.loadMeLike
 * with a date cursor. The header uses the current time, and the footer uses the indexDate of the
 * adapter's last item. A page of fewer than 24 items stops paging, and the inherited loadMoreInit
 * flag keeps later header refreshes from resetting the footer state. onCallBack confirms with a
 * dialog, then unlikes the item on the server and removes it from the adapter.
 */
package zone.yes.view.fragment.ysuser.me.like;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;

public class YSMeLikeGralleryFragment extends YSYesItemLiteGalleryFragment {

    public final static String TAG = YSMeLikeGralleryFragment.class.getName();
    /**
     * One instance serves both the remote page requests and the locally stored like list.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    protected void initViewData() {
        yesItemLiteAdapter = new YSItemLiteGalleryAdapter(mContext, this);
        listView.setAdapter(yesItemLiteAdapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });

        // Image loading pauses while the list scrolls or flings, so rows are not decoded
        // mid-scroll.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // The first header load starts 150 ms after setup and runs through the same PtrHandler as
        // a manual pull.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    protected void loadHeaderData() {
        meEntity.loadMeLike(DateUtil.getDateTime(), new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_LIKE_HEADER) {
            @Override
            public void onSuccessMeLikeItem(int statusCode, List itemLiteList) {
                ptrFrame.refreshComplete();
                yesItemLiteAdapter.addHeaderItem(itemLiteList);
                // Only the first successful header load sets up the footer. For example, 10 items
                // (under 24) means no more pages, while 24 items allows more. After that,
                // refreshes leave the footer alone until a short footer page clears the flag.
                if (!loadMoreInit) {
                    if (itemLiteList.size() < 24) {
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
                // The flag stays false after a failed first load, so the next successful refresh
                // still sets up the footer.
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
            }
        });
    }

    @Override
    protected void loadFooterData() {
        // With an empty adapter the cursor falls back to the current time, the same as a header
        // load.
        String date = DateUtil.getDateTime();
        if (yesItemLiteAdapter.getLastObject() != null) {
            String strDate = ((YSItemLiteEntity) yesItemLiteAdapter.getLastObject()).indexDate;
            date = DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeLike(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_LIKE_FOOTER) {
            @Override
            public void onSuccessMeLikeItem(int statusCode, List itemLiteList) {
                yesItemLiteAdapter.addFooterItem(itemLiteList);
                // A short page ends paging and clears loadMoreInit, so the next header refresh
                // decides again whether more pages exist.
                if (itemLiteList.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = false;
                } else {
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
    protected void loadLocalData() {
        // Cached likes are put at the head of the adapter without a network call.
        yesItemLiteAdapter.addHeaderItem(meEntity.getLocalMeLike(null));
    }

    /**
     * position is an adapter index. The shared ButtonDialog is set up again and its listener
     * replaced on each call, so only the latest position's listener is active.
     */
    @Override
    public void onCallBack(final int position) {
        ButtonDialog.getInstance(null).setContentText(R.string.dialog_invalid_toast);
        ButtonDialog.getInstance(null).setTitleText(R.string.dialog_invalid_title);
        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
        ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_remove).show();
        ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {
                ButtonDialog.getInstance(null).dismiss();
            }

            @Override
            public void setRightBtnClickListener() {
                ButtonDialog.getInstance(null).dismiss();
                YSItemEntity itemEntity = new YSItemEntity();
                itemEntity.id = ((YSItemLiteEntity) yesItemLiteAdapter.getItem(position)).id;
                // The item is removed only from the success callback. No failure handling is
                // overridden here, so a failed unlike leaves the list unchanged.
                itemEntity.loadItemUnLike(new YSJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        yesItemLiteAdapter.removeItem((YSItemLiteEntity) yesItemLiteAdapter.getItem(position));
                    }
                });
            }
        });
    }

    /**
     * Does nothing before initViewData has created the adapter.
     */
    public void removeItem(YSObjectEntity objectEntity) {
        if (yesItemLiteAdapter != null) {
            yesItemLiteAdapter.removeItem(objectEntity);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
