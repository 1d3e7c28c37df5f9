/*
 * Topic search screen built from a list with two groups: a header group for web search results and
 * a local group with stored search history. onCreateView runs initData, initView, initViewData and
 * loadLocalData in that order. loadLocalData needs the adapter that initViewData creates. Pressing
 * search on the keyboard sends the query through topicEntity.loadTopicSearch, and the results are
 * added to the adapter's footer group. searchStr holds the last submitted text so the same query
 * is not sent twice in a row.
 */
package zone.yes.view.fragment.ysexplore.property.topic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.property.YSTopicSearchAdapter;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSTopicSearchFragment extends YSAbstractMainFragment {
    public static final String TAG = YSTopicSearchFragment.class.getName();

    protected EditText editText;
    protected ListView listView;
    protected YSTopicSearchAdapter adapter;
    protected YSTopicEntity topicEntity = new YSTopicEntity();
    protected LinearLayout mNav;
    /**
     * Starts empty, so the first non-empty query always counts as new.
     */
    protected String searchStr = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_search, container, false);
            initData();
            initView(contentView);
            // Must run before loadLocalData, which adds items to the adapter created here.
            initViewData();
            loadLocalData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    protected void initData(){
        Bundle bundle = getArguments();
        if(bundle != null){
            // Bundle.getInt gives 0 and getString gives null when the keys are missing.
            topicEntity.id = bundle.getInt("topic_id");
            topicEntity.name = bundle.getString("topic_name");
        }
    }

    protected void initView(View contentView){
        editText = (EditText) contentView.findViewById(R.id.explore_search_edit);
        listView = (ListView) contentView.findViewById(R.id.explore_search_listview);
        mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_search_topic_title);
        ((TextView) mNav.findViewById(R.id.nav_btn_right)).setVisibility(View.GONE);

        // The back area is twice the nav height. For example, a 48 px nav height gives a 96 px
        // width, applied to both the left container and the back button.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The casts follow the layout: the left container sits in a RelativeLayout and the back
        // button in a LinearLayout.
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    protected void initViewData(){
        adapter = new YSTopicSearchAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Triggers on the IME search action or on an Enter key. event is null when only an
                // IME action is delivered, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchCur = editText.getText().toString();
                    // For example, submitting "cat" twice in a row sends one request. Empty text
                    // never sends one, but it still updates searchStr below, so clearing the field
                    // and entering "cat" again searches again.
                    if(!searchCur.equals(searchStr) && !TextUtils.isEmpty(searchCur)) {
                        adapter.addHeaderItem(null);
                        sendTopicSearch(true, searchCur);

                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Updated even when no request was sent.
                    searchStr = searchCur;
                    return true;
                }
                return false;
            }
        });
    }

    protected void loadLocalData(){
        List<YSTopicLiteEntity> topicLiteEntities = new ArrayList<YSTopicLiteEntity>();

        YSTopicLiteEntity topicSection = new YSTopicLiteEntity();
        // Section rows carry a string resource in tag_res, while item rows carry text in intro.
        topicSection.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
        topicSection.tag_res = R.string.explore_topic_search_web;
        topicLiteEntities.add(topicSection);

        YSTopicLiteEntity topicEmpty = new YSTopicLiteEntity();
        topicEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
        topicEmpty.intro = mContext.getResources().getString(R.string.explore_topic_search_web_prompt);
        topicLiteEntities.add(topicEmpty);

        adapter.addHeaderItem(topicLiteEntities);

        List<YSTopicLiteEntity> topicHistoryLites = topicEntity.getLocalTopicSearch(null);
        YSTopicLiteEntity topicHistorySection = new YSTopicLiteEntity();
        topicHistorySection.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
        topicHistorySection.tag_res = R.string.explore_topic_search_local;
        // The history section header is put first. If the list then has only one element, the
        // stored history was empty and a prompt row is added under the header.
        topicHistoryLites.add(0, topicHistorySection);
        if(topicHistoryLites.size() == 1) {
            YSTopicLiteEntity topicHistoryEmpty = new YSTopicLiteEntity();
            topicHistoryEmpty.intro = mContext.getResources().getString(R.string.explore_topic_search_local_prompt);
            topicHistoryEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
            topicHistoryLites.add(topicHistoryEmpty);
        }

        adapter.addLocalDatas(topicHistoryLites);
    }

    protected void sendTopicSearch(final boolean hasSection, String searchCur){
        // The adapter's current data count is sent along with the query text.
        topicEntity.loadTopicSearch(searchCur, adapter.getDatasCount(), new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_SEARCH){
            @Override
            public void onSuccessTopicSearch(int statusCode, List<YSTopicLiteEntity> topicLiteEntities) {
                // With no first result, a prompt row is added so the results group is not empty.
                if(CollectionUtil.getObjectAt(0, topicLiteEntities) == null){
                    YSTopicLiteEntity topicEmpty = new YSTopicLiteEntity();
                    topicEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
                    topicEmpty.intro = mContext.getResources().getString(R.string.explore_topic_search_web_prompt_null);
                    topicLiteEntities.add(topicEmpty);
                }

                // The editor path passes true, so a web section header is placed before the
                // results.
                if(hasSection) {
                    YSTopicLiteEntity topicSection = new YSTopicLiteEntity();
                    topicSection.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
                    topicSection.tag_res = R.string.explore_topic_search_web;
                    topicLiteEntities.add(0, topicSection);
                }

                adapter.addFooterItem(topicLiteEntities);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.explore_search_clear:
                // Clearing the text leaves searchStr as it was, so the same query typed again
                // right after is not sent again.
                editText.setText("");
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
