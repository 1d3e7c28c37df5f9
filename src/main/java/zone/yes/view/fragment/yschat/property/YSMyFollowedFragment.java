/*
 * Shows the signed-in user's followers by reusing the following-list screen of its superclass,
 * with the follower title text and the right navigation button hidden. initViewData first fills
 * the list from the locally stored follower list, then starts the pull-to-refresh frame
 * automatically 150 ms later. That refresh calls loadHeaderData, which fetches followers from the
 * server. On success the title count and the list are replaced; on failure only the refresh
 * indicator is closed.
 */
package zone.yes.view.fragment.yschat.property;

import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyFollowingAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.view.fragment.yschat.property.myrelation.YSMyFollowingFragment;

public class YSMyFollowedFragment extends YSMyFollowingFragment {
    public static final String TAG = YSMyFollowedFragment.class.getName();

    @Override
    protected void initView(View view) {
        super.initView(view);
        TextView right = (TextView)mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);
        // titleStr is a format string whose placeholder receives the follower count, both in
        // initViewData and after each successful load.
        titleStr = mContext.getResources().getString(R.string.me_chat_more_follower_title);
        title.setText(R.string.me_chat_more_follower);
    }

    @Override
    protected void initViewData() {
        adapter = new YSMyFollowingAdapter(mContext);
        mFollowingList.setAdapter(adapter);

        // The id must be set before getLocalMeFollower and loadMeFollower run, so both of them
        // target the signed-in user.
        meEntity.id = Variable.ME_ID;

        adapter.addHeaderItem(meEntity.getLocalMeFollower(null), true);
        // The count comes from adapter.getCount(), so it matches the cached items that were just
        // added.
        title.setText(String.format(titleStr, adapter.getCount()));
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when mFollowingList itself can be pulled, rather than
                // the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mFollowingList, header);
            }
        });
        // The 150 ms delay triggers the first server load soon after the cached list is shown,
        // with no user gesture.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 150L);
    }

    @Override
    protected void loadHeaderData() {
        meEntity.loadMeFollower(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FOLLOWER) {
            @Override
            public void onSuccessMeFollower(int statusCode, List userLites) {
                // refreshComplete runs before the null check so the indicator always closes; a
                // null list leaves the cached items and the title unchanged.
                ptrFrame.refreshComplete();
                if(userLites == null) return;
                title.setText(String.format(titleStr, userLites.size()));
                adapter.addHeaderItem(userLites, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
