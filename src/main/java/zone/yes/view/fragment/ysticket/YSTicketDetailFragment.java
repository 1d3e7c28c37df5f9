/*
 * Shows one ticket on a screen with a zooming list, a reply box and a load-more footer. The list
 * header holds a title, an image area and an HTML body, and the rows below hold the ticket
 * followed by its replies. onCreateView builds the view once and runs initView, initViewData,
 * initListener and initData in that order. initData first shows a locally cached detail built from
 * the "ticketEntity" argument, then fetches the full detail from the network after 200 ms. Both
 * that fetch and a successful reply feed showDetailValue, and older replies are paged in by the
 * footer using the date of the last shown comment.
 */
package zone.yes.view.fragment.ysticket;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysticket.YSTicketReplyAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysticket.YSTicketHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.imageview.DetailImageView;
import zone.yes.mclibs.widget.layout.KeyboardLayout;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.webview.RichWebView;
import zone.yes.mclibs.widget.webview.RichWebViewSizeListener;
import zone.yes.modle.entity.yscomment.YSCommentEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.widget.listview.pulltozoom.PullToZoomListView;

public class YSTicketDetailFragment extends YSAbstractMainFragment {
    public static final String TAG = YSTicketDetailFragment.class.getName();
    /**
     * *****************************************************************************************************
     * **************************************** <元素区>****************************************
     */
    private LinearLayout mNav;

    private PullToZoomListView ptrList;
    private LoadMoreListViewContainer loadMore;
    private YSTicketReplyAdapter adapter;
    private DetailImageView imgPhoto;
    private TextView txtPhoto;
    private RichWebView webContent;

    private KeyboardLayout keyboardLayout;
    private LinearLayout sendLayout;
    private EditText editReply;
    private TextView sendReply;

    /**
     * *****************************************************************************************************
     * **************************************** <数据区>****************************************
     */
    private YSTicketEntity ticketLiteEntity;
    /**
     * Full ticket shown on screen, taken from the local cache and then replaced by each successful
     * detail fetch; while it is null, replyTicket does nothing and showDetailValue shows only the
     * title.
     */
    private YSTicketEntity ticketDetailEntity;

