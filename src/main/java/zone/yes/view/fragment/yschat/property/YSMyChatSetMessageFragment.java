/*
 * Shows the notification settings as five switches. Comment, like and chat notifications are
 * stored on the server. Sound and vibrate live only in the "notification_set" preferences. Each
 * server-backed switch shows a load dialog, sends 15 for on or 0 for off after a 300 ms delay, and
 * saves the value locally only on success. The chat switch also sets or removes IM quiet hours
 * after the server call. If that IM call fails, the switch is flipped back, which fires its
 * listener and sends the old value. The imRestoring flag stops that second call from flipping the
 * switch again.
 */
package zone.yes.view.fragment.yschat.property;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.widget.button.SwitchButton;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMyChatSetMessageFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMyChatSetMessageFragment.class.getName();

    private LinearLayout mNav;
    private SwitchButton mSbtnNotifyComment;
    private SwitchButton mSbtnNotifyLike;
    private SwitchButton mSbtnNotifyIm;
    private SwitchButton mSbtnNotifySound;
    private SwitchButton mSbtnNotifyVibrate;

    /**
     * Replaced by the locally stored me entity in initViewData; its notify flags give the initial
     * switch states and its load methods carry the requests.
     */
    private YSMeEntity meEntity = new YSMeEntity();
    // Set while the chat switch is turned back after a failed IM call, so that a failure of the
    // call that turns it back does not turn it again.
    private boolean imRestoring;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set up only on the first call, so the listeners are attached once and later calls reuse
        // the same view.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_my_set_message, container, false);
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        mSbtnNotifyComment = (SwitchButton) view.findViewById(R.id.sbtn_chat_set_push_comment);
        mSbtnNotifyLike = (SwitchButton) view.findViewById(R.id.sbtn_chat_set_push_like);
        mSbtnNotifyIm = (SwitchButton) view.findViewById(R.id.sbtn_chat_set_push_im);
        mSbtnNotifySound = (SwitchButton) view.findViewById(R.id.sbtn_chat_set_push_sound);
        mSbtnNotifyVibrate = (SwitchButton) view.findViewById(R.id.sbtn_chat_set_push_vibrate);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView navContentTxt = (TextView) mNav.findViewById(R.id.nav_content_txt);
        navContentTxt.setText(R.string.me_chat_more_push);
        navContentTxt.setVisibility(View.VISIBLE);
        TextView navBtnBack = (TextView) mNav.findViewById(R.id.nav_btn_left);
        navBtnBack.setText(R.string.dialog_btn_back);
        TextView navBtnLoc = (TextView) mNav.findViewById(R.id.nav_btn_right);
        navBtnLoc.setVisibility(View.GONE);

        // Same nav sizing as the chat settings screen: twice the navigation height on both the
        // left block and the back button.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayoutLeft = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams)navLayoutLeft.getLayoutParams();
        navLeftParams.width = width;
        navLayoutLeft.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)navBtnBack.getLayoutParams();
        params.width = width;
        navBtnBack.setLayoutParams(params);
    }

    private void initViewData() {
        meEntity = meEntity.getLocalMe(null);
        mSbtnNotifyComment.setChecked(meEntity.notifyComment);
        mSbtnNotifyLike.setChecked(meEntity.notifyLike);
        mSbtnNotifyIm.setChecked(meEntity.notifyIM);
        // Sound and vibrate default to on when the preference has never been saved.
        mSbtnNotifySound.setChecked(PreferenceUtil.getValue(mContext, "notification_set", "notification_sound", true));
        mSbtnNotifyVibrate.setChecked(PreferenceUtil.getValue(mContext, "notification_set", "notification_vibrate", true));
        // Listeners are attached only after the initial setChecked calls, so filling in the stored
        // states sends no requests.
        initListener();
    }

    private void initListener() {
        mSbtnNotifyComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCommentNotify(isChecked);
            }
        });
        mSbtnNotifyLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLikeNotify(isChecked);
            }
        });
        mSbtnNotifyIm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setImNotify(isChecked);
            }
        });
        mSbtnNotifySound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved only to local preferences; nothing is sent to the server for sound or
                // vibrate.
                PreferenceUtil.saveValue(mContext, "notification_set", "notification_sound", isChecked);
            }
        });
        mSbtnNotifyVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.saveValue(mContext, "notification_set", "notification_vibrate", isChecked);
            }
        });
    }

    /**
     * 设置评论提醒
     */
    private void setCommentNotify(boolean notify) {
        // The value sent and stored is 15 when the switch is on and 0 when off; the same mapping
        // is used for like and chat.
        final int push = notify ? 15 : 0;
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
        // The request runs 300 ms later from the switch's message queue, while the load dialog is
        // already showing.
        mSbtnNotifyComment.postDelayed(new Runnable() {
            @Override
            public void run() {
                meEntity.loadRefreshMeNotifyComment(push, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        LoadDialog.getInstance(null).dismiss();
                        // Only a response marked success updates the local notifyComment;
                        // otherwise the switch stays where the user left it but the stored value
                        // keeps the old setting.
                        if (success) {
                            // 保存本地
                            meEntity.updateLocalMeDetail("notifyComment", push);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A transport failure only closes the load dialog and does not move the
                        // switch back.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadDialog.getInstance(null).dismiss();
                    }
                });
            }
        }, 300);
    }

    /**
     * 设置被赞提醒
     */
    private void setLikeNotify(boolean notify) {
        // Same flow as setCommentNotify, storing under "notifyLike".
        final int push = notify ? 15 : 0;
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
        mSbtnNotifyLike.postDelayed(new Runnable() {
            @Override
            public void run() {
                meEntity.loadRefreshMeNotifyLike(push, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        LoadDialog.getInstance(null).dismiss();
                        if (success) {
                            // 保存本地
                            meEntity.updateLocalMeDetail("notifyLike", push);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadDialog.getInstance(null).dismiss();
                    }
                });
            }
        }, 300);
    }

    /**
     * 设置聊天免打扰
     */
    private void setImNotify(boolean notify) {
        final int push = notify ? 15 : 0;
        // The flag is read and cleared at once, so only the call fired by a flip-back sees true.
        // Trace: the user turns chat on, the server accepts 15, removeNotificationQuietHours
        // fails, and the post sets the flag and unchecks. The listener then calls here with
        // restoring true and sends 0. If setNotificationQuietHours then also fails, no further
        // flip happens.
        final boolean restoring = imRestoring;
        imRestoring = false;
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
        mSbtnNotifyIm.postDelayed(new Runnable() {
            @Override
            public void run() {
                meEntity.loadRefreshMeNotifyIm(push, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        LoadDialog.getInstance(null).dismiss();
                        // The order is the server first, then the IM client, then the local copy.
                        // If the server rejects the change, or RongIM.getInstance() is null, quiet
                        // hours and the local notifyIM stay as they were.
                        if (success) {
                            if (RongIM.getInstance() != null) {
                                if (push == 15) {
                                    // 打开消息提醒
                                    RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // notifyIM is stored locally only after both the
                                            // server and the IM client have accepted the change.
                                            meEntity.updateLocalMeDetail("notifyIM", push);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            // Turn the switch back off; its listener restores the previous setting.
                                            if (!restoring) mSbtnNotifyIm.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imRestoring = true;
                                                    mSbtnNotifyIm.setChecked(false);
                                                }
                                            });
                                        }
                                    });
                                } else if (push == 0) {
                                    // 免打扰
                                    RongIM.getInstance().getRongIMClient().setNotificationQuietHours("00:00:00", 1439, new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            meEntity.updateLocalMeDetail("notifyIM", push);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            // Turn the switch back on; its listener restores the previous setting.
                                            if (!restoring) mSbtnNotifyIm.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imRestoring = true;
                                                    mSbtnNotifyIm.setChecked(true);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Like the other switches, a transport failure leaves the switch in its
                        // new position, with no flip-back and no local save.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadDialog.getInstance(null).dismiss();
                    }
                });
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only the back button is handled here; the switches act through their change
            // listeners, not through onClick.
            case R.id.nav_layout_left:// 左边 按钮: 返回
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
