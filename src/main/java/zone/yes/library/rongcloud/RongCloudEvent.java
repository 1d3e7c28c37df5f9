/*
 * Connects the Rong IM SDK to the app through a single instance created by init. That instance
 * registers itself as the SDK's listener and provider for users, groups, location, sending,
 * receiving, push, connection and conversation clicks, and it registers the app's message types,
 * item templates and input extensions. Server user and group ids become IM target ids through the
 * YSU and YSG prefixes. User and group lookups answer from the local IM store while the server
 * refreshes that store in the background. Live and push messages can raise a system notification,
 * or a sound and vibration in the foreground, depending on the notification_set preferences. UI
 * actions run through the context held by ToastDialog, which several paths cast to MainActivity.
 */
package zone.yes.library.rongcloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMContext;
import io.rong.imkit.message.YSCommandMessage;
import io.rong.imkit.message.YSGroupNotifyMessage;
import io.rong.imkit.message.YSTextMessage;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;
import io.rong.imkit.util.YSAndroidEmoji;
import io.rong.imkit.util.YSAndroidTextJi;
import io.rong.imkit.util.YSAndroidYmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationContact;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysgroup.YSIMGroupLiteHttpResponseHandler;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.library.rongcloud.fragment.AMapLocationFragment;
import zone.yes.library.rongcloud.message.YSPackageMessage;
import zone.yes.library.rongcloud.provider.YSGroupConversationProvider;
import zone.yes.library.rongcloud.provider.YSPrivateConversationProvider;
import zone.yes.library.rongcloud.provider.YSSystemConversationProvider;
import zone.yes.library.rongcloud.provider.input.YSCameraInputProvider;
import zone.yes.library.rongcloud.provider.input.YSImageInputProvider;
import zone.yes.library.rongcloud.provider.input.YSPackageInputProvider;
import zone.yes.library.rongcloud.provider.keyboard.YSTextInputProvider;
import zone.yes.library.rongcloud.provider.message.YSGroupNotifyItemProvider;
import zone.yes.library.rongcloud.provider.message.YSImageMessageItemProvider;
import zone.yes.library.rongcloud.provider.message.YSLocationMessageItemProvider;
import zone.yes.library.rongcloud.provider.message.YSPackageMessageItemProvider;
import zone.yes.library.rongcloud.provider.message.YSTextMessageItemProvider;
import zone.yes.library.rongcloud.provider.message.YSVoiceMessageItemProvider;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.ListDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.yspackage.YSPackageEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yschat.ConversationActivity;
import zone.yes.view.fragment.yschat.chat.group.YSChatGroupChoseFragment;
import zone.yes.view.fragment.yschat.chat.group.YSChatGroupIntroFragment;
import zone.yes.view.fragment.yschat.letter.YSLetterFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

