/*
 * Shows whether the signed-in user's account is linked to Sina Weibo and lets the user link or
 * unlink it from one operation button. On creation it loads the locally stored user into meEntity
 * and draws the bound or unbound state from it. A click branches on whether meEntity.sina.oid is
 * non-empty. Unbinding calls the server and clears the local record. Binding runs the Weibo
 * authorization, hands the returned fields to handleMessage as a BIND_SINA message, and sends them
 * to the server from there. Each successful change updates the stored user detail, posts a refresh
 * event to EventCenter and redraws the view from meEntity, which every step shares.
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
import zone.yes.control.share.YSShareTypeSinaWeibo;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.entity.ysuser.property.sns.YSSinaEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMeSignSinaFragment extends YSAbstractMainFragment implements Handler.Callback {
    public static final String TAG = YSMeSignSinaFragment.class.getName();

    /**
     * Message.what code that carries the Weibo authorization map from the authorization callback
     * to handleMessage.
     */
    private static final int BIND_SINA = 1;

    private LinearLayout mNav;
    private ImageView mImgBind;
    private TextView mTxtIntro, mTxtSina, mTxtOperation;
    /**
     * Created in initViewData, which runs from onCreateView, so it is bound to that thread's
     * looper and the bind request in handleMessage starts there.
     */
    private Handler mHandler;

    /**
     * The fresh instance exists only so getLocalMe can be called on it in initViewData. After that
     * the field holds whatever getLocalMe returned, which is why the code below null-checks it.
     */
    private YSMeEntity meEntity = new YSMeEntity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so the setup below runs only the first time a view
        // is built for this fragment instance.
        if (contentView == null) {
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
        mTxtSina = (TextView) view.findViewById(R.id.tv_sign_info);
        mTxtOperation = (TextView) view.findViewById(R.id.tv_bind_operation);
        mTxtOperation.setVisibility(View.VISIBLE);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.user_mine_profile_sign);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_bind_sina);
        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);

        // The back area is twice the navigation-bar height, and both its container and the back
        // text are set to that same width.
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
        mTxtIntro.setText("绑定微博账户，可用来登录YES，同时可以使用与微博相关的功能，如：分享照片、用户主页、YES活动到个人微博主页或好友。");

        resetSinaBindView();
    }

    private void resetSinaBindView() {
        // The user counts as bound only when meEntity, its sina field and a non-empty oid are all
        // present. onClick uses the same test, so the label and the action always agree.
        if (meEntity != null && meEntity.sina != null && !TextUtils.isEmpty(meEntity.sina.oid)) {
            ImageLoader.getInstance().displayImage("drawable://2130837833", new ImageLoaderViewAware(mImgBind), new YSImageLoadingListener(200));
            mTxtSina.setText(meEntity.sina.nickname);
            mTxtOperation.setText("解绑微博");
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837832", new ImageLoaderViewAware(mImgBind), new YSImageLoadingListener(200));
            mTxtSina.setText("暂未绑定微博");
            mTxtOperation.setText("绑定微博");
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Acts only on the first back press, not on key repeats, and only while the inherited
        // keyBack flag is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_right_out);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_bind_operation:
                // Example: a user whose sina.oid is "" takes the else branch and is offered
                // binding, not unbinding.
                if (meEntity != null && meEntity.sina != null && !TextUtils.isEmpty(meEntity.sina.oid)) {
                    meEntity.unbindSns("sina", new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                        @Override
                        public void onSuccessMessage(boolean success, String message) {
                            if (success) {
                                // Clears the in-memory field first, then the stored detail, then
                                // posts the event with null so listeners see the unbound state.
                                // Only after that is resetSinaBindView called, and it now takes
                                // its unbound branch.
                                meEntity.sina = null;
                                meEntity.updateLocalMeDetail("sina", null);
                                MeEventMessage.MeSignInfoRefreshSinaMessage event = new MeEventMessage.MeSignInfoRefreshSinaMessage(null);
                                EventCenter.getInstance().post(event);
                                resetSinaBindView();
                            }
                        }
                    });
                } else {
                    // The loading dialog is dismissed only in handleMessage's server callbacks.
                    LoadDialog.getInstance(null).show();
                    YSShareTypeSinaWeibo.weibo_authorize(new YSShareTypeSinaWeibo.WeiboPlatformActionListener() {
                        @Override
                        public void onCompleteSuccessToLogin(HashMap<String, Object> map) {
                            // Renames the authorization keys for the bind request: access_token
                            // becomes token, uid becomes oid, name becomes nickname, and
                            // expires_in is kept. This map is later sent unchanged to bindSns.
                            HashMap sinamap = new HashMap();
                            sinamap.put("token", map.get("access_token"));
                            sinamap.put("oid", map.get("uid"));
                            sinamap.put("nickname", map.get("name"));
                            sinamap.put("expires_in", map.get("expires_in"));
                            // The authorization result is bound on the handler's thread
                            Message message = new Message();
                            message.what = BIND_SINA;
                            message.obj = sinamap;
                            mHandler.sendMessage(message);
                        }
                    });
                }
                break;
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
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
            case BIND_SINA:
                // Covers a null result from getLocalMe, so a bind can still proceed and be
                // recorded.
                if (meEntity == null) {
                    meEntity = new YSMeEntity();
                }
                // Built from the message before the request, but assigned to meEntity.sina only on
                // success, so a failed bind leaves the current state untouched.
                final YSSinaEntity sinaEntity = new YSSinaEntity();
                sinaEntity.oid = (String) ((HashMap) msg.obj).get("oid");
                sinaEntity.nickname = (String) ((HashMap) msg.obj).get("nickname");
                meEntity.bindSns("sina", (HashMap) msg.obj, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        try {
                            if (success) {
                                meEntity.sina = sinaEntity;
                                // The locally stored record keeps only oid and nickname, not the
                                // token or its expiry.
                                JSONObject json = new JSONObject();
                                json.put("oid", sinaEntity.oid);
                                json.put("nickname", sinaEntity.nickname);
                                meEntity.updateLocalMeDetail("sina", json);

                                MeEventMessage.MeSignInfoRefreshSinaMessage event = new MeEventMessage.MeSignInfoRefreshSinaMessage(sinaEntity);
                                EventCenter.getInstance().post(event);

                                // The dialog is dismissed before the success toast is shown and
                                // the view is redrawn.
                                LoadDialog.getInstance(null).dismiss();
                                ToastDialog.getInstance(null).setToastText(R.string.me_sign_bind_success).show(1000);
                                resetSinaBindView();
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
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadDialog.getInstance(null).dismiss();
                        ToastDialog.getInstance(null).setToastText(R.string.me_sign_bind_error).show(1000);
                    }
                });
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which is empty for a
        // Handler built around a callback.
        return false;
    }
}
