/*
 * Shows a grid of topics for one category, with a scrolling header row of category tiles and a
 * final "+" tile that opens topic creation. onCreateView builds the view once and shows locally
 * stored topics first. Then 400 ms later it loads the newest page from the network, and scrolling
 * to the end fetches older pages keyed by the last item's tcdate. A category tap, here or in the
 * class picker, posts a RecommendOverviewMessage. This fragment's own event handler receives it,
 * stores the category, retitles the nav bar, scrolls to the top and reloads. Pull-to-refresh
 * gestures are disabled, so every reload starts from code.
 */
package zone.yes.view.fragment.ysexplore.recommend.topic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysexplore.recommend.topic.YSRecommendTopicOverviewAdapter;
import zone.yes.control.response.ystopic.YSTopicLiteHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.gridview.GridViewWithHeaderAndFooter;
import zone.yes.mclibs.widget.imageview.ScrollItemImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreGridViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysexplore.recommend.RecommendOverviewMessage;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicAddFragment;
import zone.yes.view.fragment.ysexplore.recommend.topic.classes.YSTopicOverViewClassFragment;

public class YSTopicOverviewFragment extends YSAbstractMainFragment {
    public static final String TAG = YSTopicOverviewFragment.class.getName();

    private LinearLayout mNav;
    private TextView tilte;

    private PtrClassicYesFrameLayout ptrFrame;
    private GridViewWithHeaderAndFooter gridView;
    private LoadMoreGridViewContainer loadMore;
    private YSRecommendTopicOverviewAdapter overviewAdapter;
    private YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity();