/**
 * Implements the SDK callbacks directly, so one object serves as every provider and listener.
 * Handler.Callback is implemented only so the instance can back its own Handler; handleMessage
 * returns false, which leaves any Message unhandled.
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener, RongIM.OnSendMessageListener,
        RongIMClient.OnReceivePushMessageListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider,
        RongIM.LocationProvider, RongIMClient.ConnectionStatusListener, RongIM.ConversationListBehaviorListener,
        RongIM.OnReceiveUnreadCountChangedListener, RongIM.ConversationBehaviorListener,Handler.Callback {
    public static final String TAG = RongCloudEvent.class.getName();

    /**
     * Prefix that turns a numeric server group id into an IM group target id. For example, group
     * 42 becomes "YSG42", and stripping the prefix from "YSG42" gives back 42.
     */
    public static final String IM_GROUP = "YSG";
    /**
     * Prefix for user target ids, used the same way as IM_GROUP. User 152803 becomes "YSU152803",
     * and jumpToUserInfoPager and getUserInfo strip it to parse the integer id.
     */
    public static final String IM_PREFIX = "YSU";
    /**
     * Target id of the announcement account. A SYSTEM conversation with this id is routed to
     * YSLetterFragment and never gets the long-press menu.
     */
    public static final String YES_NOTICE = "YSU152803";//系统公告 user id
    /** The conversation types whose unread messages the chat tab counts. */
    public static final Conversation.ConversationType[] UNREAD_COUNT_TYPES = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM};

    /**
     * Set once by init and never cleared. getInstance returns null until init has run.
     */
    private static RongCloudEvent mRongCloudInstance;

    private Context mContext;
    /**
     * Bound to the Looper of the thread that calls init. It defers the unread-count registration
     * and queues the server refreshes started by getUserInfo and getGroupInfo.
     */
    private Handler mHandler;
    /**
     * Used only to make the phone-check and phone-binding requests and to store the bound area
     * code and phone locally.
     */
    private YSMeEntity ysMeEntity;

    /**
     * Push content grouped per target id by storeMsgToCache. Its size decides whether the push
     * title and text name one contact or summarise several. onReceived empties it on the next live
     * message.
     */
    private ArrayList<PushNotificationContact> contactList = new ArrayList<PushNotificationContact>();
    /**
     * Set by every handled push. onReceived checks it to cancel all notifications and reset
     * contactList once a live message arrives.
     */
    private boolean hasNotificationPushMessage = false;
    /**
     * Notification id for SYSTEM pushes. It starts at 1000 and rises by one per push, so each
     * system push keeps its own entry, while PRIVATE and GROUP pushes all share id 0 and replace
     * each other.
     */
    private int pushNotificationId = 1000;

    // New Message Notification
    private Vibrator vibrator;
    /**
     * Android vibration pattern: wait 100 ms, then vibrate 400 ms. Every vibrate call passes
     * repeat index -1, so the pattern plays once.
     */
    private long[] pattern = {100, 400};
    /**
     * Default notification sound URI. In the foreground it is played as a Ringtone instead of
     * posting a notification.
     */
    private Uri notification;
    /**
     * Intent extra key under which onReceivePushMessage stores the bundle that selects the chat
     * tab of MainActivity.
     */
    public static final String IM_EXTRA_BUNDLE = "EXTRA_BUNDLE";

    /**
     * Private so that only init can create the instance. Building the Handler needs a Looper on
     * the calling thread. initDefaultListener also needs RongIM.getInstance() to be non-null
     * already, so the SDK must be initialised before init is called.
     */
    private RongCloudEvent(Context mContext) {
        this.mContext = mContext;
        this.mHandler = new Handler(this);
        this.ysMeEntity=new YSMeEntity();

        this.vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        this.pattern = new long[]{100, 400};
        this.notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Runs while mRongCloudInstance is still unassigned, which is why the unread-count
        // listener registration further down is deferred.
        initDefaultListener();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * Installs the user and group providers with caching enabled, plus the location and click
     * listeners. It loads the three emoji/text resource sets before setOtherListener registers the
     * input and message templates.
     */
    private void initDefaultListener() {
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
        RongIM.getInstance().setLocationProvider(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setConversationBehaviorListener(this);
        YSAndroidYmoji.init(mContext);
        YSAndroidEmoji.init(mContext);
        YSAndroidTextJi.init(mContext);
        setOtherListener();
    }

    /**
     * 设置其他的rc事件监听
     */
    public void setOtherListener() {
        // Routes send, receive and push callbacks to this object. onSend rewrites outgoing plain
        // text before the SDK persists it, and onReceived returns true, which takes over the
        // handling of incoming messages.
        RongIM.getInstance().setSendMessageListener(this);//设置消息发送监听器
        RongIM.getInstance().setOnReceiveMessageListener(this);//设置接收消息监听器
        RongIM.getInstance().setOnReceivePushMessageListener(this);//设置接收push消息监听器
        // Registers onChanged for connection status changes. That method currently performs no
        // action for any status.
        RongIM.getInstance().getRongIMClient().setConnectionStatusListener(this);


        /**
         * 消息模板注册
         */

        //文字消息 模板
        RongIM.getInstance().registerMessageTemplate(new YSTextMessageItemProvider());
        //图片消息 模板
        RongIM.getInstance().registerMessageTemplate(new YSImageMessageItemProvider());
        //地址消息 模板
        RongIM.getInstance().registerMessageTemplate(new YSLocationMessageItemProvider());
        //声音消息 模板
        RongIM.getInstance().registerMessageTemplate(new YSVoiceMessageItemProvider(this.mContext));
        //礼物消息 模板
        RongIM.getInstance().registerMessageTemplate(new YSPackageMessageItemProvider());
        //群组通知消息 模板
        RongIM.getInstance().registerMessageTemplate(new YSGroupNotifyItemProvider());


        /**
         * 对话模板，用于对话界面个人群组消息展示
         */

        //私聊模板
        RongIM.getInstance().registerConversationTemplate(new YSPrivateConversationProvider());

        //群组模板
        RongIM.getInstance().registerConversationTemplate(new YSGroupConversationProvider());

        //系统公告模板
        RongIM.getInstance().registerConversationTemplate(new YSSystemConversationProvider());

        /**
         * 消息输入区域模板生成
         */
        //文本输入 模板
        RongIM.getInstance().setPrimaryInputProvider(new YSTextInputProvider(RongContext.getInstance()));

        /**
         * 消息类型注册
         */
        RongIM.getInstance().registerMessageType(YSTextMessage.class);
        // The custom content classes must be registered as message types so the SDK can decode
        // them. onReceived then tells them apart with instanceof.
        RongIM.getInstance().registerMessageType(YSPackageMessage.class);
        RongIM.getInstance().registerMessageType(YSGroupNotifyMessage.class);
        RongIM.getInstance().registerMessageType(YSCommandMessage.class);
        /**
         * 输入工具栏  更多       添加图片，拍照，地图等...
         */
            InputProvider.ExtendProvider[] provider = {
                    new YSImageInputProvider(RongContext.getInstance()),//图片
                    new YSCameraInputProvider(RongContext.getInstance()),//相机
                    new LocationInputProvider(RongContext.getInstance()),//地理位置
                    new YSPackageInputProvider(RongContext.getInstance(), YSPackageEntity.PACKAGE_TYPE_ENUM.ITEM),//身份礼物
                    new YSPackageInputProvider(RongContext.getInstance(), YSPackageEntity.PACKAGE_TYPE_ENUM.TOPIC),//语录
                    new YSPackageInputProvider(RongContext.getInstance(), YSPackageEntity.PACKAGE_TYPE_ENUM.USER),//名片

            };
        // PRIVATE and GROUP get the same six extension entries, in this order: image, camera,
        // location, and three package shares (item, topic, user card). Other conversation types
        // keep the SDK's own extensions.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);


        /**
         * 设置未读消息数变化的监听器。
         */
        mHandler.postDelayed(new Runnable() {//延迟注册
            @Override
            public void run() {
                // Posting defers the call until after init has stored the instance, because
                // getInstance() returns null while the constructor is running. The null check
                // skips registration if the SDK instance is gone by then.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().setOnReceiveUnreadCountChangedListener(RongCloudEvent.getInstance(), UNREAD_COUNT_TYPES);
                }
            }
        }, 500);
    }

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {
        // Double-checked creation. Only the first call builds the instance, and the context passed
        // to any later call is ignored.
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    public void rongImLogout() {
        RongIM.getInstance().logout();
    }

    /**
     * Forwards the SDK's unread total, counted over UNREAD_COUNT_TYPES, to EventCenter as a
     * ChatMessageTotalCountMessage so other screens can update their badge.
     */
    @Override
    public void onMessageIncreased(int count) {
        ChatEventMessage.ChatMessageTotalCountMessage chatMessageTotalCountMessage = new ChatEventMessage.ChatMessageTotalCountMessage(count);
        EventCenter.getInstance().post(chatMessageTotalCountMessage);
    }

    /**
     * 启动单聊
     *
     * @param userEntity 聊天对象
     */
    public void startConversation(YSUserEntity userEntity) {
        // Checks run in a fixed order. If this user is blocking the other, or both block each
        // other, a toast is shown and nothing else happens. A user who has only been blocked by
        // the other gets the "no one" dialog instead. Only unblocked users reach the phone-binding
        // and privilege checks.
        if (userEntity.black==YSUserEntity.USER_BLACK_ENUM.BLACK_BOTH||userEntity.black==YSUserEntity.USER_BLACK_ENUM.BLACKING) {
            ToastDialog.getInstance(null).setToastText(R.string.user_chat_failed).show();
            return;
        }
        //被拉黑 无法聊天
        if (userEntity.black==YSUserEntity.USER_BLACK_ENUM.BLACKED) {
            String toast = ToastDialog.getInstance(null).getOwnContext().getResources().getString(R.string.user_chat_no_one);
            showButtonToast(R.string.dialog_title_prompt, String.format(toast, userEntity.nickname), R.string.dialog_btn_cancel, R.string.dialog_btn_sure, null);
            return;
        }

        // A chat opens only when a phone is bound and canTalkWith allows it. The chat target is
        // IM_PREFIX plus the user id, for example "YSU7" for user 7.
        if (Variable.BINDED_PHONE) {
            if (this.canTalkWith(userEntity)) {
                RongIM.getInstance().startPrivateChat(ToastDialog.getInstance(null).getOwnContext(), IM_PREFIX + userEntity.id,
                        userEntity.nickname);
            } else {
                String toast = ToastDialog.getInstance(null).getOwnContext().getResources().getString(R.string.user_chat_no_one);
                showButtonToast(R.string.dialog_title_prompt, String.format(toast, userEntity.nickname), R.string.dialog_btn_cancel, R.string.dialog_btn_sure, null);
            }
            return;
        }

        // No phone is bound. The dialog's right button opens the SMS register page, whose callback
        // checks the number and then binds it with a password.
        String toast = ToastDialog.getInstance(null).getOwnContext().getResources().getString(R.string.user_chat_mobile_intro);
        showButtonToast(R.string.user_chat_mobile_title, toast, R.string.dialog_btn_cancel, R.string.dialog_btn_bind, new ButtonDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {
                ButtonDialog.getInstance(null).dismiss();
            }

            @Override
            public void setRightBtnClickListener() {
                ButtonDialog.getInstance(null).dismiss();
                // Overrides the page transition so bottom-sliding and right-sliding pages use the
                // app's own animations.
                final RegisterPage registerPage = new RegisterPage() {
                    @Override
                    public void onPageTransition(Activity activity, boolean bottom) {
                        if (bottom) {
                            activity.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_bottom_out);
                        } else {
                            activity.overridePendingTransition(R.anim.next_right_in, R.anim.next_right_out);
                        }
                    }
                };
                //注册短信回调
                registerPage.setRegisterCallback(new EventHandler() {
                    @Override
                    public void afterEvent(int event, int result, Object data) {
                        // Verification succeeded. The callback data is a map carrying "country"
                        // and "phone", and toCheckMobExist decides whether the page may move on to
                        // setting a password.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // 校验手机号是否已注册
                            HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                            String country = (String) phoneMap.get("country");
                            String phone = (String) phoneMap.get("phone");
                            RongCloudEvent.this.toCheckMobExist(country, phone, registerPage);
                        } else if (result == RegisterPage.RESULT_SET_PASSWORD) {
                            // 绑定手机并设置密码
                            String areaCode = (String) ((HashMap<String, Object>) data).get("areaCode");
                            final String phone = (String) ((HashMap<String, Object>) data).get("phone");
                            String password = (String) ((HashMap<String, Object>) data).get("password");
                            final String curAreaCode = areaCode;
                            final String curPhone = phone;
                            // The values are copied into final locals because the response handler
                            // runs later and reads them inside an anonymous class.
                            RongCloudEvent.this.ysMeEntity.loadBindPhoneAndSetPassword(areaCode, phone, password, new YSJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    // Only a response whose "success" field is true updates the
                                    // stored phone and sets BINDED_PHONE. Any other response
                                    // leaves the user unbound, so the next chat attempt shows the
                                    // dialog again.
                                    if (response.optBoolean("success")) {
                                        //成功
                                        registerPage.backToCreate();
                                        ToastDialog.getInstance(null).setToastText(R.string.toast_set_pwd_success).show();
                                        RongCloudEvent.this.ysMeEntity.updateLocalMeDetail("areaCode", curAreaCode);
                                        RongCloudEvent.this.ysMeEntity.updateLocalMeDetail("phone", curPhone);
                                        // Changes a global flag that startConversation and
                                        // startGroupConversation read, so later calls skip the
                                        // binding dialog.
                                        Variable.BINDED_PHONE = true;

                                    }
                                }
                            });


                        }


                    }
                });
                registerPage.show(ToastDialog.getInstance(null).getOwnContext());
            }
        });
    }




    /**
     * 启动群会话界面。
     * @param mTargetId         会话Id
     */
    public void startGroupConversation(String mTargetId) {
        // With a phone bound, this opens the group chooser fragment rather than the chat itself.
        // The target id is passed as a one-element array under "mTargetIds". The current context
        // must be a MainActivity, because the cast below requires it.
        if(Variable.BINDED_PHONE){
            YSChatGroupChoseFragment fragment = new YSChatGroupChoseFragment();
            Bundle mBundle = new Bundle();
            mBundle.putStringArray("mTargetIds", new String[]{mTargetId});
            fragment.setArguments(mBundle);
            ((MainActivity)ToastDialog.getInstance(null).getOwnContext()).addContent(fragment, R.anim.next_bottom_in);
            return;
        }

        // Repeats the phone-binding flow from startConversation: verification, then the
        // registration check, then binding with a password, with the same success handling.
        String toast = ToastDialog.getInstance(null).getOwnContext().getResources().getString(R.string.user_chat_mobile_intro);
        showButtonToast(R.string.user_chat_mobile_title, toast, R.string.dialog_btn_cancel, R.string.dialog_btn_bind, new ButtonDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {
                ButtonDialog.getInstance(null).dismiss();
            }

            @Override
            public void setRightBtnClickListener() {
                ButtonDialog.getInstance(null).dismiss();
                final RegisterPage registerPage = new RegisterPage() {
                    @Override
                    public void onPageTransition(Activity activity, boolean bottom) {
                        if (bottom) {
                            activity.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_bottom_out);
                        } else {
                            activity.overridePendingTransition(R.anim.next_right_in, R.anim.next_right_out);
                        }
                    }
                };
                //注册短信回调
                registerPage.setRegisterCallback(new EventHandler() {
                    @Override
                    public void afterEvent(int event, int result, Object data) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // 校验手机号是否已注册
                            HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                            String country = (String) phoneMap.get("country");
                            String phone = (String) phoneMap.get("phone");
                            RongCloudEvent.this.toCheckMobExist(country, phone, registerPage);
                        } else if (result == RegisterPage.RESULT_SET_PASSWORD) {
                            // 绑定手机并设置密码
                            String areaCode = (String) ((HashMap<String, Object>) data).get("areaCode");
                            final String phone = (String) ((HashMap<String, Object>) data).get("phone");
                            String password = (String) ((HashMap<String, Object>) data).get("password");
                            final String curAreaCode = areaCode;
                            final String curPhone = phone;
                            RongCloudEvent.this.ysMeEntity.loadBindPhoneAndSetPassword(areaCode, phone, password, new YSJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (response.optBoolean("success")) {
                                        //成功
                                        registerPage.backToCreate();
                                        ToastDialog.getInstance(null).setToastText(R.string.toast_set_pwd_success).show();
                                        RongCloudEvent.this.ysMeEntity.updateLocalMeDetail("areaCode", curAreaCode);
                                        RongCloudEvent.this.ysMeEntity.updateLocalMeDetail("phone", curPhone);
                                        Variable.BINDED_PHONE = true;

                                    }
                                }
                            });


                        }


                    }
                });
                registerPage.show(ToastDialog.getInstance(null).getOwnContext());
            }
        });
    }

    /**
     * 从本地获取用户信息，本地没有时异步从服务器获取并缓存
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        // The return value is whatever the local store holds at call time, which can be null. A
        // server fetch only fills the store for later lookups and never changes what this call
        // returns.
        UserInfo user_info=RongIMContext.getInstance().getUserInfoById(userId);
        //从本地数据库 拿UserEntity
        try{
            UserEntity user_entity =RongIMContext.getInstance().getUserEntityById(userId);
            // A missing entity, or one with id 0, counts as unknown and triggers a fetch. A known
            // entity instead gets its chat background image preloaded.
            if(user_entity==null||user_entity.getId()==0) {
                final YSUserEntity loadUserEntity = new YSUserEntity();
                // Strips the prefix and parses the rest, for example "YSU152803" gives 152803. An
                // id whose remaining text is not an integer throws, which the catch logs before
                // the cached value is returned.
                loadUserEntity.id = Integer.parseInt(userId.replace(IM_PREFIX, ""));
                // The load is posted to the Handler, so it starts after this method has returned.
                mHandler.post(new Runnable() {
                    public void run() {
                        loadUserEntity.loadUser(new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_INFO) {
                            @Override
                            public void onSuccessUserInfo(int statusCode, YSUserEntity user) {
                                YSLog.i(TAG, "getUserInfo:" + user.id);
                                UserEntity userEntity = new UserEntity();
                                userEntity.setUsername(user.nickname);
                                userEntity.setUserid(IM_PREFIX + user.id);
                                userEntity.setPortrait(user.avatar);
                                userEntity.setStatus("0");
                                // Saves the fetched user with status "0" and a "YSU" target id, so
                                // the next getUserInfo finds it locally and does not fetch again.
                                RongIMContext.getInstance().insertOrReplaceUserInfos(userEntity);
                                UserInfo userInfo = new UserInfo(IM_PREFIX + user.id, user.nickname, Uri.parse(user.avatar));
                                // Pushes the new name and avatar into the SDK's user cache so that
                                // views already showing this user can pick them up.
                                RongIM.getInstance().refreshUserInfoCache(userInfo);
                            }
                        });
                    }
                });
            }else{
                //获取背景图片,并缓存
                if(!TextUtils.isEmpty(user_entity.getChatbackground())) {

                    ImageLoader.getInstance().loadImage("file://" + user_entity.getChatbackground(), new YSImageLoadingListener(0));
                }
            }
        }catch (Exception e){
            YSLog.e(TAG, "getUserInfo:" + e.toString());
        }

        return user_info;

    }

    /**
     * 从本地获取群组信息，并异步从服务器更新缓存
     */
    @Override
    public Group getGroupInfo(String groupId) {
        // Unlike getUserInfo, this schedules a server refresh on every call, even when the group
        // is already stored locally. The returned Group is the local value at call time and can be
        // null.
        Group group_info=RongIMContext.getInstance().getGroupInfoById(groupId);
        //从本地数据库 拿GroupEntity
        try{
            GroupEntity group_entity =RongIMContext.getInstance().getGroupEntityById(groupId);
            //进行群组更新
            final YSIMGroupLiteEntity loadGroupLite = new YSIMGroupLiteEntity();
            // "YSG42" is parsed to 42. A non-numeric remainder throws, and the catch logs it, so
            // no refresh is scheduled.
            loadGroupLite.id=Integer.parseInt(groupId.replace(IM_GROUP, ""));
            mHandler.post(new Runnable() {
                public void run() {
                    loadGroupLite.loadSummaryImGroup(new YSIMGroupLiteHttpResponseHandler(YSIMGroupLiteHttpResponseHandler.IM_GROUP_LITE_RESPONSE_TYPE.IM_GROUP_LITE_SUMMARY) {
                        @Override
                        public void onSuccessIMGroupSummary(int statusCode, String jsonStr,YSIMGroupLiteEntity imGroupLite) {
                            YSLog.i(TAG, "getGroupInfo:" + imGroupLite.id);
                            GroupEntity group_entity =new GroupEntity();
                            group_entity.setGroupname(imGroupLite.name);
                            group_entity.setGroupid(IM_GROUP + imGroupLite.id);
                            group_entity.setPortrait(imGroupLite.avatar);
                            group_entity.setStatus("0");
                            // Member count is stored in parentheses, for example 5 becomes "(5)".
                            // Notification titles append it directly to the group name, giving
                            // "Friends(5)".
                            group_entity.setMember("(" + imGroupLite.member+ ")");
                            // Stores the raw server JSON as the summary. getYSImGroupLiteEntity
                            // later reads the "group" object from that summary.
                            group_entity.setSummary(jsonStr);
                            RongIMContext.getInstance().insertOrReplaceGroupInfos(group_entity);
                            Group groupInfo = new Group(IM_GROUP + imGroupLite.id, imGroupLite.name, Uri.parse(imGroupLite.avatar));
                            RongIM.getInstance().refreshGroupInfoCache(groupInfo);
                        }
                    });

                }
            });
            //获取背景图片,并缓存
            if(!TextUtils.isEmpty(group_entity.getChatbackground())) {

                // Preloads the group's chat background image from local storage, as getUserInfo
                // does for users.
                ImageLoader.getInstance().loadImage("file://" + group_entity.getChatbackground(), new YSImageLoadingListener(0));
            }
        }catch (Exception e){
            // Any exception thrown by the local lookup, by parsing the id or by reading the
            // background is logged. The cached group is still returned.
            YSLog.e(TAG, "getGroupInfo:" + e.toString());
        }
        return group_info;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
        // Stores the SDK callback in RongIMContext so the location fragment can deliver the chosen
        // place later. The fragment is shown on the current context, which must be a MainActivity.
        RongIMContext.getInstance().setLastLocationCallback(callback);
        AMapLocationFragment aMapLocationFragment =new AMapLocationFragment();
        ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(aMapLocationFragment, R.anim.next_bottom_in);
    }

    /**
     * 收到 push 消息时弹出通知
     *
     * @param message push回调信息
     * @return 始终为 true
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage message) {
        // Looks up the sender in the local store. If the sender is known, the local name replaces
        // both the sender name and the target user name carried by the push.
        UserInfo userInfo=getUserInfo(message.getSenderId());
        if (userInfo != null) {
            message.setSenderName(userInfo.getName());
            message.setTargetUserName(userInfo.getName());
        }

        // Set before the notification is built, so the next live message in onReceived clears this
        // push and the contact cache.
        hasNotificationPushMessage = true;
        String tickerText = mContext.getResources().getString(mContext.getResources().getIdentifier("rc_notification_ticker_text", "string", mContext.getPackageName()));
        String content = message.getPushContent();
        String title = message.getPushTitle();
        if (TextUtils.isEmpty(title)) {
            title = message.getSenderName();
        }

        // PUSH_SERVICE pushes, and SYSTEM pushes that carry a push id, show their own content.
        // Everything else is added to contactList, and the title and text then summarise the cache
        // instead of showing the single push.
        if (message.getConversationType().equals(Conversation.ConversationType.PUSH_SERVICE) ||
                (message.getConversationType().equals(Conversation.ConversationType.SYSTEM) && message.getPushId() != null)) {
            content = message.getPushContent();
        } else {
            storeMsgToCache(message);
            content = getNotificationContent();
            title = getNotificationTitle(message.getConversationType(), message.getTargetId());
        }

        //构建点击后的意图，点击后打开主界面的聊天页
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        // Extras tell MainActivity to open the chat tab. FLAG_UPDATE_CURRENT with request code 0
        // makes every push reuse one PendingIntent slot, with the extras replaced each time.
        Bundle bundle=new Bundle();
        bundle.putInt("main_content",R.id.radio_chat);
        launchIntent.setClass(mContext, MainActivity.class);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.putExtra(IM_EXTRA_BUNDLE, bundle);

        //构建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, launchIntent
                , PendingIntent.FLAG_UPDATE_CURRENT);

        // From Honeycomb on, the notification comes from the Builder-based NotificationHelper,
        // which sets DEFAULT_ALL. Older releases use the deprecated constructor with sound only.
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = new NotificationHelper().onCreate(mContext, title, content, pendingIntent, false);
        } else {
            notification = new Notification(mContext.getApplicationInfo().icon, tickerText, System.currentTimeMillis());
            notification.setLatestEventInfo(mContext, title, content, pendingIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND; // 设置默认铃声
        }


        //开启提示音 震动
        if (!PreferenceUtil.getValue(mContext, "notification_set", "notification_sound", true)) {
            //关闭提示音
            notification.defaults = Notification.DEFAULT_LIGHTS;
        }

        // Vibration runs here directly, whatever the notification defaults are. It therefore
        // happens even for conversation types that the code below does not post.
        if (PreferenceUtil.getValue(mContext, "notification_set", "notification_vibrate", true)) {
            // vibrate need permission android.permission.VIBRATE
            vibrator.vibrate(pattern, -1);
        }

        // A SYSTEM push that has no push id goes through the contact cache for its text but is
        // posted under its own incrementing id. Any type other than PRIVATE, GROUP or SYSTEM is
        // built and then not posted.
        NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);

        if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                || message.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            //每条 push 提取通知提示用户
            nm.notify(0, notification);
        } else if (message.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {
            // Example: the first system push is posted as 1000 and the second as 1001, so both
            // stay visible at the same time.
            nm.notify(pushNotificationId, notification);
            pushNotificationId = pushNotificationId + 1;
        }

        // Returns true on every path.
        return true;
    }


    /**
     * 收到消息的处理。
     *
     * @param message 收到的消息实体。
     * @param left    剩余未拉取消息数目。
     * @return 收到消息是否处理完成，true 表示截断不再调用 SDK 默认处理方式，false 表示走 SDK 默认处理方式。
     */
    @Override
    public boolean onReceived(final io.rong.imlib.model.Message message, final int left) {
        // Every content type except YSCommandMessage and InformationNotificationMessage goes
        // through onReceivedMessage for notification or sound. Commands change local state and
        // never alert the user.
        try{
            //消息内容
            MessageContent messageContent = message.getContent();
            YSLog.i(TAG, TAG + ":onReceived" + messageContent);
            if (messageContent instanceof YSTextMessage) {//文本消息
                YSTextMessage textMessage = (YSTextMessage) messageContent;
                onReceivedMessage(message, left);
            } else if (messageContent instanceof YSPackageMessage) {
                YSPackageMessage packageMessage = (YSPackageMessage) messageContent;
                onReceivedMessage(message, left);
            } else if (messageContent instanceof YSGroupNotifyMessage) {
                // Besides alerting, a group notice updates the locally stored group and posts a
                // refreshed title, but only when the group is already stored locally and the
                // notice carries group data.
                final YSGroupNotifyMessage groupNotifyMessage = (YSGroupNotifyMessage) messageContent;
                onReceivedMessage(message, left);
                //刷新本地群组信息
                final YSIMGroupLiteEntity imGroupLiteEntity=getYSImGroupLiteEntity(message.getTargetId());
                if(imGroupLiteEntity!=null&&groupNotifyMessage.getGroup()!=null) {
                    imGroupLiteEntity.name = groupNotifyMessage.getGroup().getGroupname();
                    imGroupLiteEntity.avatar = "http://media.example/" + groupNotifyMessage.getGroup().getPortrait();
                    // The member count arrives as text. A non-integer value throws, and the outer
                    // catch handles it, so the refresh and the title event are skipped.
                    imGroupLiteEntity.member = Integer.parseInt(groupNotifyMessage.getGroup().getMember());
                    imGroupLiteEntity.intro = groupNotifyMessage.getGroup().intro;
                    imGroupLiteEntity.oid=groupNotifyMessage.getGroup().oid;
                    refreshLocalGroupLiteEntity(imGroupLiteEntity);

                    // The title follows the same "name(count)" shape used elsewhere, for example
                    // name "Hiking" with 12 members gives "Hiking(12)".
                    final String refresh_name=imGroupLiteEntity.name+"("+imGroupLiteEntity.member+")";
                    // The event is posted through the Handler, so subscribers receive it on that
                    // Handler's thread rather than on the SDK's receive thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            ChatEventMessage.ChatGroupRefreshNameMessage chatGroupRefreshNameMessage = new ChatEventMessage.ChatGroupRefreshNameMessage(refresh_name, message.getTargetId());
                            EventCenter.getInstance().post(chatGroupRefreshNameMessage);
                        }
                    });
                }
            } else if (messageContent instanceof YSCommandMessage) {
                YSCommandMessage commandMessage = (YSCommandMessage) messageContent;
                // A command with a null type is ignored. Only REMOVE_IM_GROUP has an action, and
                // its data is the bare group id.
                if(commandMessage.getType()!=null) {
                    switch (commandMessage.getType()) {
                        case REMOVE_IM_GROUP:
                            String group_id = commandMessage.getCommandData();
                            if (!TextUtils.isEmpty(group_id)) {
                                // The prefix is added back ("42" becomes "YSG42"). The
                                // conversation is removed, and an SDK event is posted so open
                                // conversation lists drop it too.
                                RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, RongCloudEvent.IM_GROUP + group_id, null);
                                Event.ConversationRemoveEvent event = new Event.ConversationRemoveEvent(Conversation.ConversationType.GROUP, RongCloudEvent.IM_GROUP + group_id);
                                RongContext.getInstance().getEventBus().post(event);
                            }
                            break;

                        default:
                            break;
                    }
                }
            } else if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;
                onReceivedMessage(message, left);
            } else if (messageContent instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                onReceivedMessage(message, left);
            } else if (messageContent instanceof RichContentMessage) {
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                onReceivedMessage(message, left);
            } else if (messageContent instanceof LocationMessage) {
                LocationMessage locationMessage = (LocationMessage) messageContent;
                onReceivedMessage(message, left);
            } else if (messageContent instanceof InformationNotificationMessage) {
                InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
            }

            // A live message arriving means the SDK is connected, so any notifications shown for
            // earlier pushes are cancelled. This cancels every notification of the app, including
            // SYSTEM ones.
            if (hasNotificationPushMessage) {
                hasNotificationPushMessage = false;
                contactList.clear();
                NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);
                nm.cancelAll();
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        // Returns true for every message, also after an exception.
        return true;
    }

    /**
     * Decides how to alert for one received message. Conversations muted with DO_NOT_DISTURB get
     * nothing. In the background a notification is posted, and in the foreground only the last
     * message of a batch plays a sound and vibrates.
     */
    private void onReceivedMessage(final io.rong.imlib.model.Message message, int left) {
        // A null status, meaning nothing cached for this conversation, is treated as not muted.
        final ConversationKey key = ConversationKey.obtain(message.getTargetId(), message.getConversationType());
        Conversation.ConversationNotificationStatus notifyStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(key);  //免打扰时不提示


        if (notifyStatus == null || !notifyStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
            // isAppOnForeground checks process importance, not which screen is visible. A
            // ConversationActivity still held as the current context is finished before the
            // notification is posted.
            if (!isAppOnForeground()) {
                if (ToastDialog.getInstance(null).getOwnContext() instanceof ConversationActivity) {
                    ((ConversationActivity) ToastDialog.getInstance(null).getOwnContext()).finish();
                }
                String title = "";
                String content = "";
                IContainerItemProvider.MessageProvider messageProvider = null;
                messageProvider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
                String tickerText = mContext.getResources().getString(mContext.getResources().getIdentifier("rc_notification_ticker_text", "string", mContext.getPackageName()));

                // A target id containing "YSG" is treated as a group. The title is the group name
                // plus its stored "(n)" member text, and the content is prefixed with the sender's
                // name when the sender is known locally.
                if (message.getTargetId().contains(IM_GROUP)) {
                    GroupEntity groupEntity = RongIMContext.getInstance().getGroupEntity(message.getTargetId());
                    UserInfo userInfo = this.getUserInfo(message.getSenderUserId());
                    if (groupEntity != null) {
                        title = groupEntity.getGroupname() + groupEntity.getMember();// 标题显示为群名和人数
                    }
                    if (userInfo != null) {
                        // The summary text comes from the template registered for the message's
                        // content class. That template is looked up from the SDK's registry, which
                        // setOtherListener filled.
                        content = userInfo.getName() + ":" + messageProvider.getContentSummary(message.getContent()).toString();
                    }
                } else {
                    // For private and other non-group targets, the title is the other user's name
                    // when it is known locally. The content is the plain message summary.
                    UserInfo userInfo = this.getUserInfo(message.getTargetId());
                    if (userInfo != null) {
                        title = userInfo.getName();
                    }
                    content = messageProvider.getContentSummary(message.getContent()).toString();
                }

                Intent notifyIntent = new Intent(android.content.Intent.ACTION_VIEW);
                // Builds a conversation URI on the app's package name, with path segments for
                // "conversation" and the conversation type, and the target id and title as query
                // parameters. Tapping the notification opens the activity that handles this data
                // URI.
                Uri.Builder builder = Uri.parse("rong://" + mContext.getPackageName()).buildUpon();
                builder.appendPath("conversation").appendPath(message.getConversationType().getName())
                        .appendQueryParameter("targetId", message.getTargetId()).appendQueryParameter("title", title);

                Uri uri = builder.build();
                notifyIntent.setData(uri);

                // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites
                // the previous intent data.
                PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    notification = new NotificationHelper().onCreate(mContext, title, content, pendingIntent, false);

                } else {
                    notification = new Notification(mContext.getApplicationInfo().icon, tickerText, System.currentTimeMillis());
                    notification.setLatestEventInfo(mContext, title, content, pendingIntent);
                    notification.flags = Notification.FLAG_AUTO_CANCEL;

                    notification.defaults = Notification.DEFAULT_SOUND; // 设置默认铃声
                }

                //开启提示音
                if (!PreferenceUtil.getValue(mContext, "notification_set", "notification_sound", true)) {
                    //关闭提示音
                    notification.defaults = Notification.DEFAULT_LIGHTS;
                }
                if (PreferenceUtil.getValue(mContext, "notification_set", "notification_vibrate", true)) {
                    vibrator.vibrate(pattern, -1);
                }

                NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);
                // All three allowed types post under id 0, so a newer message replaces the visible
                // notification instead of adding another.
                if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                        || message.getConversationType().equals(Conversation.ConversationType.SYSTEM)||message.getConversationType().equals(Conversation.ConversationType.GROUP))
                                {
                    //只有 private、system、group 进行应用通知
                    nm.notify(0, notification);
                }
            } else {
                // left is the number of messages still waiting to be pulled, so only the last
                // message of a batch alerts. For example, five messages arriving with left
                // 4,3,2,1,0 produce one sound and one vibration.
                if(left==0) {
                    if (PreferenceUtil.getValue(mContext, "notification_set", "notification_sound", true)) {
                        // Plays the default notification sound stored in the field named
                        // notification. Inside this method that name refers to the field, because
                        // the local notification variable is only declared in the background
                        // branch.
                        Ringtone ringtone = RingtoneManager.getRingtone(mContext, notification);
                        ringtone.play();
                    }

                    if (PreferenceUtil.getValue(mContext, "notification_set", "notification_vibrate", true)) {
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
        }
    }

    /**
     * 发送消息的处理(在消息发送前持久化到数据之前的处理)。
     *
     * @param message 发送消息的实体。
     * @return 发送消息的实体。
     */
    @Override
    public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
        MessageContent messageContent = message.getContent();
        YSLog.i(TAG, TAG + ":onSend before," + messageContent);
        // Any plain TextMessage is replaced by a YSTextMessage that keeps its content, extra and
        // user info. It is then stored and sent as the custom type that YSTextMessageItemProvider
        // renders.
        if (messageContent instanceof TextMessage) {//文本消息转为自定义文本消息
            YSTextMessage textMessage = new YSTextMessage();
            textMessage.setContent(((TextMessage) messageContent).getContent());
            textMessage.setExtra(((TextMessage) messageContent).getExtra());
            textMessage.setUserInfo(messageContent.getUserInfo());
            message.setContent(textMessage);
        }

        // The same Message object is returned, modified in place when it was plain text.
        return message;
    }

    /**
     * 发送消息的处理（在消息发送成功或失败之后的处理）。
     *
     * @param message           发送消息的实体。
     * @param sentMessageErrorCode 发送消息失败的状态码。
     * @return 是否已处理，始终为 false。
     */
    @Override
    public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {


        // The blacklist rejection is detected here, but no action is taken for it.
        if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
            if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                //被对方拉黑
            }
        }

        MessageContent messageContent = message.getContent();
        YSLog.i(TAG, TAG + ":onSend after," + messageContent);
        if (messageContent instanceof YSTextMessage) {
            YSTextMessage textMessage = (YSTextMessage) messageContent;
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
        } else if (messageContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
        }

        // Returns false on every path.
        return false;
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Compares status messages as text. The matching DISCONNECTED branch performs no action.
        if (connectionStatus.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage())) {
            ;
        }
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        try {
            // PRIVATE and SYSTEM portraits open the user's profile and fall through to true. An
            // unknown user returns false instead. GROUP portraits open the group intro with the
            // target id under "mTargetId".
            if (conversationType == Conversation.ConversationType.PRIVATE||conversationType == Conversation.ConversationType.SYSTEM) {
                UserInfo userInfo = getUserInfo(s);
                if (userInfo == null) {
                    return false;
                }
                jumpToUserInfoPager(userInfo);
            } else if (conversationType == Conversation.ConversationType.GROUP) {
                YSChatGroupIntroFragment ysChatGroupIntroFragment = new YSChatGroupIntroFragment();
                Bundle mBundle = new Bundle();
                mBundle.putString("mTargetId", s);
                ysChatGroupIntroFragment.setArguments(mBundle);
                ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(ysChatGroupIntroFragment, R.anim.next_right_in);
            }
        } catch (Exception e) {
            YSLog.e(TAG, TAG + ":" + e.toString());
        }
        // Returns true even when an exception was caught, for example when the current context is
        // not a MainActivity.
        return true;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, final UIConversation conversation) {
        // Every conversation gets the menu except the SYSTEM conversation with the announcement
        // id. That one shows nothing, yet still returns true.
        if(!YES_NOTICE.equals(conversation.getConversationTargetId())||conversation.getConversationType()!= Conversation.ConversationType.SYSTEM){
            String[] items;
            // The first item toggles pinning, so its label follows isTop(). The remove and cancel
            // items are always the second and third.
            if (conversation.isTop()) {
                items = new String[]{mContext.getString(R.string.rc_conversation_list_dialog_cancel_top), mContext.getString(R.string.rc_conversation_list_dialog_remove), mContext.getString(R.string.dialog_btn_cancel)};
            } else {
                items =new String[]{mContext.getString(R.string.rc_conversation_list_dialog_set_top), mContext.getString(R.string.rc_conversation_list_dialog_remove), mContext.getString(R.string.dialog_btn_cancel)};
            }
            ListDialog listDialog =new ListDialog(ToastDialog.getInstance(null).getOwnContext()) {
                @Override
                public void respondClick(View view) {
                    // The view id is the item index set by setListDataStyle (0, 1 or 2). Index 0
                    // flips the pin state using the value captured when the menu opened, and its
                    // callback ignores both success and error.
                    if(view.getId()==0){
                        this.dismiss();
                        RongIM.getInstance().getRongIMClient().setConversationToTop(conversation.getConversationType(), conversation.getConversationTargetId(), !conversation.isTop(), new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                    }else if(view.getId()==1){
                        this.dismiss();
                        // Index 1 removes the conversation from the list. Index 2 only dismisses
                        // the menu.
                        RongIM.getInstance().getRongIMClient().removeConversation(conversation.getConversationType(), conversation.getConversationTargetId());
                    }else{
                        this.dismiss();
                    }
                }
            };
            listDialog.setListDataStyle(conversation.getUIConversationTitle(),null,items,new int[]{0,1,2});
            listDialog.show();
        }
        return true;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        // Only the announcement conversation is handled here, and only while the current context
        // is a MainActivity. It opens YSLetterFragment and marks the conversation read. Every
        // other click returns false.
        if(YES_NOTICE.equals(uiConversation.getConversationTargetId())&&uiConversation.getConversationType()== Conversation.ConversationType.SYSTEM){
            //跳转到系统公告界面
            if(ToastDialog.getInstance(null).getOwnContext() instanceof MainActivity) {
                YSLetterFragment ysLetterFragment=new YSLetterFragment();
                ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(ysLetterFragment, R.anim.next_right_in);
                // Clearing the unread status here keeps the unread total from counting
                // announcements the user has already opened.
                RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), (RongIMClient.ResultCallback) null);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        boolean result=false;
        // Only GROUP conversations open a profile from a message portrait. In other types this
        // returns false.
        if(conversationType == Conversation.ConversationType.GROUP) {
            jumpToUserInfoPager(userInfo);
            result=true;
        }
        return result;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        return false;
    }

    private class NotificationHelper {
        /**
         * Builds a notification with the app icon as the large icon, a ticker, the given title and
         * text, and auto-cancel set. Both callers pass isKeepSilent false, so DEFAULT_ALL applies
         * unless a caller later overrides the defaults field.
         */
        Notification onCreate(Context context, String title, String content, PendingIntent pendingIntent, boolean isKeepSilent){

            Bitmap appIcon = getAppIcon();
            String tickerText = mContext.getResources().getString(mContext.getResources().getIdentifier("rc_notification_ticker_text", "string", mContext.getPackageName()));
            //设置通知

            Notification.Builder builder = new Notification.Builder(context);
            builder.setLargeIcon(appIcon);
            builder.setSmallIcon(getNotificationIcon(context));
            builder.setTicker(tickerText);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Silent mode keeps only the lights default. Otherwise sound, vibration and lights are
            // all requested from the system.
            if(isKeepSilent){
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }else {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            return builder.getNotification();
        }

        private int getNotificationIcon(Context context) {
            // On API 21 and above, a drawable named notification_small_icon is used when one
            // exists. Below 21, or when the lookup returns 0, the launcher icon is used.
            boolean useSmallIcon = (Build.VERSION.SDK_INT >= 21) ? true : false;
            int iconResId = context.getResources().getIdentifier("notification_small_icon", "drawable", mContext.getPackageName());
            if((iconResId<=0)||!useSmallIcon){
                iconResId=context.getApplicationInfo().icon;
            }
            return iconResId;
        }



    }

    /**
     * 停止震动
     */
    public void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void jumpToUserInfoPager(UserInfo userInfo) {
        // Strips "YSU" and parses the remainder, for example "YSU7" gives 7. The full locally
        // stored user is preferred when it exists.
        int id = Integer.parseInt(userInfo.getUserId().replace(IM_PREFIX, ""));

        YSUserEntity userEntity = new YSUserEntity();
        userEntity.id = id;
        // getLocalUser returns a separate entity, possibly null, so the reference is replaced
        // rather than filled in place.
        userEntity = userEntity.getLocalUser();

        // Without a local record, a minimal entity is built from the IM UserInfo: id, name and
        // avatar URI.
        if (userEntity == null) {
            userEntity = new YSUserEntity();
            userEntity.id = id;
            userEntity.nickname = userInfo.getName();
            userEntity.avatar = userInfo.getPortraitUri().toString();
        }
        YSUserFragment ysUserFragment = new YSUserFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userEntity", userEntity);
        bundle.putInt("entity_id", userEntity.id);
        ysUserFragment.setArguments(bundle);
        ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(ysUserFragment, R.anim.next_right_in);
    }

    /*
     * 获取 应用程序的icon 图标
     */
    private Bitmap getAppIcon() {
        // Reads the launcher icon through the package manager and returns its bitmap, which
        // NotificationHelper uses as the large icon.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return bitmapDrawable.getBitmap();
    }

    /**
     * Groups push content by target id. A push for a known contact adds its text to that contact's
     * list, and a push for a new target adds a new contact with one message.
     */
    private void storeMsgToCache(PushNotificationMessage msg) {
        boolean isContactExist = false;
        String targetId;
        PushNotificationContact contact = null;
        if (contactList.size() > 0) {
            for (PushNotificationContact c : contactList) {
                targetId = msg.getTargetId();
                if (c == null) {
                    contactList.remove(c);
                }
                // Matching is by user id against the push's target id, so all pushes for the same
                // conversation target collect under one contact.
                if (c.getUserId().equals(targetId)) {
                    c.AddToMessageList(msg.getPushContent());
                    isContactExist = true;
                    break;
                }
            }
        }

        if (!isContactExist) {
            contact = new PushNotificationContact(msg.getTargetId(), msg.getTargetUserName());
            contact.AddToMessageList(msg.getPushContent());
            contactList.add(contact);
        }
    }

    /**
     * One cached contact gives a specific title: for a group, the stored name and member text
     * ("Friends(5)"), or a fixed fallback when the group is not stored. Several contacts give the
     * app's label as the title.
     */
    private String getNotificationTitle(Conversation.ConversationType type,String targetId) {
        String title;
        if (contactList.size() == 1) {
            if (type == Conversation.ConversationType.GROUP) {
                GroupEntity groupEntity=RongIMContext.getInstance().getGroupEntity(targetId);
                if(groupEntity!=null){
                    title=groupEntity.getGroupname()+groupEntity.getMember();
                }else{
                    title="Y群";
                }
            } else {
                title = contactList.get(0).getUserName();
            }
        } else {
            // With two or more contacts, no single sender can be named, so the app label is used.
            title = (String) mContext.getPackageManager().getApplicationLabel(mContext.getApplicationInfo());
        }
        return title;
    }

    /**
     * Picks the push text from contactList. The format strings are looked up by name, so a missing
     * resource is only logged and leaves the format null.
     */
    private String getNotificationContent() {
        String content;
        String rc_notification_new_msg = null;
        String rc_notification_new_plural_msg = null;
        try {
            rc_notification_new_msg = mContext.getResources().getString(mContext.getResources().getIdentifier("rc_notification_new_msg", "string", mContext.getPackageName()));
            rc_notification_new_plural_msg = mContext.getResources().getString(mContext.getResources().getIdentifier("rc_notification_new_plural_msg", "string", mContext.getPackageName()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (contactList.size() == 1) {
            PushNotificationContact contact = contactList.get(0);
            int messageCount = contact.getMessageList().size();
            // One contact with one message shows that message as it is. With more messages, the
            // contact's name and count go into the format, for example 3 messages from one contact
            // gives (name, 3).
            if (messageCount == 1) {
                content = contact.getMessageList().get(0);
            } else {
                content = String.format(rc_notification_new_msg, contact.getUserName(), messageCount);
            }
        } else {
            // Several contacts: for example two contacts holding 2 and 1 messages give (2, 3), the
            // contact count and the total message count.
            int totalCount = 0;
            for (PushNotificationContact c : contactList) {
                totalCount += c.getMessageList().size();
            }
            content = String.format(rc_notification_new_plural_msg, contactList.size(), totalCount);
        }

        return content;
    }

    //前端状态判断
    private boolean isAppOnForeground() {
        // 本应用进程是否处于前台
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A process counts as this app when its name equals the package name. Only
        // IMPORTANCE_FOREGROUND counts as foreground, and a null process list counts as
        // background.
        String packageName = mContext.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否可以聊天
     * @param userEntity
     * @return
     */
    private boolean canTalkWith(YSUserEntity userEntity) {

        // Allowed when the other user accepts messages from everyone (ALL). It is also allowed
        // when they accept only users they follow (FOLLOWING) and the follow state is FOLLOWED.
        // Everything else is refused.
        return (userEntity.im== YSUserEntity.USER_IM_PRIVILEGE.FOLLOWING&&userEntity.follow== YSUserEntity.USER_FOLLOW_ENUM.FOLLOWED)||userEntity.im== YSUserEntity.USER_IM_PRIVILEGE.ALL;
    }

    /**
     * 显示自定义弹出框
     *
     * @param title
     * @param intro
     * @param left
     * @param right
     * @param onClickListener
     */
    private void showButtonToast(int title, String intro, int left, int right, ButtonDialog.ButtonOnClickListener onClickListener) {
        // Reconfigures the shared ButtonDialog instance, so one call replaces the title, text and
        // buttons left by any earlier call.
        ButtonDialog.getInstance(null).setContentText(intro);
        ButtonDialog.getInstance(null).setTitleText(title);
        ButtonDialog.getInstance(null).setLeftBtnText(left);
        ButtonDialog.getInstance(null).setRightBtnText(right).show();
        // The listener is attached after show(). A null listener makes both buttons just dismiss
        // the dialog.
        if (onClickListener != null) {
            ButtonDialog.getInstance(null).setButtonOnClickListener(onClickListener);
        } else {
            ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                @Override
                public void setLeftBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();
                }

                @Override
                public void setRightBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();
                }
            });
        }
    }


    public void refreshLocalGroupLiteEntity(YSIMGroupLiteEntity imGroupLiteEntity){
        try{
            // Writes the entity in the same form as getGroupInfo's server callback: "YSG" id,
            // status "0", member count in parentheses. The SDK cache is also refreshed so group
            // titles and avatars update.
            GroupEntity group_entity =new GroupEntity();
            group_entity.setGroupname(imGroupLiteEntity.name);
            group_entity.setGroupid(IM_GROUP + imGroupLiteEntity.id);
            group_entity.setPortrait(imGroupLiteEntity.avatar);
            group_entity.setStatus("0");
            group_entity.setMember("(" + imGroupLiteEntity.member + ")");
            // The summary is the entity's own JSON. A JSONException from building it aborts the
            // whole write, so neither the store nor the cache is updated.
            group_entity.setSummary(imGroupLiteEntity.toJSONObject().toString());
            RongIMContext.getInstance().insertOrReplaceGroupInfos(group_entity);
            Group groupInfo = new Group(IM_GROUP + imGroupLiteEntity.id, imGroupLiteEntity.name, Uri.parse(imGroupLiteEntity.avatar));
            RongIM.getInstance().refreshGroupInfoCache(groupInfo);

        }catch (JSONException e){
            YSLog.e(TAG,"refreshLocalGroupLiteEntity"+e.toString());
        }
    }
    /**
     * 服务器校验用户电话是否存在
     * @param country   +86
     * @param phone 电话号码
     * @param registerPage  页面上下文
     */
    private void toCheckMobExist(String country,String phone,final RegisterPage registerPage){
        // The response field "registered" decides the next page: an unregistered number continues
        // to the reset (password) page, and a registered one shows the server's message in a
        // dialog.
        ysMeEntity.loadUserPhoneCheck(country, phone, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //校验手机号码是否已注册
                if (!response.optBoolean("registered")) {
                    registerPage.toResetPage();
                } else {
                    registerPage.showDialogOnIdentify(response.optString("message"));
                }
            }
        });
    }
    /**
     * 根据 groupId 获取 本地YSIMGroupLiteEntity
     * @param groupId
     * @return 本地没有时为 null
     */
    public YSIMGroupLiteEntity getYSImGroupLiteEntity(String groupId){
        try{
            // Rebuilds a group entity from the stored summary's "group" object. The result is null
            // when the group is not stored, when the summary is empty, or when the summary is not
            // valid JSON.
            GroupEntity groupEntity=RongIMContext.getInstance().getGroupEntity(groupId);
            if(groupEntity!=null&&!TextUtils.isEmpty(groupEntity.getSummary())){
                JSONObject obj=new JSONObject(groupEntity.getSummary());
                return new YSIMGroupLiteEntity(obj.optJSONObject("group"));
            }
        }catch (JSONException e){
            YSLog.e(TAG,e.toString());
        }
        return null;
    }

}
