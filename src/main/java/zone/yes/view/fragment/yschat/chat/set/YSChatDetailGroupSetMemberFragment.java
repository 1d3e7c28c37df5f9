/*
 * Shows the members of the chat group whose conversation id arrives as "mTargetId", using the
 * group entity cached in RongCloudEvent. onCreateView runs initData, initView and initViewData
 * once, in that order. Members load from the server shortly afterwards into a
 * YSMyFollowingAdapter. Tapping a row opens that user's profile, and a long press can offer a kick
 * menu that leads to kickMember. kickMember updates the adapter, the member count, the cached
 * entity and the title. It also inserts a local group notice and posts name and member refresh
 * events. The right navigation button opens an invite chooser seeded with the current member ids.
 */
package zone.yes.view.fragment.yschat.chat.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.YSGroupNotifyMessage;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyFollowingAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysgroup.YSIMGroupLiteHttpResponseHandler;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ListDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.group.YSGroupMemberEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.chat.group.YSChatGroupChoseFragment;
import zone.yes.view.fragment.ysuser.user.YSUserDataFragment;

public class YSChatDetailGroupSetMemberFragment extends YSAbstractMainFragment {

    protected LinearLayout mNav;
    protected ListView lvGroupMember;

    /**
     * Null when there are no arguments or the cache has no entry for mTargetId; initView and
     * onClick check for null before using it.
     */
    private YSIMGroupLiteEntity groupLiteEntity;
    /**
     * Only a placeholder until initViewData replaces it with the locally stored user, whose
     * nickname is then used in the kick notice.
     */
    private YSMeEntity meEntity = new YSMeEntity();
    protected TextView title;

    protected YSMyFollowingAdapter adapter;

