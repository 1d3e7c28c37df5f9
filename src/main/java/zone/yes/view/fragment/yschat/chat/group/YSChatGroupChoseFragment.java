/*
 * Lets the user pick people from their following list, either to add them to an existing group or
 * to create a new group together with the first of the given user ids. The arguments set the group
 * id and the user ids already involved. The cached list is shown first, then a pull-to-refresh
 * reload starts on its own. Row taps toggle a check mark and keep the title count and the right
 * button color in step. The right button sends an invite or create request through the group
 * entity and closes the fragment on success.
 */
package zone.yes.view.fragment.yschat.chat.group;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.YSGroupNotifyMessage;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.YSApplication;
import zone.yes.control.adapter.yschat.property.YSMyFollowingAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysgroup.YSIMGroupLiteHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.yschat.property.myrelation.YSMyFollowingFragment;

public class YSChatGroupChoseFragment extends YSMyFollowingFragment {

    public final static String TAG = YSChatGroupChoseFragment.class.getName();

    /**
     * Number of checked rows, shown in the title and capped at 10 by inviteOrCreate; it rises and
     * falls with each toggle in onCallBack and is reset to 0 when the list reloads.
     */
    private int choseNumber = 0;

    //当前群ID
    private YSIMGroupLiteEntity imGroupLit = new YSIMGroupLiteEntity();

    /**
     * Numeric user ids from the "mTargetIds" argument with the "YSU" prefix removed. Rows with
     * these ids cannot be toggled, and in create mode the first one is always the first member of
     * the new group.
     */
    private int[] mTargetIds;

    /**
     * Right nav button. Its text tells invite mode from create mode, and its color turns green
     * while any row is checked.
     */
    private TextView create;

    @Override
    protected void initData() {
        // Any exception here is only logged, and the fields keep whatever was set before it was
        // thrown.
        try {
            Bundle extras = getArguments();
            if (extras != null) {
                String[] mTarget = extras.getStringArray("mTargetIds");
                imGroupLit.id = extras.getInt("mGroupId");
                mTargetIds = new int[mTarget.length];
                for (int i = 0, size = mTarget.length; i < size; i++) {
                    // For example "YSU42" becomes 42.
                    mTargetIds[i] = Integer.parseInt(mTarget[i].replace("YSU", ""));
                }
            }
        } catch (Exception e) {
            YSLog.e(TAG, e.toString());
        }
    }

    @Override
    protected void initView(View view) {
        mFollowingList = (ListView) view.findViewById(R.id.chat_my_following_listview);
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.chat_my_following_frame);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        titleStr = mContext.getResources().getString(R.string.nav_bar_chat_group_chose);
        title.setText(R.string.nav_bar_chat_group_chose);
        title.setVisibility(View.VISIBLE);

        TextView cancel = (TextView) mNav.findViewById(R.id.nav_btn_left);
        cancel.setCompoundDrawables(null, null, null, null);
        cancel.setText(R.string.dialog_btn_cancel);

        create = (TextView) mNav.findViewById(R.id.nav_btn_right);
        create.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
        // A nonzero group id means the checked users are added to an existing group, so the button
        // reads as finish; id 0 means a new group is created.
        create.setText(imGroupLit.id != 0 ? R.string.nav_bar_set_finish : R.string.dialog_btn_create);
        create.setCompoundDrawables(null, null, null, null);

        // Twice the navigation bar height is used as the width of both the left nav container and
        // the cancel button.
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;

