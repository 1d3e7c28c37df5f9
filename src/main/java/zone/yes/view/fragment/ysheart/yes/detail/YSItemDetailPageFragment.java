/*
 * Shows one item's detail page as a pull-to-zoom list: the zoom header depends on the item
 * category (a title over an image or a web-rendered article, or a single picture), and a comment
 * adapter fills the rows. onCreateView builds the views once, shows the locally stored detail,
 * then after a 200 ms delay fetches the detail over the network. setItem and refreshItemPager
 * rebuild the header and reload when the item changes. itemLite feeds the header, and itemDetail
 * holds comments, article HTML and pictures used by paging, sending and image viewing. A comment's
 * reply target starts as the item's author, is set by onCallBack when a comment row is tapped, and
 * is reset after a successful send.
 */
package zone.yes.view.fragment.ysheart.yes.detail;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysheart.yes.detail.YSItemCommentAdapter;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler;
import zone.yes.control.response.ysitem.detail.YSItemDetailHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.DetailImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.KeyboardLayout;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.webview.RichWebUrlClickListener;
import zone.yes.mclibs.widget.webview.RichWebView;
import zone.yes.mclibs.widget.webview.RichWebViewSizeListener;
import zone.yes.modle.entity.yscomment.YSCommentEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;
import zone.yes.view.widget.listview.pulltozoom.PullToZoomListView;

public class YSItemDetailPageFragment extends YSAbstractMainFragment {
    public static final String TAG = YSItemDetailPageFragment.class.getName();//设置页面tag

    private LoadMoreListViewContainer loadMore;
    private PullToZoomListView ptrList;//列表
    private KeyboardLayout keyboardLayout;
    private LinearLayout sendLayout;
    private ImageButton sendComment;
    private EditText edit;
    private TextView txtPhoto;
    private DetailImageView imgPhoto;
    private DetailImageView imgPicture;
    private RichWebView webContent;
    /**
     * Summary entity given by setItem; its cat, thumb, w, h, title and uid build the header and
     * default reply target before the full detail exists.
     */
    private YSItemLiteEntity itemLite;
    /**
     * Full detail, first taken from local storage, then replaced by the network result;
     * commentItem does nothing and paging cannot run while it is null.
     */
    private YSItemEntity itemDetail;
    private YSItemCommentAdapter adapter;

    /**
     * Reply target of the next comment: by default the item's author with commentId -1, or the
     * tapped comment's user and id as set in onCallBack.
     */
    private int commentUserId;
    private int commentId;

    /**
     * Pixel text sizes read once in initView, used for note and article titles respectively.
     */
    private int txtNodeSize;
    private int txtArticleSize;
    /**
     * Navigation bar height, plus the status bar height from KitKat on; a note header adds twice
     * this value below its title text.
     */
    private int txtScreenY;