    /**
     * Group conversation id; reused as the Rong insert target and as the id in the name refresh
     * event.
     */
    private String mTargetId;
    public static final String TAG = YSChatDetailGroupSetMemberFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( contentView == null ) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_detail_group_set_member, container, false);
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight );
        }
        return contentView;
    }

    protected void initData() {
        Bundle bundle = getArguments();
        if( null != bundle ) {
            mTargetId = bundle.getString("mTargetId");
            groupLiteEntity = RongCloudEvent.getInstance().getYSImGroupLiteEntity(mTargetId);
        }
    }

    protected void initView(View view) {
        lvGroupMember = (ListView) view.findViewById(R.id.listview_chat_group_set_member);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        String strTitle = mContext.getResources().getString(R.string.me_chat_group_set_member);
        // The count goes into the title format string, with 0 when the entity is missing;
        // kickMember repeats this after decrementing.
        title.setText(String.format(strTitle, (null != groupLiteEntity)?groupLiteEntity.member:0));
        title.setVisibility(View.VISIBLE);

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.dialog_btn_back);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setCompoundDrawables(null, null, null, null);
        right.setText(R.string.me_chat_group_set_invite);
        right.setTextColor(mContext.getResources().getColor(R.color.ys_green_sea));

        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout nav_left_layout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams nav_left_params = (RelativeLayout.LayoutParams)nav_left_layout.getLayoutParams();
        nav_left_params.width = backWidth;
        nav_left_layout.setLayoutParams(nav_left_params);
        LinearLayout.LayoutParams back_params = (LinearLayout.LayoutParams) back.getLayoutParams();
        back_params.width = backWidth;
        back.setLayoutParams(back_params);
        RelativeLayout nav_right_layout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams nav_right_params = (RelativeLayout.LayoutParams)nav_right_layout.getLayoutParams();
        nav_right_params.width = backWidth;
        nav_right_layout.setLayoutParams(nav_right_params);
        RelativeLayout.LayoutParams next_params = (RelativeLayout.LayoutParams) right.getLayoutParams();
        next_params.width = backWidth;
        right.setLayoutParams(next_params);
        // The invite button is shown only when the group's oid equals the current user's id;
        // onClick repeats the same check.
        right.setVisibility( (null != groupLiteEntity && groupLiteEntity.oid == Variable.ME_ID) ? View.VISIBLE : View.GONE );
    }

    protected void initViewData() {
        meEntity = meEntity.getLocalMe(null);
        // The adapter receives the owner label string and this fragment, which it calls back
        // through onCallBack with a row position.
        adapter = new YSMyFollowingAdapter(mContext, this, mContext.getResources().getString(R.string.me_chat_group_set_owner));
        lvGroupMember.setAdapter(adapter);
        if( null != groupLiteEntity ) {
            // The member request starts 200ms later from the nav view's message queue, after
            // onCreateView has returned; without a group entity nothing loads and the list stays
            // empty.
            mNav.postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupLiteEntity.loadImGroupMember(new YSIMGroupLiteHttpResponseHandler(YSIMGroupLiteHttpResponseHandler.IM_GROUP_LITE_RESPONSE_TYPE.IM_GROUP_LITE_MEMBER) {
                        @Override
                        public void onSuccessIMGroupMember(int statusCode, List<YSGroupMemberEntity> users) {
                            // A null result is ignored, so the list simply stays as it was.
                            if( null != users ) {
                                adapter.addHeaderItem(users, true);
                            }
                        }
                    });
                }
            }, 200);
        }

        adapter.setLongClickListener(new YSMyFollowingAdapter.MyFollowingLongClickListener() {
            @Override
            public void onLongClickListener(View registedView, int... positionIds) {
                //踢人
                if( groupLiteEntity.uid == Variable.ME_ID ) {
                    // Item order matters: kick is index 0 and cancel is index 1, matching the ids
                    // {0, 1} given to setListDataStyle and tested in respondClick.
                    String[] items = new String[]{mContext.getResources().getString(R.string.me_chat_group_kick_member),
                            mContext.getResources().getString(R.string.dialog_btn_cancel)};

                    ListDialog listDialog = new ListDialog(mContext) {
                        @Override
                        public void respondClick(View v) {
                            // Only the id 0 item (kick) acts; any other choice just dismisses the
                            // dialog.
                            if( v.getId() == 0 ) {
                                dismiss();
                                // positionIds[0] is the long-pressed row; its adapter item is cast
                                // to YSUserEntity and handed to kickMember after the dialog
                                // closes.
                                YSChatDetailGroupSetMemberFragment.this.kickMember((YSUserEntity) YSChatDetailGroupSetMemberFragment.this.adapter.getItem(positionIds[0]));
                            }else{
                                dismiss();
                            }
                        }
                    };
                    listDialog.setListDataStyle(mContext.getResources().getString(R.string.dialog_title_prompt), null, items, new int[]{0, 1});
                    listDialog.show();
                }
            }
        });
    }

    @Override
    public void onCallBack(int pos) {
        // Invoked by the adapter with a row position; the row's user is passed as the "userEntity"
        // parcelable to the profile fragment.
        YSUserDataFragment fragment = new YSUserDataFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userEntity", (YSUserEntity) adapter.getItem(pos));
        fragment.setArguments(bundle);
        mCallback.addContent(fragment, R.anim.next_right_in);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                if( null != groupLiteEntity && groupLiteEntity.oid == Variable.ME_ID ) {
                    // Every adapter row becomes "YSU" plus its user id (for example id 42 gives
                    // "YSU42"). The chooser receives these as "mTargetIds" together with the
                    // numeric group id.
                    String[] ids = new String[adapter.getCount()];
                    int size = adapter.getCount();
                    for( int i = 0; i < size; i++ ) {
                        ids[i] = "YSU" + ((YSUserEntity)adapter.getItem(i)).id;
                    }
                    YSChatGroupChoseFragment fragment = new YSChatGroupChoseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("mTargetIds", ids);
                    bundle.putInt("mGroupId", groupLiteEntity.id);
                    fragment.setArguments(bundle);
                    mCallback.addContent(fragment, R.anim.next_bottom_in);
                }
                break;
        }
    }

    /**
     * 向聊天框插入数据
     */
    private void insertDataMessage(final YSGroupNotifyMessage notifyMessage) {
        // Adds a notice to the local group conversation with sender "YSU" plus the current user
        // id. On failure the error is only logged.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.GROUP, mTargetId, "YSU" + Variable.ME_ID, notifyMessage, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The inserted notice is marked SENT both on the returned object and in the
                // client's store. It is then posted on the Rong event bus so open chat views can
                // show it.
                Message message = (Message) obj;
                message.setSentStatus(Message.SentStatus.SENT);
                RongIM.getInstance().getRongIMClient().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT, null);
                RongContext.getInstance().getEventBus().post(message);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                YSLog.e(TAG, "insertDataMessage error：" + e);
            }
        });
    }

    private void kickMember(YSUserEntity user) {
        // The loading dialog is dismissed only inside the success callback.
        LoadDialog.getInstance(null).show();
        groupLiteEntity.loadKickMember(user.id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST){
            @Override
            public void onSuccessMessage(boolean success, String message) {
                LoadDialog.getInstance(null).dismiss();
                try{
                    // Local changes happen only after the server reports success: the row is
                    // removed, the count drops by one, and the cached group entity is refreshed.
                    adapter.removeItem(user);
                    groupLiteEntity.member --;
                    RongCloudEvent.getInstance().refreshLocalGroupLiteEntity(groupLiteEntity);

                    // The notice has type MEMBER_MOVE_OUT and the current user as sender. Its data
                    // holds {"user": kicked user JSON}. Its content is the own nickname, the
                    // type's imContent text and the kicked nickname in quotes.
                    YSGroupNotifyMessage notifyMessage = new YSGroupNotifyMessage();
                    UserEntity userEntity = new UserEntity();
                    userEntity.setUserid("YSU" + Variable.ME_ID);
                    userEntity.setUsername(meEntity.nickname);
                    JSONObject user_obj = new JSONObject();
                    user_obj.put("user", user.toJSONObject());
                    notifyMessage.setType(YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.MEMBER_MOVE_OUT);
                    notifyMessage.setUser(userEntity);
                    notifyMessage.setData(user_obj.toString());
                    notifyMessage.setContent(meEntity.nickname + YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.MEMBER_MOVE_OUT.imContent + "\"" + user.nickname + "\"");
                    insertDataMessage(notifyMessage);
                    String strTitle = mContext.getResources().getString(R.string.me_chat_group_set_member);
                    title.setText(String.format(strTitle, (null != groupLiteEntity)?groupLiteEntity.member:0));
                    // The name event carries "name(count)"; for example, a group "Team" that had
                    // 12 members becomes "Team(11)". The member event carries the same count as a
                    // string, "11".
                    ChatEventMessage.ChatGroupRefreshNameMessage groupRefreshNameMessage = new ChatEventMessage.ChatGroupRefreshNameMessage(groupLiteEntity.name + "(" + groupLiteEntity.member + ")", mTargetId);
                    EventCenter.getInstance().post(groupRefreshNameMessage);
                    ChatEventMessage.ChatGroupRefreshMemberMessage groupRefreshMemberMessage = new ChatEventMessage.ChatGroupRefreshMemberMessage(groupLiteEntity.member + "");
                    EventCenter.getInstance().post(groupRefreshMemberMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
