/*
 * Builds the recommend tab as a pinned-section list inside a pull-to-refresh frame. onCreateView
 * inflates and wires the layout only once, then fills the adapter's header from locally stored
 * topics. About 150 ms later it starts a refresh, whose onRefreshBegin fetches the explore topics
 * from the network. Both the success and failure callbacks finish the refresh. Navigation clicks
 * open the about page or topic search. onCallBack action 0 scrolls to the top, and action 1 also
 * triggers a refresh 100 ms later.
 */
package zone.yes.view.fragment.ysexplore.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.recommend.YSRecommendAdapter;
import zone.yes.control.response.ystopic.YSTopicLiteHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.mclibs.widget.listview.pinnedsection.PinnedSectionListView;
import zone.yes.mclibs.widget.viewpager.view.slider.SliderLayout;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicSearchFragment;

public class YSRecommendFragment extends YSAbstractMainFragment {
    public static final String TAG = YSRecommendFragment.class.getName();

    private PtrClassicYesFrameLayout ptrFrame;
    private PinnedSectionListView listView;
    private YSRecommendAdapter yesRecommendAdapter;
    /**
     * One entity serves both the local read and the network request.
     */
    private YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView is kept across calls, so the layout, adapter and the first local load and
        // refresh are set up once. Later calls return the same view with its data.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_recommend, container, false);
            initView(contentView);
            initViewData();
            loadLocalData();
        }
        return contentView;
    }

    private void initView(View view) {
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.explore_recommend_frame);
        listView = (PinnedSectionListView) view.findViewById(R.id.explore_recommend_listview);
    }

    private void initViewData() {
        yesRecommendAdapter = new YSRecommendAdapter(mContext);
        listView.setAdapter(yesRecommendAdapter);
        // Pulling down starts loadHeaderData. checkCanDoRefresh below decides whether a pull
        // gesture may begin at all.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull is allowed only if the list itself can be pulled down. It is also
                // refused when the list's first row is a LinearLayout whose first child is a
                // SliderLayout that is currently being dragged. This stops a horizontal swipe on
                // the slider from turning into a refresh.
                boolean canPulledDown = PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
                if (content instanceof AbsListView) {
                    AbsListView absListView = (AbsListView) content;
                    if (canPulledDown && absListView.getChildAt(0) instanceof LinearLayout) {
                        LinearLayout layout = (LinearLayout) absListView.getChildAt(0);
                        if (layout.getChildCount() > 0) {
                            View view = layout.getChildAt(0);
                            if (view instanceof SliderLayout) {
                                canPulledDown = !((SliderLayout) view).getViewPager().getIsBeingDragged();
                            }
                        }
                    }
                }
                return canPulledDown;
            }
        });
        // The two true flags pause image loading both while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // The first refresh is posted 150 ms after setup rather than run inline. The local data
        // from loadLocalData is therefore already shown when the network result arrives. Here
        // autoRefresh gets false, whereas a tab click in onCallBack passes true.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 150);
    }

    private void loadHeaderData() {
        // The TOPIC_EXPLORE response type routes the result to onSuccessTopicRecommend. The result
        // is added to the adapter header.
        topicLiteEntity.loadTopicExplore(new YSTopicLiteHttpResponseHandler(
                YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_EXPLORE) {
            @Override
            public void onSuccessTopicRecommend(int statusCode, List exploreList) {
                yesRecommendAdapter.addHeaderItem(exploreList);
                ptrFrame.refreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The failure path must also call refreshComplete, or the pull header would stay
                // in its refreshing state.
                ptrFrame.refreshComplete();
            }
        });
    }

    private void loadLocalData() {
        // The cached explore list is read with a null argument and shown before any network call
        // returns.
        yesRecommendAdapter.addHeaderItem(topicLiteEntity.getLocalTopicExplore(null));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The about page is opened without a back icon and closes with a bottom-out animation.
            // Its title and close label come from the resource ids in the bundle.
            case R.id.nav_layout_left:
                YSAboutFragment fragment = new YSAboutFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackIcon", false);
                bundle.putInt("backAnim", R.anim.next_bottom_out);
                bundle.putInt("backRes", R.string.nav_bar_set_close);
                bundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                bundle.putString("urlStr", "http://static.example/community/topic-intro-recommend.html");
                fragment.setArguments(bundle);
                mCallback.addContent(fragment, R.anim.next_bottom_in);
                break;
            case R.id.nav_layout_right:
                YSTopicSearchFragment YSTopicSearchFragment = new YSTopicSearchFragment();
                mCallback.addContent(YSTopicSearchFragment, R.anim.next_right_in);
                break;
        }
    }

    @Override
    public void onCallBack(int action) {
        switch (action) {
            // Action 0 only scrolls to the top. Action 1 also starts a refresh once the scroll has
            // had 100 ms to begin.
            case 0:
                YSLog.i(TAG, TAG + "------------>nav tab click");
                listView.smoothScrollToPosition(0);
                break;
            case 1:
                YSLog.i(TAG, TAG + "------------>tab click");
                // The null check guards against a tab click arriving before onCreateView has built
                // the views.
                if (ptrFrame != null) {
                    listView.smoothScrollToPosition(0);
                    ptrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrFrame.autoRefresh(true);
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
