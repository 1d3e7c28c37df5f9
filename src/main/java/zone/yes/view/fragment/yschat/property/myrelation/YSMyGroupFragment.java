/*
 * Shows the user's IM groups in a pull-to-refresh ListView and opens a group conversation when an
 * item is chosen. onCreateView inflates once and calls initView, then initViewData. initViewData
 * sets up the adapter, sets meEntity.id and posts an automatic refresh whose onRefreshBegin calls
 * loadHeaderData to fetch the groups. The adapter is built with this fragment, and onCallBack
 * turns a list position into a RongIM group conversation.
 */
package zone.yes.view.fragment.yschat.property.myrelation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyGroupAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMyGroupFragment extends YSAbstractMainFragment {

    public final static String TAG = YSMyGroupFragment.class.getName();

    private PtrClassicYesFrameLayout ptrFrame;
    private ListView mGroupList;

    private YSMyGroupAdapter adapter;

    /**
     * Its id must be set before loadHeaderData runs from the posted refresh, because the group
     * load goes through this entity.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_chat_my_group, container, false);
            initView(contentView);
            initViewData();
        }
        return contentView;
    }

    private void initView(View view) {
        mGroupList = (ListView) view.findViewById(R.id.chat_my_group_listview);
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.chat_my_group_frame);
    }

    private void initViewData() {
        adapter = new YSMyGroupAdapter(mContext, this);
        mGroupList.setAdapter(adapter);

        // Set here, ahead of the delayed refresh that first uses it.
        meEntity.id = Variable.ME_ID;

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // A pull-down is allowed only when the group ListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGroupList, header);
            }
        });

        // Starts the first load 150 ms after setup without a user pull; unlike the following page,
        // no data is put into the adapter before this load.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 150);
    }

    private void loadHeaderData() {
        meEntity.loadMeImGroups(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_GROUP) {
            @Override
            public void onSuccessImGroups(int statucCode, List groups) {
                // Called in both callbacks so the pull header stops refreshing; a null group list
                // leaves the adapter unchanged.
                ptrFrame.refreshComplete();
                if (groups != null) {
                    adapter.addHeaderItem(groups, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * 点击group
     *
     * @param pos
     */
    @Override
    public void onCallBack(int pos) {
        // Positions at or beyond the adapter's count start nothing.
        if (pos < adapter.getCount()) {
            YSIMGroupLiteEntity groupLiteEntity = (YSIMGroupLiteEntity) adapter.getItem(pos);
            // The target id is the group id prefixed with YSG, and the title appends the member
            // count in parentheses; a group with id 42, name Hiking and 5 members opens target
            // YSG42 titled Hiking(5).
            RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.GROUP, "YSG" + groupLiteEntity.id, groupLiteEntity.name + "(" + groupLiteEntity.member + ")");
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
