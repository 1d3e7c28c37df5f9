/*
 * Shows whether a QQ account is bound to the local user and binds or unbinds it. initViewData
 * loads the local user into meEntity and creates mHandler, and it must run before any tap so that
 * authorization results have a handler. A tap while unbound starts QQ authorization; its result is
 * packed into a map and sent through mHandler to handleMessage, which sends it with bindSns. A tap
 * while bound calls unbindSns. Both paths, on success, update meEntity and the local store, post a
 * MeSignInfoRefreshQQMessage, and redraw through resetQQBindView.
 */
package zone.yes.view.fragment.ysuser.me.profile.personal.sign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.share.YSShareTypeQQ;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.entity.ysuser.property.sns.YSQQEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 绑定/解绑QQ账户
 */
public class YSMeSignQQFragment extends YSAbstractMainFragment implements Handler.Callback {

    /**
     * The Message.what code that handleMessage uses to recognise an authorization result.
     */
    private static final int BIND_QQ      = 1;

    public static final String TAG = YSMeSignQQFragment.class.getName();

    /**
     * Built with this class as its callback on the thread that runs onCreateView, so the
     * authorization result is handled on that thread whichever thread the listener calls from.
     */
    private Handler mHandler;

    private LinearLayout mNav;
    private ImageView mImgBind;
    private TextView mTxtIntro, mTxtQQ, mTxtOperation;

    /**
     * Replaced in initViewData by the locally stored user, which may be null; the null checks
     * below treat null as unbound.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(contentView == null) {
            mInflater = inflater;

            contentView = inflater.inflate(R.layout.fragment_user_mine_sign_bind, container, false);
            initView(contentView);
            initViewData();

            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        mImgBind = (ImageView) view.findViewById(R.id.iv_bind);
        mTxtIntro = (TextView) view.findViewById(R.id.tv_bind_info);
        mTxtQQ = (TextView) view.findViewById(R.id.tv_sign_info);
        mTxtOperation = (TextView) view.findViewById(R.id.tv_bind_operation);
        mTxtOperation.setVisibility(View.VISIBLE);
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.user_mine_profile_sign);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_bind_qq);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);

        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {
        mHandler = new Handler(this);
        meEntity = meEntity.getLocalMe(null);
        mTxtIntro.setText("绑定QQ账户，可用来登录YES，同时可以使用与QQ相关的功能，如：分享照片、用户主页、YES活动给QQ好友或空间。");
        resetQQBindView();
    }

    private void resetQQBindView() {
        // The bound state depends only on a non-empty qq.oid: a null entity, a null qq and an
        // empty oid all show the unbound view.
        if(meEntity == null || meEntity.qq == null || TextUtils.isEmpty(meEntity.qq.oid)) {
            // Loads a fixed drawable URI through the image loader, with 200 passed to the loading
            // listener.
            ImageLoader.getInstance().displayImage("drawable://2130837830", new ImageLoaderViewAware(mImgBind) , new YSImageLoadingListener(200));
            mTxtQQ.setText("暂未绑定QQ");
            mTxtOperation.setText("绑定QQ");
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837831", new ImageLoaderViewAware(mImgBind) , new YSImageLoadingListener(200));
            mTxtQQ.setText(meEntity.qq.nickname);
            mTxtOperation.setText("解绑QQ");
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_right_out);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left: {
                onBack(R.anim.next_right_out);
            } break;
            case R.id.tv_bind_operation: {
                // Uses the same test as resetQQBindView, so the action always matches the label
                // shown on the button.
                if(meEntity == null || meEntity.qq == null || TextUtils.isEmpty(meEntity.qq.oid)) {
                    // The loading dialog is shown before authorization and is dismissed only in
                    // handleMessage's response callbacks.
                    LoadDialog.getInstance(null).show();
                    YSShareTypeQQ.qq_authorize(new YSShareTypeQQ.QQPlatformActionListener() {
                        @Override
                        public void onCompleteSuccessToLogin(HashMap<String, Object> hashMap) {
                            // Renames the authorization keys to the keys the bind request uses:
                            // access_token becomes token, uid becomes oid, name becomes nickname,
                            // and expires_in keeps its name.
                            HashMap qqmap = new HashMap();
                            qqmap.put("token", hashMap.get("access_token"));
                            qqmap.put("oid", hashMap.get("uid"));
                            qqmap.put("nickname", hashMap.get("name"));
                            qqmap.put("expires_in", hashMap.get("expires_in"));
                            Message message = new Message();
                            message.what = BIND_QQ;
                            message.obj = qqmap;
                            mHandler.sendMessage(message);
                        }
                    });
                } else {
                    // On success the QQ data is cleared both in memory and in the local store. The
                    // posted event carries null so listeners can show the account as unbound, and
                    // then the view is redrawn.
                    meEntity.unbindSns("qq", new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                        @Override
                        public void onSuccessMessage(boolean success, String message) {
                            if(success) {
                                meEntity.qq = null;
                                meEntity.updateLocalMeDetail("qq", null);
                                MeEventMessage.MeSignInfoRefreshQQMessage event = new MeEventMessage.MeSignInfoRefreshQQMessage(null);
                                EventCenter.getInstance().post(event);
                                resetQQBindView();
                            }
                        }
                    });
                }
            } break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BIND_QQ: {
                // Built from the map before the request but assigned to meEntity only on success,
                // so a failed bind leaves meEntity.qq as it was.
                final YSQQEntity qqEntity = new YSQQEntity();
                // Creates an entity when the local lookup returned null, so bindSns has an object
                // to call on.
                if(meEntity == null) {
                    meEntity = new YSMeEntity();
                }
                qqEntity.oid = (String) ((HashMap) msg.obj).get("oid");
                qqEntity.nickname = (String) ((HashMap) msg.obj).get("nickname");
                meEntity.bindSns("qq", (HashMap) msg.obj, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        try {
                            if(success) {
                                meEntity.qq = qqEntity;

                                // Only oid and nickname go into the local store; token and
                                // expires_in are sent to the server but not cached here.
                                JSONObject json = new JSONObject();
                                json.put("oid", qqEntity.oid);
                                json.put("nickname", qqEntity.nickname);
                                meEntity.updateLocalMeDetail("qq", json);

                                MeEventMessage.MeSignInfoRefreshQQMessage event = new MeEventMessage.MeSignInfoRefreshQQMessage(qqEntity);
                                EventCenter.getInstance().post(event);
                                // The dialog shown before authorization is dismissed on success,
                                // on a false result, and in onFailure.
                                LoadDialog.getInstance(null).dismiss();
                                ToastDialog.getInstance(null).setToastText(R.string.me_sign_bind_success).show(1000);
                                resetQQBindView();
                            } else {
                                LoadDialog.getInstance(null).dismiss();
                                ToastDialog.getInstance(null).setToastText(R.string.me_sign_bind_error).show(1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The base class handles the failure first, and then the dialog is closed
                        // and the bind error is shown.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadDialog.getInstance(null).dismiss();
                        ToastDialog.getInstance(null).setToastText(R.string.me_sign_bind_error).show(1000);
                    }
                });
            } break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; for a plain Handler
        // that method does nothing.
        return false;
    }
}
