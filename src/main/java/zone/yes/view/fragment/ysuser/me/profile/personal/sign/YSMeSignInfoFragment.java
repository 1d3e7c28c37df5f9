/*
 * Shows which phone number, QQ account and Sina account the signed-in user has bound, and lets the
 * user open each binding. The user record is loaded from local storage once, when the view is
 * first built, and the global Variable.BINDED_PHONE flag decides whether the phone row shows a
 * masked number. An event handler keeps the QQ and Sina labels current while the fragment lives.
 * Tapping the phone row either opens the phone detail screen or, when no phone is bound, runs the
 * SMS verification page, a server check and a set-password request before marking the phone as
 * bound.
 */
package zone.yes.view.fragment.ysuser.me.profile.personal.sign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMeSignInfoFragment extends YSAbstractMainFragment {

    public static final String TAG = YSMeSignInfoFragment.class.getName();

    private TextView mTxtPhone;
    private TextView mTxtQQ;
    private TextView mTxtSina;
    private LinearLayout mNav;

    /**
     * Replaced in initData by the locally stored user, so the instance created here only serves to
     * call getLocalMe.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so the init steps below run only on the first call;
        // the order matters because initViewData reads both meEntity and the views found by
        // initView.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_user_mine_sign, container, false);
            initData();
            initView(contentView);
            initViewData();

            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initData() {
        meEntity = meEntity.getLocalMe(null);
    }

    private void initView(View view) {
        mTxtPhone = (TextView) view.findViewById(R.id.tv_bind_phone);
        mTxtQQ = (TextView) view.findViewById(R.id.tv_bind_qq);
        mTxtSina = (TextView) view.findViewById(R.id.tv_bind_sina);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.user_mine_profile_title);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.user_mine_profile_sign);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);

        // The back area is made twice the navigation bar height wide, applied both to its
        // container and to the button itself.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The casts assume the layout nests the left area in a RelativeLayout and the back button
        // in a LinearLayout; a different parent type would throw ClassCastException here.
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {
        // The phone label is filled only when the global flag says a phone is bound, even if
        // meEntity.phone holds a value.
        if(Variable.BINDED_PHONE){
            resetPhoneUi(meEntity.phone);
        }

        // An account counts as bound only when it exists and has a non-empty oid; otherwise the
        // layout's default text stays.
        if(meEntity.qq!=null && !TextUtils.isEmpty(meEntity.qq.oid)){
            mTxtQQ.setText(meEntity.qq.nickname);
        }

        if(meEntity.sina!=null && !TextUtils.isEmpty(meEntity.sina.oid)){
            mTxtSina.setText(meEntity.sina.nickname);
        }

        // Later binding changes arrive as messages; each handler rewrites one label, so the screen
        // updates without being rebuilt.
        eventHandler = new EventHandler() {
            public void onEvent(MeEventMessage.MeSignInfoRefreshSinaMessage message) {
                if(message.sinaEntity!=null){
                    mTxtSina.setText(message.sinaEntity.nickname);
                }else{
                    // A null entity in the message means the account was unbound.
                    mTxtSina.setText(R.string.me_sign_unbind);
                }
            }

            public void onEvent(MeEventMessage.MeSignInfoRefreshQQMessage message) {
                if(message.qqEntity!=null){
                    mTxtQQ.setText(message.qqEntity.nickname);
                }else{
                    mTxtQQ.setText(R.string.me_sign_unbind);
                }
            }
        };
        // Registration is tied to mContext and is skipped if this handler is already registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    private void onBindPhone(){
        // With a phone already bound the detail screen is pushed instead of the verification flow.
        if(Variable.BINDED_PHONE){
            YSMeSignPhoneFragment fragment_s = new YSMeSignPhoneFragment();
            mCallback.addContent(fragment_s,R.anim.next_right_in);
        }else{
            final RegisterPage registerPage = new RegisterPage() {
                @Override
                public void onPageTransition(Activity activity, boolean isOnBottom) {
                    activity.overridePendingTransition(R.anim.next_right_in,
                            R.anim.next_right_out);
                }
            };
            registerPage.setRegisterCallback(new cn.smssdk.EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    // RESULT_COMPLETE carries the verified number as an Object map with "country"
                    // and "phone"; it is checked against the server before any password step.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                        String country = (String) phoneMap.get("country");
                        String phone = (String) phoneMap.get("phone");
                        toCheckMobExist(country, phone, registerPage);
                    } else {
                        //设置密码的回调
                        if(result == RegisterPage.RESULT_SET_PASSWORD) {
                            // The set-password result uses a String map whose keys differ from the
                            // first step ("areaCode" instead of "country").
                            HashMap<String, String> phoneMap = (HashMap<String, String>) data;
                            final String areaCode = phoneMap.get("areaCode");
                            final String phone = phoneMap.get("phone");
                            String password = phoneMap.get("password");
                            meEntity.loadBindPhoneAndSetPassword(areaCode, phone, password, new YSJsonHttpResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    // Only a response whose "success" is true updates anything:
                                    // the page goes back, the stored user gets the new area code
                                    // and phone, the global flag is set so later taps open the
                                    // detail screen, and the label is masked.
                                    if(response.optBoolean("success")) {
                                        registerPage.backToCreate();
                                        ToastDialog.getInstance(null).setToastText(R.string.toast_set_pwd_success).show();
                                        meEntity.updateLocalMeDetail("areaCode", areaCode);
                                        meEntity.updateLocalMeDetail("phone", phone);
                                        Variable.BINDED_PHONE = true;
                                        resetPhoneUi(phone);
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // The page is shown from the context held by the ToastDialog singleton rather than
            // from this fragment.
            registerPage.show(ToastDialog.getInstance(null).getOwnContext());
        }
    }

    /**
     * Asks the server whether the number already belongs to an account: an unused number moves the
     * register page on to setting a password, a used one shows the server's "message" on the
     * verification dialog.
     */
    private void toCheckMobExist(final String country, final String phone, final RegisterPage registerPage) {
        meEntity.loadUserPhoneCheck(country, phone, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!response.optBoolean("registered")) {
                    registerPage.toResetPage();
                } else {
                    registerPage.showDialogOnIdentify(response.optString("message"));
                }
            }
        });
    }
    private void resetPhoneUi(String phone){
        // Numbers of more than five characters are masked to six stars plus the last four digits,
        // e.g. "13812345678" becomes "******5678"; shorter or empty numbers leave the label
        // unchanged.
        if(!TextUtils.isEmpty(phone) && phone.length() > 5) {
            mTxtPhone.setText("******" + phone.substring(phone.length() - 4, phone.length()));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_bind_phone:
                // The phone flow only starts when a user record was loaded.
                if (meEntity != null) {
                    onBindPhone();
                }
                break;
            // Sina and QQ rows push their own binding screens with the same slide-in animation.
            case R.id.ll_bind_sina:{
                YSMeSignSinaFragment fragment_s = new YSMeSignSinaFragment();
                mCallback.addContent(fragment_s,R.anim.next_right_in);
            }
                break;
            case R.id.ll_bind_qq:{
                YSMeSignQQFragment fragment_s = new YSMeSignQQFragment();
                mCallback.addContent(fragment_s,R.anim.next_right_in);
            }
                break;
            // navigation bar
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