    /**
     * Tracks whether the load-more footer has been set up for the current category. The event
     * handler and a short last page both reset it to false. The next header load then decides
     * again whether more pages exist.
     */
    private boolean loadMoreInit = false;
    /**
     * Sent to the class picker so it can mark the current category. It is updated from each
     * RecommendOverviewMessage.
     */
    private int classPosition = 0;
    /**
     * Category filter passed to every loadTopicIndex call. It stays empty until a category message
     * arrives.
     */
    private String classStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_recommend_topic_overview, container, false);
            initView(contentView);
            initViewData();
            // The navigation bar is resized to the scroll-navigation height, the same dimension
            // used for the back button width below.
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
            loadLocalData();
        }
        return contentView;
    }

    private void initView(View view) {
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);
        tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_recommend_topic_overview_title);
        TextView rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.nav_explore_list);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        rightBtn.setCompoundDrawables(drawableLeft, null, null, null);
        // The left nav area and the back label are both set to twice the navigation height, so the
        // wider back text fits and stays fully clickable.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.explore_recommend_topic_overview_frame);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.explore_recommend_topic_overview_gridview);
        loadMore = (LoadMoreGridViewContainer) view.findViewById(R.id.explore_recommend_topic_overview_loadmore);
        addGridHeaderView();
    }

    private void addGridHeaderView() {
        View headView = View.inflate(mContext, R.layout.cell_listview_explore_section_tag, null);
        LinearLayout layout = (LinearLayout) headView.findViewById(R.id.explore_section_layout_tag);
        Resources resources = mContext.getResources();
        final String[] topic_over_urls = resources.getStringArray(R.array.topic_over_url);
        final String[] topic_over_strs = resources.getStringArray(R.array.topic_over_str);

        // Each category tile is one third of the screen wide. Its label and image URL come from
        // two string arrays read at the same index, so the arrays must have matching lengths.
        for (int i = 0, size = topic_over_urls.length; i < size; i++) {
            final int pos = i;
            ScrollItemImageView view = new ScrollItemImageView(
                    mContext, CommonConstant.MOBSCREENWIDTH / 3, RelativeLayout.LayoutParams.MATCH_PARENT, 0,
                    pos != 0, 0, 0.66f, true) {
                @Override
                public void initView() {
                    super.initView();
                    txt.setText(topic_over_strs[pos]);
                    txt.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black_half));
                    ImageLoader.getInstance().displayImage(topic_over_urls[pos] + "!360x360", new ImageLoaderViewAware(img));
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Category taps are ignored while the frame is auto-refreshing, so a
                            // second reload cannot overlap one already in progress.
                            if (!ptrFrame.isAutoRefresh()) {
                                RecommendOverviewMessage message = new RecommendOverviewMessage(topic_over_strs[pos], pos);
                                EventCenter.getInstance().post(message);
                            }
                        }
                    });
                }
            };
            layout.addView(view);
        }
        // The trailing "+" tile is 22% of the screen width and has a plain black background
        // instead of an image.
        ScrollItemImageView view = new ScrollItemImageView(
                mContext, (int) (CommonConstant.MOBSCREENWIDTH * 0.22f), RelativeLayout.LayoutParams.MATCH_PARENT, 0,
                true, 0, 1.03f, true) {
            @Override
            public void initView() {
                super.initView();
                txt.setText("+");
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                img.setBackgroundResource(R.color.ys_black);
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YSTopicAddFragment fragment = new YSTopicAddFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("back_str", "\u8fd4\u56de");
                        fragment.setArguments(bundle);
                        ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment, R.anim.next_right_in);
                    }
                });
            }
        };
        layout.addView(view);
        gridView.addHeaderView(headView);
    }

    private void initViewData() {
        // checkCanDoRefresh returns false, so a user's pull never starts a refresh. onRefreshBegin
        // only runs when a refresh is started from code.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
        // Reaching the end of the grid calls loadFooterData for the next page.
        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
        // The first network load runs 400 ms after setup, after the local data from loadLocalData
        // is on screen. It uses saveData true.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHeaderData(true);
            }
        }, 400);
        overviewAdapter = new YSRecommendTopicOverviewAdapter(mContext);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setAdapter(overviewAdapter);
        // This handler reacts to a category change. It stores the new position and name, and
        // clears loadMoreInit so the footer is set up again. It sets the title to the category
        // name in corner brackets followed by a fixed suffix, then scrolls to the top. It then
        // reloads with saveData false, showing the load dialog.
        eventHandler = new EventHandler() {
            public void onEvent(RecommendOverviewMessage message) {
                classPosition = message.topicClassPosition;
                classStr = message.topicClassStr;
                loadMoreInit = false;
                tilte.setText("「" + classStr + "」相关主题");
                if (ptrFrame != null) {
                    scrollToTop();
                    // When getFragmentPosition reports more than 1, the reload waits 400 ms, and
                    // onBack below closes the top content with a bottom-out animation. Otherwise
                    // the reload starts at once.
                    if (mCallback.getFragmentPosition() > 1) {
                        ptrFrame.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadDialog.getInstance(null).show();
                                loadHeaderData(false);
                            }
                        }, 400);
                    } else {
                        LoadDialog.getInstance(null).show();
                        loadHeaderData(false);
                    }
                }
                if (mCallback.getFragmentPosition() > 1) {
                    onBack(R.anim.next_bottom_out);
                }
            }
        };
        // The handler is registered with EventCenter for this context only if it is not already
        // registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    /**
     * Loads the newest page for classStr, using the current time as the cursor. saveData selects
     * the TOPIC_INDEX_HEADER response type when true and TOPIC_INDEX_FOOTER when false. Both
     * results go into the adapter header.
     */
    private void loadHeaderData(final boolean saveData) {
        topicLiteEntity.loadTopicIndex(DateUtil.getDateTime(), classStr, new YSTopicLiteHttpResponseHandler(
                saveData ? YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_INDEX_HEADER
                        : YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_INDEX_FOOTER) {
            @Override
            public void onSuccessTopicIndex(int statusCode, List indexList) {
                LoadDialog.getInstance(null).dismiss();
                overviewAdapter.addHeaderItem(indexList);
                ptrFrame.refreshComplete();
                // The footer state is decided only on the first header load since a reset. A list
                // of 48 or more counts as a full page, so more may exist: 48 items leaves loading
                // enabled, while 30 items ends it.
                if (!loadMoreInit) {
                    if (indexList != null && indexList.size() >= 48) {
                        loadMore.loadMoreFinish(false, true);
                    } else {
                        loadMore.loadMoreFinish(false, false);
                    }
                    loadMoreInit = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
                // On a failed first load, paging is switched off and the footer shows an error
                // text.
                if (!loadMoreInit) {
                    loadMore.loadMoreFinish(false, false);
                    loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                }
            }
        });
    }

    /**
     * Pages backwards in time. The cursor is the tcdate of the adapter's last item, converted by
     * strToDateLong, or the current time when the adapter is empty.
     */
    private void loadFooterData() {
        String date = DateUtil.getDateTime();
        if (overviewAdapter.getLastObject() != null) {
            String strDate = ((YSTopicLiteEntity) overviewAdapter.getLastObject()).tcdate;
            date = DateUtil.strToDateLong(strDate);
        }
        topicLiteEntity.loadTopicIndex(date, classStr, new YSTopicLiteHttpResponseHandler(
                YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_INDEX_FOOTER) {
            @Override
            public void onSuccessTopicIndex(int statusCode, List indexList) {
                overviewAdapter.addFooterItem(indexList);
                // A page shorter than 48 means the end is reached. Paging stops, and loadMoreInit
                // is cleared so the next header load sets the footer up again.
                if (indexList.size() < 48) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = false;
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed page shows an error with a different message from the one used when the
                // header load fails.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    private void loadLocalData() {
        overviewAdapter.addHeaderItem(topicLiteEntity.getLocalTopicIndex(null));
    }

    /**
     * Near positions scroll smoothly back to 0. Beyond position 24, the grid scrolls up by the
     * item height times the position. The duration grows by 400 ms for every 24 positions: at
     * position 60 it is (60 / 24 + 2) * 400 = 1600 ms. After 400 ms, that scroll is stopped and
     * the grid jumps straight to position 0.
     */
    public void scrollToTop() {
        int currentItemPosioton = gridView.getFirstVisiblePosition();
        if (currentItemPosioton > 24) {
            gridView.smoothScrollBy(-CommonConstant.EXPLORE_RANK_ITEM_HEIGHT * currentItemPosioton, (currentItemPosioton / 24 + 2) * 400);
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.smoothScrollBy(0, 0);
                    gridView.setSelection(0);
                }
            }, 400);
        } else {
            gridView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                // The class picker opens from the bottom and gets the current classPosition to
                // mark the selected category.
                YSTopicOverViewClassFragment fragment = new YSTopicOverViewClassFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("classPosition", classPosition);
                fragment.setArguments(bundle);
                mCallback.addContent(fragment, R.anim.next_bottom_in);
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
