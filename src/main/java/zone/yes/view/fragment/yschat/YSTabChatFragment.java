package zone.yes.view.fragment.yschat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import zone.yes.R;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.chat.YSChatWrapFragment;
import zone.yes.view.fragment.yschat.property.YSMyChatSetFragment;
import zone.yes.view.fragment.yschat.property.YSMyFollowedFragment;
import zone.yes.view.fragment.yschat.property.friendcircle.YSMyFriendCircleFragment;
import zone.yes.view.fragment.yschat.property.myrelation.YSMyRelationFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * The chat tab: the conversation list (YSChatWrapFragment, with the letters among the
 * conversations), contacts on the nav bar's left, a "more" menu on its right (friend circle,
 * followers, chat settings), and the count of unread messages on the tab's radio button.
 */
public class YSTabChatFragment extends YSAbstractMainFragment {
    public static final String TAG = YSTabChatFragment.class.getName();

    private TextView mTxtUnread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; the conversation list and the event handler are set up only then.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat, container, false);
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.nav_height);
        }
        return contentView;
    }

    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.nav_content_txt);
        title.setText(R.string.main_tab_chat);
        ((TextView) view.findViewById(R.id.nav_btn_left)).setText(R.string.chat_tab_contacts);
        ((TextView) view.findViewById(R.id.nav_btn_right)).setText(R.string.nav_bar_more);
        mTxtUnread = (TextView) view.findViewById(R.id.tab_chat_unread_count);

        RadioGroup tabRadio = (RadioGroup) view.findViewById(R.id.main_radio);
        RadioButton radioChat = (RadioButton) tabRadio.findViewById(R.id.radio_chat);
        Drawable drawableTop = mContext.getResources().getDrawable(R.drawable.tab_chat_selected);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        radioChat.setCompoundDrawables(null, drawableTop, null, null);

        getChildFragmentManager().beginTransaction()
                .add(R.id.chat_content_fragment, new YSChatWrapFragment(), YSChatWrapFragment.TAG).commit();
    }

    private void initViewData() {
        // The IM kit reports the unread count from its own thread, hence the main-thread handlers.
        eventHandler = new EventHandler() {
            public void onEventMainThread(ChatEventMessage.ChatMessageTotalCountMessage message) {
                setUnreadCount(message.count);
            }

            // Posted when a chat is closed: its messages have been read, the other chats' stay unread.
            public void onEventMainThread(ChatEventMessage.ChatNotifyClearMessage message) {
                setUnreadCount(RongIM.getInstance().getRongIMClient().getTotalUnreadCount(RongCloudEvent.UNREAD_COUNT_TYPES));
            }
        };
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    private void setUnreadCount(int count) {
        mTxtUnread.setText(count > 99 ? "99+" : String.valueOf(count));
        mTxtUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                showHintPrompt(false);
                mCallback.addContent(new YSMyRelationFragment(), R.anim.next_right_in);
                break;
            case R.id.nav_layout_right:
                showMoreMenu();
                break;
            case R.id.radio_heart:
            case R.id.radio_explore:
            case R.id.radio_camera:
            case R.id.radio_me:
                switchContent(v.getId());
                break;
            default:
                break;
        }
    }

    private void showMoreMenu() {
        String[] names = {getString(R.string.me_chat_more_yfc), getString(R.string.me_chat_more_follower), getString(R.string.me_chat_more_set)};
        int[] colors = {Color.WHITE, Color.WHITE, Color.WHITE};
        int[] ids = {R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03};
        MoreDialog.getInstance(null).resetMenuDialogNoIconButton(getString(R.string.more_dialog_menu_title), names, colors, ids,
                new boolean[]{true, true, true}, null).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                MoreDialog.getInstance(null).dismiss();
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        mCallback.addContent(new YSMyFriendCircleFragment(), R.anim.next_right_in);
                        break;
                    case R.id.id_morelayout_user_data_02:
                        mCallback.addContent(new YSMyFollowedFragment(), R.anim.next_right_in);
                        break;
                    case R.id.id_morelayout_user_data_03:
                        mCallback.addContent(new YSMyChatSetFragment(), R.anim.next_right_in);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
