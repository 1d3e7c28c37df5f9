/*
 * Lets the user pick photos from their own photo grid and move them into one album. The album id
 * comes from the fragment arguments, and the photo list belongs to Variable.ME_ID. Setup runs once
 * in onCreateView: initData, then initView, then initViewData, which starts an automatic refresh.
 * loadHeaderData fills the first page and loadFooterData pages on from the oldest loaded item's
 * date. Each page holds 24 items. The adapter reports selection changes through onCallBack, which
 * updates the title count. The right nav button sends the chosen photos through movePhotos.
 */
package zone.yes.view.fragment.ysuser.album.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.adapter.ysuser.photo.YSUserPhotoGridOneAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.gridview.GridViewWithHeaderAndFooter;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreGridViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMeAlbumMoveFragment extends YSAbstractMainFragment {

    public static final String TAG = YSMeAlbumMoveFragment.class.getName();

    protected PtrClassicYesFrameLayout ptrFrame;
    private GridViewWithHeaderAndFooter gridView;
    protected LoadMoreGridViewContainer loadMore;
    protected YSUserPhotoGridOneAdapter adapter;

    protected LinearLayout mNav;
    protected TextView tilte;
    /**
     * Passed to the adapter so grid items show selection check boxes.
     */
    protected boolean showCheckBox = true;

    /**
     * Source of the photo list; its id is set to Variable.ME_ID in initViewData.
     */
    protected YSMeEntity meEntity = new YSMeEntity();
    /**
     * Destination album; only its id is set, from the "album_id" argument.
     */
    private YSAlbumEntity albumEntity = new YSAlbumEntity();

    /**
     * Format string for the title, filled with the current selection count.
     */
    private String titleStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so later calls return the same contentView without
        // running setup again.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_user_album_move, container, false);
            // Arguments are read first, then views are found, then handlers and the adapter are
            // wired; initViewData depends on the views from initView.
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    protected void initData() {
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // With no arguments the album id stays at its default value.
            albumEntity.id = bundle.getInt("album_id");
        }
    }

    protected void initView(View view) {
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.user_album_move_in_frame);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.user_album_move_in_gridview);
        loadMore = (LoadMoreGridViewContainer) view.findViewById(R.id.user_album_move_in_loadmore);

        // 右上角Nav设置
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setCompoundDrawables(null, null, null, null);
        back.setText(R.string.dialog_btn_cancel);
        TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        nextBtn.setCompoundDrawables(null, null, null, null);
        nextBtn.setText(R.string.me_album_move);
        tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        titleStr = mContext.getResources().getString(R.string.me_album_move_title);
        // The title starts with a count of 0 before anything is selected.
        tilte.setText(String.format(titleStr, 0));
        tilte.setVisibility(View.VISIBLE);
        // The right nav area and its button are widened to twice the nav bar height so the longer
        // move label fits.
        int rightWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
        navRightParams.width = rightWidth;
        navRightLayout.setLayoutParams(navRightParams);
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
        nextParams.width = rightWidth;
        nextBtn.setLayoutParams(nextParams);

        // 网格顶部留白
        View headerMarginView = new View(mContext);
        // A 7 dp empty header row spaces the first grid row from the top.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(7.0F)));
        gridView.addHeaderView(headerMarginView);
    }

    protected void initViewData() {
        // 下拉刷新配置
        meEntity.id = Variable.ME_ID;
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }
        });
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts a refresh 150 ms after setup, which calls onRefreshBegin and so loads the
                // first page without a user pull.
                ptrFrame.autoRefresh(false);
            }
        }, 150);
        // 上拉加载更多配置
        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
        // Pauses image loading while the grid scrolls or flings.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // The adapter gets this fragment as its callback target, which is how onCallBack hears
        // about selection changes.
        adapter = new YSUserPhotoGridOneAdapter(mContext, this, showCheckBox);
        gridView.setAdapter(adapter);
    }

    /**
     * 网络请求，加载数据
     */
    protected void loadHeaderData() {
        meEntity.loadMeAlbumIndividual(DateUtil.getDateTime(), new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_ALBUM_INDIVIDUAL) {
            @Override
            public void onSuccessMeAlbumIndividual(int statusCode, List items) {
                // The adapter's items are replaced with the fresh first page.
                ptrFrame.refreshComplete();
                adapter.addHeaderItem(items, true);
                // A page shorter than 24 is taken as the last one. For example, 10 items pass
                // false as the second argument, while 24 pass true so scrolling can request more.
                if(items.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                // On failure, paging is closed and the error text is shown in the footer.
                loadMore.loadMoreFinish(false, false);
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
            }
        });
    }

    /**
     * 网络请求，加载数据，默认加载更多一页数据
     */
    protected void loadFooterData() {
        // With an empty adapter the cursor is the current time, so the request returns the newest
        // page.
        String date = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            // The last loaded item's cdate is converted and used as the cursor, so the next page
            // starts after the oldest photo shown.
            String strDate = ((YSItemLiteEntity)adapter.getLastObject()).cdate;
            date = DateUtil.strToDateLong(strDate);
        }
        meEntity.loadMeAlbumIndividual(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_ALBUM_INDIVIDUAL) {
            @Override
            public void onSuccessMeAlbumIndividual(int statusCode, List items) {
                // New items are appended, and the same 24-item rule decides whether more pages
                // remain.
                adapter.addFooterItem(items);
                if(items.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only the footer shows the error; items already loaded stay.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    /**
     * 网络请求，将选中的相片移动到相册
     */
    private void movePhotos() {
        // A blocking load dialog covers the request and is dismissed in both the success and
        // failure callbacks.
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
        // The adapter's current selection is sent to the target album.
        albumEntity.loadAlbumMoveIns(adapter.getChoseList(), new YSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LoadDialog.getInstance(null).dismiss();
                boolean success = response.optBoolean("success");
                String message = response.optString("message");
                // The fragment closes only when the response's success field is true. The server
                // message is shown as a toast in either case.
                if (success) {
                    onBack(R.anim.next_bottom_out);
                    ToastDialog.getInstance(null).setToastText(message).show();
                } else {
                    ToastDialog.getInstance(null).setToastText(message).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadDialog.getInstance(null).dismiss();
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * 选中状态变化时更新标题中的计数
     */
    @Override
    public void onCallBack(int position) {
        // Runs on every selection change, so the title always shows the current number of chosen
        // photos.
        tilte.setText(String.format(titleStr, adapter.getChoseList().size(), adapter.getCount()));
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so a held key does not close the fragment
        // repeatedly. Nothing happens while keyBack is set.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyBack) return;
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first. Then the left nav cancels and closes, and the right
        // nav sends the move request.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            case R.id.nav_layout_right:
                movePhotos();
                break;
            default: break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