    /**
     * Group 2 is the path segment that webJumpToPage compares with topic, user or item, and group
     * 3 the numeric id; find() accepts the pattern anywhere inside the clicked URL.
     */
    private final Pattern patten_url = Pattern.compile("(http://|https://)site.example/(\\w+)/(\\d+)");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across calls, so the views are built and the data loaded only on the
        // first call; later calls return the same view.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_item_detail_page, container, false);
            initView(contentView);
            initViewData();
            initListener();
            // From KitKat on, content draws under the status bar, so its height is added to the
            // header offset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                txtScreenY = (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight) + CommonConstant.MOBSTATUSHEIGHT;
            } else {
                txtScreenY = (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight);
            }
            // itemLite is set here only if setItem ran before the view existed; otherwise setItem
            // later loads the data itself.
            if (itemLite != null) {
                resetZoomHeaderDataView(itemLite.cat);
                loadLocalData();
                // The delayed network load and header animation run after the local data has had
                // its own 200 ms delayed display queued first.
                ptrList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAuthorInfo();
                        setDetailImageAnim(false);
                    }
                }, 200);
            }
        }
        return contentView;
    }

    private void initView(View view) {
        // The views are looked up on contentView, which onCreateView has already assigned before
        // calling this.
        loadMore = (LoadMoreListViewContainer) contentView.findViewById(R.id.item_detail_loadmore);
        ptrList = (PullToZoomListView) contentView.findViewById(R.id.item_detail_list);
        keyboardLayout = (KeyboardLayout) contentView.findViewById(R.id.item_detail_keyboard);
        sendLayout = (LinearLayout) contentView.findViewById(R.id.item_detail_send_layout);
        sendComment = (ImageButton) contentView.findViewById(R.id.item_detail_comment_send);
        edit = (EditText) contentView.findViewById(R.id.item_detail_edit);
        txtNodeSize = mContext.getResources().getDimensionPixelSize(R.dimen.item_detail_header_text_node_txt_size);
        txtArticleSize = mContext.getResources().getDimensionPixelSize(R.dimen.item_detail_header_text_article_txt_size);
    }

    private void initViewData() {
        adapter = new YSItemCommentAdapter(mContext, this);
        ptrList.setAdapter(adapter);
        loadMore.useDefaultFooter();
        // Scrolling to the list end pages in older comments through loadFooterCommentData.
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterCommentData();
            }
        });
        // Keeps the send bar above the keyboard by laying it out so its bottom edge sits at the
        // reported bottom. Example: bottom 1000 and a visible bar height of 120 place the bar from
        // 880 to 1000. Before KitKat the status bar height is subtracted first.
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
        // Image loading is paused during scrolls and flings so list scrolling stays smooth.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initListener() {
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentItem();
            }
        });
    }

    /**
     * Builds or reuses the zoom header for the given category, fills it from itemLite and sizes
     * it. The header fields left non-null mark which kind of header exists; setItem,
     * showDetailValue and setDetailImageAnim read them.
     */
    private void resetZoomHeaderDataView(final YSItemLiteEntity.ITEM_CAT_ENUM type) {
        switch (type) {
            case ITEM_DETAIL_ARTICLE:
            case ITEM_DETAIL_NOTE:
                // The text header is inflated only once; its image, title and web views are reused
                // while the category stays article or note.
                if (txtPhoto == null || imgPhoto == null) {
                    View zoomView = mInflater.inflate(R.layout.item_detail_zoom_text, null, false);
                    imgPhoto = (DetailImageView) zoomView.findViewById(R.id.item_detail_txt_img);
                    txtPhoto = (TextView) zoomView.findViewById(R.id.item_detail_txt_view);
                    webContent = (RichWebView) zoomView.findViewById(R.id.item_detail_web_view);
                    ptrList.setHeaderView(zoomView);
                }
                if (type == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE) {
                    webContent.setVisibility(View.VISIBLE);
                } else {
                    webContent.setVisibility(View.GONE);
                }
                // Clearing imgPicture stops showDetailValue and the header click from treating
                // this page as a picture item.
                imgPicture = null;
                edit.setHint("YO~");
                ptrList.resetListView();
                if (type == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE) {
                    txtPhoto.setTypeface(Typeface.DEFAULT);
                    txtPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtNodeSize);
                    txtPhoto.setTextColor(mContext.getResources().getColor(R.color.ys_white));
                    txtPhoto.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    ImageLoader.getInstance().displayImage(itemLite.thumb + "!640f", new ImageLoaderViewAware(imgPhoto));
                } else {
                    txtPhoto.setTypeface(Typeface.DEFAULT_BOLD);
                    txtPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtArticleSize);
                    txtPhoto.setTextColor(mContext.getResources().getColor(R.color.ys_black));
                    txtPhoto.setGravity(Gravity.CENTER);
                    imgPhoto.setImageBitmap(null);
                    imgPhoto.setBackgroundResource(R.color.ys_white);
                }
                txtPhoto.setText(itemLite.title);
                // Posted so it runs after layout, when getLineCount is known. Height is at least
                // two text lines; e.g. a line height (bottom - top) of 40 px and 3 lines give 120,
                // plus 2 * txtScreenY for a note or twice the status bar height for an article.
                txtPhoto.post(new Runnable() {
                    @Override
                    public void run() {
                        Paint.FontMetrics fontMetrics = txtPhoto.getPaint().getFontMetrics();
                        int lineCount = 2;
                        if (txtPhoto.getLineCount() > 1) {
                            lineCount = txtPhoto.getLineCount();
                        }
                        int height = (int) (lineCount * (fontMetrics.bottom - fontMetrics.top));
                        height += type == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE ? 2 * txtScreenY : 2 * CommonConstant.MOBSTATUSHEIGHT;
                        int width = CommonConstant.MOBSCREENWIDTH;
                        ptrList.setHeaderViewSize(width, height);
                        // Both branches give the title view the header height, so the title fills
                        // the header area.
                        if (type == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE) {
                            RelativeLayout.LayoutParams txtLayoutParams = (RelativeLayout.LayoutParams) txtPhoto.getLayoutParams();
                            txtLayoutParams.height = height;
                            txtPhoto.setLayoutParams(txtLayoutParams);
                        } else {
                            RelativeLayout.LayoutParams txtLayoutParams = (RelativeLayout.LayoutParams) txtPhoto.getLayoutParams();
                            txtLayoutParams.height = height;
                            txtPhoto.setLayoutParams(txtLayoutParams);
                        }
                    }
                });
                break;
            case ITEM_DETAIL_PICTURE:
            case ITEM_DETAIL_MULTIPLE:
                // The picture header is inflated once and then reused; clearing txtPhoto and
                // imgPhoto below marks the page as a picture item.
                if (imgPicture == null) {
                    View zoomView = mInflater.inflate(R.layout.item_detail_zoom_picture, null, false);
                    imgPicture = (DetailImageView) zoomView.findViewById(R.id.item_detail_img_photo);
                    ptrList.setHeaderView(zoomView);
                }
                txtPhoto = null;
                imgPhoto = null;
                edit.setHint("YO~");
                ptrList.resetListView();
                // The header height keeps the image's aspect ratio at full screen width, e.g. w
                // 800, h 600 on a 1080 px screen gives 600 * 1080 / 800 = 810.
                int height = (int) (itemLite.h * CommonConstant.MOBSCREENWIDTH / itemLite.w);
                int width = CommonConstant.MOBSCREENWIDTH;
                ptrList.setHeaderViewSize(width, height);
                ImageLoader.getInstance().displayImage(itemLite.thumb + "!640f"
                        , new ImageLoaderViewAware(imgPicture)
                        , new YSImageLoadingListener(250) {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                    }
                });
                break;
        }
    }

    private void loadFooterCommentData() {
        // Cursor for the next page: the creation date of the last comment already shown, or the
        // current time when the list has none.
        String date = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            String strDate = ((YSCommentEntity) adapter.getLastObject()).cdate;
            date = DateUtil.strToDateLong(strDate);
        }
        itemDetail.loadItemComments(date, new YSItemDetailHttpResponseHandler(YSItemDetailHttpResponseHandler.ITEM_DETAIL_RESPONSE_TYPE.ITEM_DETAIL_COMMENT, itemDetail.id) {
            @Override
            public void onSuccessComments(int status, List comments) {
                adapter.addFooterItem(comments);
                // A page of 24 or more suggests more comments remain, so load-more stays enabled;
                // a shorter page hides the footer.
                if (comments.size() >= 24) {
                    loadMore.loadMoreFinish(false, true);
                } else {
                    loadMore.setLoadMoreInVisible();
                }
            }
        });
    }

    /**
     * 从本地取出数据显示
     */
    private void loadLocalData() {
        // Shown after 200 ms; if no local detail exists, showDetailValue clears the header row
        // instead.
        itemDetail = itemLite.getLocalItemDetail(null);
        ptrList.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDetailValue();
            }
        }, 200);
    }

    /**
     * 网络加载作者资料 内容 + 评论
     */
    private void loadAuthorInfo() {
        // Fetches detail, content and first comments; on failure the local copy is shown again so
        // the page is not left empty.
        itemLite.loadItemDetail(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_DETAIL_INDEX) {
            @Override
            public void onSuccessItemDetailIndex(int statusCode, YSItemEntity ysItemEntity) {
                itemDetail = ysItemEntity;
                showDetailValue();
                // A first batch of 24 or more comments turns on footer paging, the same threshold
                // used in loadFooterCommentData.
                if (itemDetail.itemComments != null && itemDetail.itemComments.size() >= 24) {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loadLocalData();
            }

        });
    }

    /**
     * 刷新显示头信息
     */
    private void showDetailValue() {
        // Skipped once keyBack is set. The detail entity goes first in the list, ahead of its
        // comments, which matches the position - 1 offset used in onCallBack.
        if (itemDetail != null && !keyBack) {
            List list = new ArrayList();
            list.add(itemDetail);
            if (itemDetail.itemComments != null) {
                list.addAll(itemDetail.itemComments);
            }
            adapter.addHeaderItem(list);
            // When itemLite had no thumb, such as an item opened from a link with only an id, the
            // picture header is sized and loaded from the full detail.
            if (imgPicture != null && itemLite.thumb == null) {
                int height = (int) (itemDetail.h * CommonConstant.MOBSCREENWIDTH / itemDetail.w);
                int width = CommonConstant.MOBSCREENWIDTH;
                ptrList.setHeaderViewSize(width, height);
                ImageLoader.getInstance().displayImage(itemDetail.thumb + "!640f"
                        , new ImageLoaderViewAware(imgPicture)
                        , new YSImageLoadingListener(250) {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                    }
                });
            }
            if (webContent != null && itemDetail.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE) {
                // The web view stays hidden until the size listener reports its rendered height,
                // which avoids showing it at a stale header size.
                webContent.setVisibility(View.GONE);
                webContent.loadDataWithBaseURL(null, CommonConstant.getBufferStartHtml()+itemDetail.content+CommonConstant.getBufferEndHtml()
                        , "text/html", "UTF-8", null);
                webContent.addOnWebUrlClickListener(new RichWebUrlClickListener() {//添加富媒体点击回调 响应事件
                    @Override
                    public void onClick(String url) {
                        webJumpToPage(url);
                    }

                    @Override
                    public void onImgClick(String imgUrl) {
                        // Opens the image viewer at the index of the clicked image within pics; a
                        // URL not found there does nothing.
                        if (itemDetail.pics != null) {
                            int size = itemDetail.pics.size();
                            for (int i = 0; i < size; i++) {
                                if (imgUrl.equals(itemDetail.pics.get(i).u)) {
                                    openImage(i);
                                    return;
                                }
                            }
                        }
                    }
                });
                webContent.addOnWebViewSizeListener(new RichWebViewSizeListener() {
                    @Override
                    public void onHeightChangerCallback(int height) {
                        // The header must hold both the title and the rendered article, so its
                        // height is their sum; it is reset only when it differs.
                        int reset_height = height + txtPhoto.getHeight();
                        if (ptrList.getHeaderHeight() != reset_height) {
                            ptrList.setHeaderViewSize(CommonConstant.MOBSCREENWIDTH, reset_height);
                        }
                        webContent.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Header taps open the image viewer at the first picture, and only for picture
            // headers.
            ptrList.setOnHeaderClickListener(new PullToZoomListView.OnHeaderClickListener() {
                @Override
                public void onClick() {
                    if (imgPicture != null) {
                        openImage(0);
                    }
                }
            });
        } else {
            adapter.addHeaderItem(null);
        }
    }

    /**
     * 设置单个item用于显示内容
     *
     * @param itemlite
     */
    public void setItem(YSItemLiteEntity itemlite) {
        // While no header exists yet, only the item and reply target are stored, and onCreateView
        // does the loading. Once built, the page reloads only for an item not equal to the current
        // one.
        if (imgPicture == null && txtPhoto == null && imgPhoto == null) {
            itemLite = itemlite;
            commentUserId = itemlite.uid;
            commentId = -1;
        } else {
            if (!itemlite.equals(this.itemLite)) {
                this.itemLite = itemlite;
                commentUserId = itemlite.uid;
                commentId = -1;
                adapter.clearData();
                resetZoomHeaderDataView(this.itemLite.cat);
                loadAuthorInfo();
            }
        }
        // Runs on every call, including repeated calls with the same item, restarting the header
        // image animation.
        setDetailImageAnim(true);
    }

    public void setDetailImageAnim(boolean resetAnim) {
        // The text header's image takes priority; the picture header animates only when no text
        // header image exists.
        if (imgPhoto != null) {
            imgPhoto.startImageAnim(resetAnim);
        } else if (imgPicture != null) {
            imgPicture.startImageAnim(resetAnim);
        }
    }

    /**
     * 刷新列表
     */
    public void refreshItemPager() {
        // Clears all rows, rebuilds the header from the current itemLite and fetches the detail
        // again.
        adapter.clearData();
        resetZoomHeaderDataView(itemLite.cat);
        loadAuthorInfo();

    }

    /**
     * 打开图片
     *
     * @param pos
     */
    private void openImage(int pos) {
        YSPhotoViewFragment fragment = new YSPhotoViewFragment();
        Bundle bundle = new Bundle();
        // The viewer gets the whole detail plus the starting index, so it can page through all
        // pictures.
        bundle.putParcelable("itemDetail", itemDetail);
        bundle.putString("picSize", "!640f");
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        mCallback.showPromptView(YSPhotoViewFragment.TAG);
        mCallback.addContent(fragment, R.anim.next_bottom_in);
    }


    /**
     * 页面跳转 webview取到的href的地址 进行解析
     *
     * @param url 地址
     */
    private void webJumpToPage(String url) {
        try {
            // Example: a link whose path ends in user/42 gives model user and id 42 and opens that
            // user's page. A digit group too large for int throws in parseInt and is caught and
            // logged below.
            Matcher matcher = patten_url.matcher(url);//匹配富文本和图片连接作为一个字符串数组
            if (matcher.find()) {//匹配到符合格式的url 则需要解析并跳转页面
                String model = matcher.group(2);
                int id = Integer.parseInt(matcher.group(3));
                if ("topic".equals(model)) {
                    YSItemTagEntity itemTagEntity = new YSItemTagEntity();
                    // Only the topic id is set; the topic page receives this bare entity as its
                    // argument.
                    itemTagEntity.t = id;
                    //跳转到话题页
                    YSTopicFragment topicFragment = new YSTopicFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("topic", itemTagEntity);
                    topicFragment.setArguments(bundle);
                    mCallback.addContent(topicFragment, R.anim.next_right_in);
                } else if ("user".equals(model)) {

                    //跳转人物名片页
                    YSUserFragment userFragment = new YSUserFragment();
                    YSUserEntity userEntity = new YSUserEntity();
                    userEntity.id = id;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userEntity", userEntity);
                    bundle.putInt("entity_id", userEntity.id);
                    userFragment.setArguments(bundle);
                    mCallback.addContent(userFragment, R.anim.next_right_in);

                } else if ("item".equals(model)) {
                    //跳转item详情页
                    YSItemDetailWrapFragment fragment = new YSItemDetailWrapFragment();
                    YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();
                    itemLiteEntity.id = id;
                    // The linked item is passed as a one-element list opened at cellPosition 0.
                    ArrayList<YSObjectEntity> itemLites = new ArrayList<>();
                    itemLites.add(itemLiteEntity);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("backNotByEventBus", true);
                    bundle.putParcelableArrayList("itemLites", itemLites);
                    bundle.putInt("cellPosition", 0);
                    bundle.putInt("entity_id", itemLites.get(0).id);
                    fragment.setArguments(bundle);
                    mCallback.addContent(fragment, R.anim.next_right_in);
                }
            }
        } catch (Exception e) {
            YSLog.e(TAG, TAG + ":" + e.toString());
        }

    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * 评论item
     */
    private void commentItem() {
        // The keyboard is hidden and focus cleared before the text is read, so a failed or empty
        // send also closes the keyboard.
        if (itemDetail != null) {
            edit.clearFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            String comment = edit.getText().toString();

            if (!TextUtils.isEmpty(comment)) {
                // Strips the default and reply markers from the hint, leaving the @nickname of a
                // reply target, or an empty string for the default hint. Example: hint 回复@nick:
                // becomes @nick, and sending hello posts "@nick  hello".
                String hintStr = edit.getHint().toString().replace("YO~", "").replace("回复", "").replace(":", "");
                // The wait dialog is dismissed in both the success and failure callbacks.
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                itemDetail.loadItemComment(commentUserId, commentId, hintStr + "  " + comment, new YSJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LoadDialog.getInstance(null).dismiss();
                        boolean success = response.optBoolean("success");
                        String message = response.optString("message");
                        if (success) {
                            ToastDialog.getInstance(null).setIcon(R.drawable.ys_success).setToastText(message).show();
                            // The whole detail is reloaded so the new comment shows up, and the
                            // reply target and the edit box's hint return to their defaults.
                            loadAuthorInfo();
                            commentUserId = itemLite.uid;
                            commentId = -1;
                            edit.setHint("YO~");
                            edit.setText(R.string.app_str_null);
                        } else {
                            // A rejected comment keeps the text and reply target so the user can
                            // retry.
                            ToastDialog.getInstance(null).setToastText(message).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            } else {
                // Empty input is rejected locally with a toast, without a request.
                ToastDialog.getInstance(null).setToastText("回应内容不能为空").show();
            }

        }
    }


    /**
     * 响应点评论之后的事件回调
     *
     * @param position
     */
    @Override
    public void onCallBack(int position) {
        try {
            // A tap changes the reply target only while the input is not focused, so tapping
            // comments while typing leaves the current target alone.
            if (!edit.isFocused()) {
                // List position 0 is the detail row, so comment i sits at position i + 1; position
                // 0 gives index -1, which throws and is caught below.
                commentUserId = itemDetail.itemComments.get(position - 1).user.id;
                commentId = itemDetail.itemComments.get(position - 1).id;
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit, 0);
                // Replying to one's own comment keeps the default hint, so no @nickname prefix is
                // added when sending.
                if (commentUserId != Variable.ME_ID) {
                    StringBuffer strBuffer = new StringBuffer();
                    strBuffer.append("回复@");
                    strBuffer.append(itemDetail.itemComments.get(position - 1).user.nickname);
                    strBuffer.append(":");
                    edit.setHint(strBuffer.toString());
                } else {
                    edit.setHint("YO~");
                }
            }
        } catch (Exception e) {
            YSLog.e(TAG, e.toString());
        }
    }
}