    /**
     * *****************************************************************************************************
     * **************************************** <事件区>****************************************
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is kept across calls, so re-creating the view returns it as it is, without
        // reloading data or attaching listeners again.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_ticket_detail, container, false);

            // Order matters: initViewData uses the views found by initView, and initData must run
            // last because showDetailValue needs the adapter and the header views.
            initView(contentView);
            initViewData();
            initListener();

            initData();

            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded, and the screen keeps its placeholder header.
        if (bundle != null) {
            this.ticketLiteEntity = bundle.getParcelable("ticketEntity");
            // Shows the cached detail at once so the screen is not empty while the network request
            // runs.
            loadLocalData();

            // The fetch is queued on the list's message queue 200 ms later, so it starts after the
            // first layout pass has been scheduled.
            ptrList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTicketDetailInfo();
                }
            }, 200);
        }
    }

    //////////////////////////////// <生命周期区> ////////////////////////////////

    private void initView(View view) {
        ptrList = (PullToZoomListView) view.findViewById(R.id.listview_ticket_detail);
        loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore_ticket_detail);

        // contentView is the same object as view here, because onCreateView passes contentView
        // into this method.
        keyboardLayout = (KeyboardLayout) contentView.findViewById(R.id.keyboard_ticket_detail);
        sendLayout = (LinearLayout) contentView.findViewById(R.id.ll_ticket_detail_send);
        editReply = (EditText) view.findViewById(R.id.ed_ticket_detail_content);
        sendReply = (TextView) view.findViewById(R.id.tv_ticket_detail_send);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        // The navigation bar's title and right button are hidden, leaving only the back control
        // that onClick handles.
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.GONE);
        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);
    }

    private void initViewData() {

        adapter = new YSTicketReplyAdapter(mContext, this);
        ptrList.setAdapter(adapter);

        // The header is inflated without a parent and handed to the list, which controls its size
        // through setHeaderViewSize.
        View zoomView = mInflater.inflate(R.layout.item_detail_zoom_text, null, false);
        imgPhoto = (DetailImageView) zoomView.findViewById(R.id.item_detail_txt_img);
        txtPhoto = (TextView) zoomView.findViewById(R.id.item_detail_txt_view);
        webContent = (RichWebView) zoomView.findViewById(R.id.item_detail_web_view);
        ptrList.setHeaderView(zoomView);

        txtPhoto.setTypeface(Typeface.DEFAULT_BOLD);
        txtPhoto.setTextColor(mContext.getResources().getColor(R.color.ys_white));
        txtPhoto.setGravity(Gravity.CENTER);
        imgPhoto.setImageBitmap(null);
        imgPhoto.setBackgroundResource(R.color.ys_blue_smoke);

        // Runs after layout so getLineCount is valid. The height is at least two lines of text
        // plus twice the status bar height: with a 40 px line, one line of text and a 25 px status
        // bar, this gives 2*40 + 2*25 = 130.
        txtPhoto.post(new Runnable() {
            @Override
            public void run() {
                Paint.FontMetrics fontMetrics = txtPhoto.getPaint().getFontMetrics();
                int height = (int) ((txtPhoto.getLineCount() > 1 ? txtPhoto.getLineCount() : 2) *
                        (fontMetrics.bottom - fontMetrics.top));
                height += CommonConstant.MOBSTATUSHEIGHT * 2;
                int width = CommonConstant.MOBSCREENWIDTH;
                ptrList.setHeaderViewSize(width, height);

                RelativeLayout.LayoutParams txtLayoutParams = (RelativeLayout.LayoutParams) txtPhoto.getLayoutParams();
                txtLayoutParams.height = height;
                txtPhoto.setLayoutParams(txtLayoutParams);
            }
        });

        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterCommentData();
            }
        });

        // Keeps the send bar directly above the keyboard. Before KitKat the reported bottom is
        // reduced by the status bar height. The bar keeps its visible height: for bottom 1000 and
        // a 120 px bar, it is laid out from 880 to 1000.
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state, int bottom) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    bottom -= CommonConstant.MOBSTATUSHEIGHT;
                }

                Rect inputViewRect = new Rect();
                sendLayout.getLocalVisibleRect(inputViewRect);
                int inputViewHeight = inputViewRect.bottom - inputViewRect.top;
                int top = bottom - inputViewHeight;
                sendLayout.layout(0, top, inputViewRect.right, bottom);
            }
        });
        // The listener is set on the load-more container rather than on the list, and it pauses
        // image loading during both scrolling and flinging.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initListener() {
        sendReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyTicket();
            }
        });
    }

    private void loadLocalData() {
        this.ticketDetailEntity = this.ticketLiteEntity.getLocalTicketDetail(null);
        showDetailValue();
    }

    /**
     * Empty input is ignored. The wait dialog is dismissed on both success and failure; on failure
     * the parent handler's default handling still runs.
     */
    private void replyTicket() {
        if (ticketDetailEntity != null) {
            final String replyStr = editReply.getText().toString();
            if (!TextUtils.isEmpty(replyStr)) {
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                ticketDetailEntity.loadTicketReply(replyStr, new YSJsonHttpResponseHandler
                        (YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        LoadDialog.getInstance(null).dismiss();
                        if (success) {
                            // After a successful reply the whole detail is fetched again, so the
                            // new reply appears through showDetailValue, and then the input box is
                            // cleared.
                            loadTicketDetailInfo();
                            editReply.setText(R.string.app_str_null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            }
        }
    }

    /**
     * Fetches the full detail through the lite entity. If 24 or more replies come back, that is
     * treated as a full page, and the footer is marked finished with more data still available.
     */
    private void loadTicketDetailInfo() {
        this.ticketLiteEntity.loadTicketDetail(new YSTicketHttpResponseHandler(YSTicketHttpResponseHandler.TICKET_RESPONSE_TYPE.TICKET_DETAIL) {
            @Override
            public void onSuccessTicketDetail(int statusCode, YSTicketEntity ticketEntity) {
                ticketDetailEntity = ticketEntity;
                showDetailValue();

                if (ticketEntity.replys != null && ticketEntity.replys.size() >= 24)
                    loadMore.loadMoreFinish(false, true);
            }
        });
    }

    private void loadFooterCommentData() {
        // Paging cursor: the current date-time when the adapter has no last item, or else the
        // cdate of the last row converted with strToDateLong. The last row is assumed to be a
        // YSCommentEntity, because it is cast to one.
        String sticket = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            String strDate = ((YSCommentEntity) adapter.getLastObject()).cdate;
            sticket = DateUtil.strToDateLong(strDate);
        }

        ticketLiteEntity.loadTicketReplys(sticket, new YSTicketHttpResponseHandler(YSTicketHttpResponseHandler.TICKET_RESPONSE_TYPE.TICKET_REPLYS) {
            @Override
            public void onSuccessTicketReplys(int statusCode, List replys) {

                // Replies are appended below the existing rows. A page with fewer than 24 replies
                // is taken as the end, and the footer is hidden.
                adapter.addFooterItem(replys);
                if (replys.size() >= 24)
                    loadMore.loadMoreFinish(false, true);
                else
                    loadMore.setLoadMoreInVisible();
            }
        });
    }

    private void showDetailValue() {
        // keyBack comes from the parent fragment. When it is set, or no detail exists yet, only
        // the title is shown and the adapter receives null.
        if (this.ticketDetailEntity != null && !keyBack) {
            txtPhoto.setText(this.ticketLiteEntity.title);
            // Row order is the ticket itself first, then its replies, if it has any.
            List list = new ArrayList();
            list.add(this.ticketDetailEntity);
            if (ticketDetailEntity.replys != null)
                list.addAll(ticketDetailEntity.replys);

            if (!TextUtils.isEmpty(ticketDetailEntity.content)) {
                // The web view stays hidden until its size callback reports a height, so it is
                // never shown before the header has been resized to fit it.
                webContent.setVisibility(View.GONE);
                webContent.loadDataWithBaseURL(null, CommonConstant.getBufferStartHtml() + ticketDetailEntity.content + CommonConstant.getBufferEndHtml(), "text/html", "UTF-8", null);
                webContent.addOnWebViewSizeListener(new RichWebViewSizeListener() {
                    @Override
                    public void onHeightChangerCallback(int height) {
                        // The header height is set to the web content height plus the title view's
                        // height: for example, 600 + 130 = 730. The list is resized only when that
                        // value differs from its current header height.
                        int reset_height = height + txtPhoto.getHeight();

                        if (ptrList.getHeaderHeight() != reset_height)
                            ptrList.setHeaderViewSize(CommonConstant.MOBSCREENWIDTH, reset_height);
                        webContent.setVisibility(View.VISIBLE);
                    }
                });
            } else
                webContent.setVisibility(View.GONE);

            adapter.addHeaderItem(list);
        } else {
            txtPhoto.setText(this.ticketLiteEntity.title);
            adapter.addHeaderItem(null);
        }
    }

    /**
     * *****************************************************************************************************
     * **************************************** <组件事件区>****************************************
     */
    @Override
    public void onClick(View v) {
        // The parent handles clicks first; here only the left navigation control is handled, going
        // back with a right slide-out animation.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
        }
    }

    /**
     * *****************************************************************************************************
     * **************************************** <功能区>****************************************
     */
    @Override
    public String getFragmentTag() {
        // The tag is the fully qualified class name.
        return TAG;
    }
}
