/*
 * Lists the followers of one topic, reusing the liker list screen it extends. initData reads the
 * topic from the "topicEntity" parcelable argument. It shows the locally stored followers at once,
 * then requests them from the server 300 ms later. loadFooterData decides from its topic_id
 * argument whether a response fills the list as the head (nonzero id) or is appended as a
 * following page (zero).
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile.property;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.ysheart.yes.detail.liker.YSItemDetailLikerFragment;

public class YSTopicProfileFollowerFragment extends YSItemDetailLikerFragment {

    public static final String TAG = YSItemDetailLikerFragment.class.getName();

    private YSTopicEntity topicEntity;

    @Override
    protected void initView(View view) {
        super.initView(view);
        TextView tilte = (TextView)mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_focus);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            topicEntity = bundle.getParcelable("topicEntity");
            if (topicEntity != null) {
                String title = topicEntity.name;
                // Back label is "#" plus the topic name, cut to three characters with "..." when
                // longer. For example, "abcdef" becomes "#abc..." and "ab" becomes "#ab".
                back.setText("#" + (title.length() > 3 ? title.substring(0, 3) + "..." : title));
                loadLocalData();
                // Posting the request with a delay means the network load starts only after the
                // locally stored followers have been added.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFooterData(topicEntity.id);
                    }
                }, 300L);
            }
        }
    }

    @Override
    protected void loadLocalData() {
        adapter.addHeaderItem(topicEntity.getLocalTopicFollowers(null));
    }

    @Override
    protected void loadFooterData(final int topic_id) {
        String date = DateUtil.getDateTime();
        // Only zero-id calls page from the last shown user's indexDate. A nonzero id always starts
        // from the current time.
        if (topic_id == 0 && adapter.getLastObject() != null) {
            String strDate = ((YSUserEntity) adapter.getLastObject()).indexDate;
            date = DateUtil.strToDateLong(strDate);
        }
        topicEntity.loadTopicFollower(date, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_FOLLOWER, topic_id) {
            @Override
            public void onSuccessTopicFollower(int statusCode, List followers) {
                if (topic_id != 0) {
                    adapter.addHeaderItem(followers);
                } else {
                    adapter.addFooterItem(followers);
                }
                // Fewer than 24 followers passes false as the second argument, which ends
                // load-more. A full page keeps it active.
                if (followers.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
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
    public String getFragmentTag() {
        return TAG;
    }
}
