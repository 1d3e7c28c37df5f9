/*
 * Shows the current user's liked items as a grid of nine-cell rows, with the same refresh and
 * paging flow as the gallery version. The flat list of liked entities is kept in itemLiteList.
 * After every change, rebuildListItem turns the whole list into grid rows and hands them to the
 * adapter. A header load replaces the list, a footer load appends to it, and unliking or
 * removeItem deletes from it before the grid is rebuilt. The paging cursor comes from the
 * indexDate of the adapter's last grid row.
 */
package zone.yes.view.fragment.ysuser.me.like;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.adapter.ysuser.photo.YSUserPhotoGridAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysitem.wrap.YSItemGridEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoGridNineFragment;

public class YSMeLikeGridNineFragment extends YSUserPhotoGridNineFragment {

    public final static String TAG = YSMeLikeGridNineFragment.class.getName();

    private YSMeEntity meEntity = new YSMeEntity();
    /**
     * Holds the flat entity list that all grid content is rebuilt from, since the adapter holds
     * only wrapped rows.
     */
    private List<YSItemLiteEntity> itemLiteList = new ArrayList<>();
    /**
     * Checked by the header callbacks and cleared by a short footer page. The header success path
     * in this class does not set it.
     */
    protected boolean loadMoreInit = false;


    @Override
    protected void initViewData() {
        //init adapter
        adapter = new YSUserPhotoGridAdapter(mContext, this);
        listView.setAdapter(adapter);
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
                // Clearing before adding makes a refresh replace everything paged in so far, not
                // append to it.
                YSMeLikeGridNineFragment.this.itemLiteList.clear();
                YSMeLikeGridNineFragment.this.itemLiteList.addAll(itemLiteList);
                adapter.addHeaderItem(rebuildListItem(YSMeLikeGridNineFragment.this.itemLiteList), true);
                if (!loadMoreInit) {
                    // Here itemLiteList is the callback parameter, not the field. So a 10-item
                    // refresh ends paging even if 30 items were shown before.
                    if (itemLiteList.size() < 24) {
                        loadMore.loadMoreFinish(false, false);
                    } else {
                        loadMore.loadMoreFinish(false, true);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
            }
        });
    }

    @Override
    protected void loadFooterData() {
        String date = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            // The last adapter object is a grid row, and its indexDate serves as the cursor for
            // the next page.
            String strDate = ((YSItemGridEntity) adapter.getLastObject()).indexDate;
            date = DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeLike(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_LIKE_FOOTER) {
            @Override
            public void onSuccessMeLikeItem(int statusCode, List itemLiteList) {
                // The new page is added to the full list, and the whole grid is rebuilt through
                // addHeaderItem so rows fill across the page boundary.
                YSMeLikeGridNineFragment.this.itemLiteList.addAll(itemLiteList);
                adapter.addHeaderItem(rebuildListItem(YSMeLikeGridNineFragment.this.itemLiteList), true);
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
        itemLiteList.clear();
        // A null local result is skipped, leaving an empty list so the grid is still rebuilt.
        List localItems = meEntity.getLocalMeLike(null);
        if (localItems != null) {
            itemLiteList.addAll(localItems);
        }
        adapter.addHeaderItem(rebuildListItem(itemLiteList));
    }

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
                // position indexes the flat list. The entity is captured now, so the success
                // callback removes that exact object by equality.
                final YSItemLiteEntity itemLite = itemLiteList.get(position);
                itemEntity.id = itemLite.id;
                itemEntity.loadItemUnLike(new YSJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        itemLiteList.remove(itemLite);
                        adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
                    }
                });
            }
        });
    }

    @Override
    public void removeItem(YSObjectEntity objectEntity) {
        if (adapter != null) {
            // Removal is by equality. If the entity is absent the list is unchanged, but the grid
            // is still rebuilt.
            itemLiteList.remove(objectEntity);
            adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
