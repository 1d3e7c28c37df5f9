/*
 * Builds the chat settings screen, shown once per view and reused on later onCreateView calls.
 * Arguments decide whether the message-notify row is shown. The chat background preview is read
 * from the IM user entity and kept current by a ChatBackGroundRefreshMessage handler. The IM
 * privilege comes from the locally stored me entity and changes through a three-choice dialog. A
 * chosen privilege is sent to the server, and only a successful response updates the label and the
 * local copy. Other rows open the background, black-list and message-notify screens on top of this
 * one.
 */
package zone.yes.view.fragment.yschat.property;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIMContext;
import io.rong.imkit.modle.UserEntity;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.chat.set.YSChatDetailSetBgFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSMyChatSetFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMyChatSetFragment.class.getName();

    private LinearLayout mNav;
    private TextView mTxtPrivilege;
    private ImageView mImgPublicChatBg;
    private ImageView mImgPublicChatArrow;

    /**
     * Defaults to true; initData replaces it from the "show_message_notify" argument, and initView
     * reads it, so initData has to run first.
     */
    private boolean show_message_notify = true;
    /**
     * Replaced in initViewData by the locally stored me entity; setChatLimit reads its im to mark
     * the current choice, and refreshMeIm writes im back after a successful request.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only on the first call; later calls return the same
        // contentView, so the event handler is not bound again.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_my_set, container, false);
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            show_message_notify = bundle.getBoolean("show_message_notify");
        }
    }

    private void initView(View view) {
        mTxtPrivilege = (TextView) view.findViewById(R.id.tv_chat_set_im_privilege);
        mImgPublicChatBg = (ImageView) view.findViewById(R.id.iv_chat_set_bg);
        mImgPublicChatArrow = (ImageView) view.findViewById(R.id.iv_chat_set_arrow);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView navContentTxt = (TextView) mNav.findViewById(R.id.nav_content_txt);
        navContentTxt.setText(R.string.me_chat_more_set);
        navContentTxt.setVisibility(View.VISIBLE);
        TextView navBtnBack = (TextView) mNav.findViewById(R.id.nav_btn_left);
        navBtnBack.setText(R.string.dialog_btn_back);
        TextView navBtnLoc = (TextView) mNav.findViewById(R.id.nav_btn_right);
        navBtnLoc.setVisibility(View.GONE);

        // The left nav block and the back button both get twice the navigation height, e.g. a 48px
        // navigationHeight gives 96px; the left block sits in a RelativeLayout and the button in a
        // LinearLayout, hence the two params casts.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayoutLeft = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams)navLayoutLeft.getLayoutParams();
        navLeftParams.width = width;
        navLayoutLeft.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)navBtnBack.getLayoutParams();
        params.width = width;
        navBtnBack.setLayoutParams(params);

        // Hidden with GONE rather than INVISIBLE, so the row takes no space when the argument was
        // false.
        view.findViewById(R.id.ll_chat_set_message_notify).setVisibility(show_message_notify ? View.VISIBLE : View.GONE);
    }

    private void initViewData() {
        // The IM user is looked up by the current user's numeric id as a string; with no entity or
        // no stored background, the preview stays as laid out in the XML.
        UserEntity userEntity = RongIMContext.getInstance().getUserEntity(Integer.toString(Variable.ME_ID));
        if (userEntity != null && !TextUtils.isEmpty(userEntity.getChatbackground())) {
            mImgPublicChatBg.setVisibility(View.VISIBLE);
            mImgPublicChatArrow.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file://" + userEntity.getChatbackground(), new ImageLoaderViewAware(mImgPublicChatBg), new YSImageLoadingListener(0));
        }

        // The handler keeps the preview in step with background changes made elsewhere, such as in
        // YSChatDetailSetBgFragment.
        eventHandler = new EventHandler() {
            /**
             * 背景图片 修改完成的 更新显示
             */
            public void onEvent(ChatEventMessage.ChatBackGroundRefreshMessage message) {
                if (!TextUtils.isEmpty(message.chat_background)) {
                    mImgPublicChatBg.setVisibility(View.VISIBLE);
                    mImgPublicChatArrow.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("file://" + message.chat_background, new ImageLoaderViewAware(mImgPublicChatBg), new YSImageLoadingListener(0) {
                    });
                } else {
                    // The bitmap is cleared before hiding, so a later VISIBLE cannot briefly show
                    // the old background.
                    mImgPublicChatBg.setImageBitmap(null);
                    mImgPublicChatBg.setVisibility(View.GONE);
                    mImgPublicChatArrow.setVisibility(View.VISIBLE);
                }
            }
        };
        // Registers the handler against mContext unless that pairing is already registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();

        meEntity = meEntity.getLocalMe(null);
        // The privilege label starts from the local copy; it changes only after refreshMeIm
        // succeeds.
        mTxtPrivilege.setText(meEntity.im.strOrdinal);
    }

    private void setChatLimit() {
        // names, colors, framentIds and checks are parallel: index 0 is ALL, 1 is FOLLOWING, 2 is
        // NO_ONE, and a click is mapped back through the id at that index.
        String[] names = new String[]{
                YSUserEntity.USER_IM_PRIVILEGE.ALL.strOrdinal,
                YSUserEntity.USER_IM_PRIVILEGE.FOLLOWING.strOrdinal,
                YSUserEntity.USER_IM_PRIVILEGE.NO_ONE.strOrdinal
        };
        int[] colors = new int[]{-1, -1, -1};
        int[] framentIds = new int[]{
                R.id.id_morelayout_user_data_01,
                R.id.id_morelayout_user_data_02,
                R.id.id_morelayout_user_data_03
        };
        // Exactly one entry is true when meEntity.im matches one of the three values, which marks
        // the current setting in the dialog.
        boolean[] checks = new boolean[3];
        checks[0] = meEntity.im == YSUserEntity.USER_IM_PRIVILEGE.ALL;
        checks[1] = meEntity.im == YSUserEntity.USER_IM_PRIVILEGE.FOLLOWING;
        checks[2] = meEntity.im == YSUserEntity.USER_IM_PRIVILEGE.NO_ONE;
        MoreDialog.getInstance(null)
                .resetMenuDialogNoIconButton(mContext.getResources().getString(R.string.me_chat_more_set_im_privilege), names, colors, framentIds, new boolean[]{true, true, true}, checks)
                .show();
        // ALL and FOLLOWING are sent at once, while NO_ONE first needs a yes in a confirmation
        // dialog; every branch dismisses the menu before acting.
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        MoreDialog.getInstance(null).dismiss();
                        refreshMeIm(YSUserEntity.USER_IM_PRIVILEGE.ALL);
                        break;
                    case R.id.id_morelayout_user_data_02:
                        MoreDialog.getInstance(null).dismiss();
                        refreshMeIm(YSUserEntity.USER_IM_PRIVILEGE.FOLLOWING);
                        break;
                    case R.id.id_morelayout_user_data_03:
                        MoreDialog.getInstance(null).dismiss();
                        ButtonDialog.getInstance(null).setTitleText(R.string.dialog_really_do_title);
                        ButtonDialog.getInstance(null).setContentText(R.string.dialog_really_do_intro);
                        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                        ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
                        // Cancel only closes the confirmation; refreshMeIm runs for NO_ONE only
                        // after the right button.
                        ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                            @Override
                            public void setLeftBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();
                            }

                            @Override
                            public void setRightBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();
                                refreshMeIm(YSUserEntity.USER_IM_PRIVILEGE.NO_ONE);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 刷新接口数据im
     */
    private void refreshMeIm(final YSUserEntity.USER_IM_PRIVILEGE im) {
        // The load dialog stays up until onSuccess or onFailure dismisses it; the server gets
        // im.itemOrdinal, while the label uses im.strOrdinal.
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
        meEntity.loadRefreshMeIm(im.itemOrdinal, new YSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LoadDialog.getInstance(null).dismiss();
                // A response with no "success" field reads as false, so it takes the plain-toast
                // branch.
                boolean success = response.optBoolean("success");
                String s = response.optString("message");
                if (success) {
                    // The in-memory entity, the label and the stored local detail are updated
                    // together, so the next setChatLimit marks the new choice.
                    meEntity.im = im;
                    mTxtPrivilege.setText(im.strOrdinal);
                    meEntity.updateLocalMeDetail("im", im.itemOrdinal);

                    ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(s).show();
                } else {
                    ToastDialog.getInstance(null).setToastText(s).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only the load dialog is closed; the label and local data keep the
                // previous privilege.
                super.onFailure(statusCode, headers, responseString, throwable);
                LoadDialog.getInstance(null).dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_chat_set_im_privilege:// 设置权限
                setChatLimit();
                break;
            case R.id.ll_chat_set_public_bg:// 设置公聊背景
                YSChatDetailSetBgFragment chatDetailSetBgFragment = new YSChatDetailSetBgFragment();
                Bundle bundle = new Bundle();
                // The background screen gets the current user's own id as "_id", the same id whose
                // entity initViewData reads.
                bundle.putString("_id", Integer.toString(Variable.ME_ID));
                chatDetailSetBgFragment.setArguments(bundle);
                mCallback.addContent(chatDetailSetBgFragment, R.anim.next_right_in);
                break;
            case R.id.ll_chat_set_black_list:// 黑名单
                YSMyBlackListFragment myBlackListFragment = new YSMyBlackListFragment();
                mCallback.addContent(myBlackListFragment, R.anim.next_right_in);
                break;
            case R.id.ll_chat_set_message_notify: // 消息通知
                YSMyChatSetMessageFragment chatSetMessageFragment = new YSMyChatSetMessageFragment();
                mCallback.addContent(chatSetMessageFragment, R.anim.next_right_in);
                break;
            case R.id.nav_layout_left:// 左边 按钮: 返回
                // Going back plays the slide-out animation matching the next_right_in used when
                // screens open.
                onBack(R.anim.next_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