        LinearLayout navLeft = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) navLeft.getLayoutParams();
        lp1.width = margin;
        navLeft.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        lp2.width = margin;
        cancel.setLayoutParams(lp2);

    }

    @Override
    protected void initViewData() {
        adapter = new YSMyFollowingAdapter(mContext, this, true, mTargetIds);
        mFollowingList.setAdapter(adapter);

        // The own id is set on meEntity before it reads the cached following list and before
        // loadHeaderData requests it.
        meEntity.id = Variable.ME_ID;

        // Rows from the local cache are shown first, so the list is filled before the network
        // reload finishes.
        adapter.addHeaderItem(meEntity.getLocalMeFollowingUser(null), true);

        // titleStr is a format string that takes the checked count, which starts at 0.
        title.setText(String.format(titleStr, 0));

        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull-down only starts a refresh when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mFollowingList, header);
            }

        });

        // After 450 ms the refresh is started from code, which runs onRefreshBegin and so
        // loadHeaderData.
        ptrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 450);

    }

    @Override
    protected void loadHeaderData() {
        meEntity.loadMeFollowingUser(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FOLLOWING_USER) {

            @Override
            public void onSuccessMeFollowingUser(int statusCode, List userLites) {
                // The refresh indicator is stopped on success and on failure alike. A null list
                // leaves the rows and the count as they were.
                ptrFrame.refreshComplete();
                if (userLites != null) {
                    adapter.addHeaderItem(userLites, true);
                    // The reloaded rows arrive unchecked, so the count and the button start over.
                    choseNumber = 0;
                    title.setText(String.format(titleStr, choseNumber));
                    create.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ptrFrame.refreshComplete();
            }

        });
    }

    @Override
    public void onCallBack(int position) {
        // Taps past the end of the adapter, or on rows that are not users, are ignored.
        if (position < adapter.getCount() && adapter.getItem(position) instanceof YSUserEntity) {
            int uid = ((YSUserEntity) adapter.getItem(position)).id;

            // Users in mTargetIds cannot be checked or unchecked; the tap returns before any state
            // changes.
            for (int i = 0, size = mTargetIds.length; i < size; i++) {
                if (mTargetIds[i] == uid)
                    return;
            }

            ((YSUserEntity) adapter.getItem(position)).is_check = !((YSUserEntity) adapter.getItem(position)).is_check;
            // The count follows the new state: checking two rows shows 2, and unchecking one of
            // them then shows 1.
            title.setText(String.format(titleStr, ((YSUserEntity) adapter.getItem(position)).is_check ? ++choseNumber : --choseNumber));
            adapter.notifyDataSetChanged();

            // The button is reset to gray, and the scan turns it green at the first checked row.
            // It is therefore green exactly while at least one row is checked.
            create.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
            for (int i = 0, size = adapter.getCount(); i < size; i++) {
                if (((YSUserEntity) adapter.getItem(i)).is_check) {
                    create.setTextColor(mContext.getResources().getColor(R.color.ys_green_sea));
                    break;
                }
            }

            return;
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first press of the back key acts, and not while keyBack is set.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            case R.id.nav_layout_right:
                inviteOrCreate();
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Stores a notification in the group conversation locally, with sender id "YSU" plus the own
     * id. It is then marked SENT on both the object and the stored record and posted on the event
     * bus for open views to show.
     */
    private void insertDataMessage(YSGroupNotifyMessage message, final String targetId) {
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.GROUP, targetId, "YSU" + Variable.ME_ID, message, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                Message message = (Message) o;
                message.setSentStatus(Message.SentStatus.SENT);
                RongIM.getInstance().getRongIMClient().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT, null);
                RongContext.getInstance().getEventBus().post(message);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed insert is only logged; in create mode the fragment still closes,
                // because onBack runs without waiting for this callback.
                YSLog.e(TAG, "insertDataMessage error：" + errorCode);
            }
        });
    }

    private void inviteOrCreate() {
        // A nonzero group id selects invite mode; otherwise a new group is created.
        if (imGroupLit.id != 0) {
            //邀请加入
            if (choseNumber <= 10) {
                // Only checked rows are collected. When none are checked, no request is sent and
                // no dialog appears.
                List<Integer> uids = new ArrayList<Integer>();
                for (int i = 0, size = adapter.getCount(); i < size; i++) {
                    if (((YSUserEntity) adapter.getItem(i)).is_check)
                        uids.add(((YSUserEntity) adapter.getItem(i)).id);
                }
                if (uids.size() > 0) {
                    imGroupLit.loadImGroupInviteLaunch(uids, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                        @Override
                        public void onSuccessMessage(boolean success, String message) {
                            LoadDialog.getInstance(null).dismiss();

                            onBack(R.anim.next_bottom_out);
                        }
                    });
                    // The loading dialog is shown after the request is issued. It is dismissed in
                    // the success callback, which then closes this fragment.
                    LoadDialog.getInstance(null).show();
                }
            } else {
                // Reached when more than 10 rows are checked.
                ToastDialog.getInstance(null).setToastText(R.string.dialog_group_chose_error).show();
            }
        } else {
            //创建群
            if (choseNumber <= 10) {
                final List<Integer> uids = new ArrayList<Integer>();
                final StringBuffer usersName = new StringBuffer();
                // The first given user id always leads the member list, followed by the checked
                // users.
                uids.add(mTargetIds[0]);
                for (int i = 0, size = adapter.getCount(); i < size; i++) {
                    if (((YSUserEntity) adapter.getItem(i)).is_check) {
                        uids.add(((YSUserEntity) adapter.getItem(i)).id);
                        // Nicknames are joined with "、", and the first given user's name, taken
                        // from the cached user info, is appended last. For example, checking A and
                        // B with target id 7 gives uids [7, A, B] and the text "A、B、" followed by
                        // the name of user YSU7.
                        usersName.append(((YSUserEntity) adapter.getItem(i)).nickname).append("、");
                    }
                }
                usersName.append(RongCloudEvent.getInstance().getUserInfo("YSU" + mTargetIds[0]).getName());

                // More than one id means at least one row is checked besides the first given user.
                if (uids.size() > 1) {
                    imGroupLit.loadCreateImGroup(uids, new YSIMGroupLiteHttpResponseHandler(YSIMGroupLiteHttpResponseHandler.IM_GROUP_LITE_RESPONSE_TYPE.IM_GROUP_LITE_CREATE) {
                        @Override
                        public void onSuccessGroupCreate(int statusCode, String responseString, YSIMGroupLiteEntity imGroup) {

                            //在新群会话中插入建群通知消息
                            meEntity = meEntity.getLocalMe(null);
                            // The creation notice takes the own id and the freshly read local
                            // nickname as its sender, and the joined names as its data. It is
                            // inserted into the conversation named "YSG" plus the new group id.
                            YSGroupNotifyMessage dataMessage = new YSGroupNotifyMessage();
                            UserEntity fromUser = new UserEntity();
                            fromUser.setUserid("YSU" + Variable.ME_ID);
                            fromUser.setUsername(meEntity.nickname);
                            dataMessage.setUser(fromUser);
                            dataMessage.setType(YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.CREATED);
                            dataMessage.setData(usersName.toString());

                            insertDataMessage(dataMessage, "YSG" + imGroup.id);

                            LoadDialog.getInstance(null).dismiss();
                            Toast.makeText(YSApplication.getAppContext(), responseString, Toast.LENGTH_SHORT).show();
                            // onBack is given -1 here instead of an animation resource.
                            onBack(-1);
                        }
                    });
                    LoadDialog.getInstance(null).show();
                }
            } else {
                ToastDialog.getInstance(null).setToastText(R.string.dialog_group_chose_error).show();
            }
        }
    }

}
