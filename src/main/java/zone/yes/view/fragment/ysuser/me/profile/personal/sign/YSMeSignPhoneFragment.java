/*
 * Shows the user's bound phone number with its area code and offers, from the right navigation
 * button, three actions: change the number, change the password, or reset a forgotten password.
 * Changing the number runs the SMS register page, asks the server whether the new number is free
 * and then binds it, updating local storage and reloading meEntity. Password reset sends a
 * verification code to the stored number, shows the code page, then a reset page whose confirm
 * button posts the new password through loadBindPhoneAndSetPassword. Each menu action is run 200
 * ms after the menu is dismissed.
 */
package zone.yes.view.fragment.ysuser.me.profile.personal.sign;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CommonDialog;
import cn.smssdk.gui.IdentifyNumPage;
import cn.smssdk.gui.RegisterPage;
import cn.smssdk.gui.ResetPwdPage;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSMeSignPhoneFragment extends YSAbstractMainFragment {

    public static final String TAG = YSMeSignPhoneFragment.class.getName();

    private TextView mTxtPhone;
    private LinearLayout mNav;

    private YSMeEntity meEntity = new YSMeEntity();
    /**
     * Format string read from resources with two arguments, area code first and then phone.
     */
    private String phoneBind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        mTxtPhone = (TextView) view.findViewById(R.id.tv_sign_info);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.user_mine_profile_sign);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_bind_mob);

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
        // meEntity must be loaded before any menu action, since all of them read its areaCode and
        // phone.
        meEntity = meEntity.getLocalMe(null);
        phoneBind = mContext.getResources().getString(R.string.me_sign_phone_bind);
        if(Variable.BINDED_PHONE){
            resetPhoneUi(meEntity.areaCode, meEntity.phone);
        }

    }

    /**
     * The label is set only when both parts are present; otherwise the layout's default text
     * stays.
     */
    private void resetPhoneUi(String areaCode, String phone){
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(areaCode)) {
            mTxtPhone.setText(String.format(phoneBind, areaCode, phone));
        }
    }

    private void showPhoneMore(){
        // The five arrays are parallel: entry i of each gives button i's text, icon, colour (-1
        // for all three), view id and a flag, and the ids are the ones matched in the click
        // listener below.
        String[] names = {"更换号码","修改密码","忘记密码"};
        int[] ress = {R.drawable.as_item_move,R.drawable.as_modify,R.drawable.as_item_report};
        int[] colors = {-1,-1,-1};
        MoreDialog.getInstance(null).resetMenuDialogButton("操作", names, ress, colors,
                new int[]{R.id.id_morelayout_user_data_01,
                        R.id.id_morelayout_user_data_02,
                        R.id.id_morelayout_user_data_03},
                new boolean[]{true,true,true});
        MoreDialog.getInstance(null).show();
        // The listener is looked up from the same MoreDialog singleton, so it replaces whatever
        // listener another screen set earlier.
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.id_morelayout_user_data_01:{
                        MoreDialog.getInstance(null).dismiss();
                        // Each action dismisses the menu first and opens the next screen only 200
                        // ms later, posted on the phone label's view.
                        mTxtPhone.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final RegisterPage registerPage = new RegisterPage() {
                                    @Override
                                    public void onPageTransition(Activity activity, boolean isOnBottom) {
                                        activity.overridePendingTransition(R.anim.next_right_in,
                                                R.anim.next_right_out);
                                    }
                                };
                                // Only RESULT_COMPLETE is handled; this flow has no set-password
                                // step, unlike the binding flow in the sign-info screen.
                                registerPage.setRegisterCallback(new EventHandler() {
                                    @Override
                                    public void afterEvent(int event, int result, Object data) {
                                        if (result == SMSSDK.RESULT_COMPLETE) {
                                            HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                                            String country = (String) phoneMap.get("country");
                                            String phone = (String) phoneMap.get("phone");
                                            refreshToCheckMobExist(country, phone, registerPage);
                                        }
                                    }
                                });
                                registerPage.show(ToastDialog.getInstance(null).getOwnContext());

                            }
                        },200);
                    }
                    break;
                    case R.id.id_morelayout_user_data_02:{
                        MoreDialog.getInstance(null).dismiss();
                        mTxtPhone.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                YSMeSignPhoneModifyPwdFragment fragment_s = new YSMeSignPhoneModifyPwdFragment();
                                mCallback.addContent(fragment_s,R.anim.next_right_in);
                            }
                        },200);
                    }
                    break;
                    case R.id.id_morelayout_user_data_03:{
                        MoreDialog.getInstance(null).dismiss();
                        mTxtPhone.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Shows a cancel/confirm dialog; only the confirm button goes on
                                // to send a verification code.
                                ButtonDialog.getInstance(null).setTitleText("需要找回密码吗?");
                                ButtonDialog.getInstance(null).setContentText("YES将发送一条验证码到此手机\n输入后即可重置密码");
                                ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                                ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure);
                                ButtonDialog.getInstance(null).show();
                                ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                                    @Override
                                    public void setLeftBtnClickListener() {
                                        ButtonDialog.getInstance(null).dismiss();
                                    }

                                    @Override
                                    public void setRightBtnClickListener() {
                                        ButtonDialog.getInstance(null).dismiss();
                                        toResetPwd();
                                    }
                                });
                            }
                        },200);
                    }
                    break;
                }
            }
        });
    }


    /**
     * Checks that the new number has no account; if free it is bound with country as the area
     * code, and if taken the server's message is shown on the register page.
     */
    private void refreshToCheckMobExist(final String country, final String phone, final RegisterPage registerPage) {
        meEntity.loadUserPhoneCheck(country, phone, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!response.optBoolean("registered")) {
                    // This handler type is created with JSON_SUCCESS_TOAST and reports the result
                    // through onSuccessMessage instead of onSuccess.
                    meEntity.loadBindPhone(country, phone, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                        @Override
                        public void onSuccessMessage(boolean success, String message) {
                            // On success the register page goes back and the label, the entity and
                            // the stored login take the new number, with country as the area code.
                            if(success){
                                registerPage.backToCreate();
                                resetPhoneUi(country,phone);
                                meEntity.updateLocalMeDetail("areaCode", country);
                                meEntity.updateLocalMeDetail("phone", phone);
                                // Reloading matters because toResetPwd and the reset page read
                                // meEntity.areaCode and meEntity.phone, so without it they would
                                // still use the old number.
                                meEntity = meEntity.getLocalMe(null);
                            }
                        }
                    });
                } else {
                    registerPage.showDialogOnIdentify(response.optString("message"));
                }
            }
        });
    }

    private void toResetPwd(){
        // The code is requested for the stored number before the code page opens; the phone is
        // trimmed for this request but not for setPhone below.
        SMSSDK.getVerificationCode(meEntity.areaCode, meEntity.phone.trim(), null);
        IdentifyNumPage identifyPage = new IdentifyNumPage() {
            @Override
            public void onStart() {
                activity.overridePendingTransition(R.anim.next_right_in,
                        R.anim.next_right_out);
            }

            @Override
            public void onPause() {
                // When the page is pausing because it produced a result, the transition override
                // is skipped.
                if (!isResultFinish) {
                    activity.overridePendingTransition(R.anim.next_right_in,
                            R.anim.next_right_out);
                }

            }

            @Override
            public void onResult(HashMap<String, Object> data) {
                //数据不为空的话需要关注到操作上，页面流程由组件本身控制
                if (data != null && (Integer) data.get("page") == 2) {
                    // Set before opening the reset page so the code page's onPause skips its
                    // transition.
                    isResultFinish = true;
                    ResetPwdPage resetPwdPage = new ResetPwdPage() {
                        @Override
                        public void onStart() {
                            activity.overridePendingTransition(R.anim.next_right_in,
                                    R.anim.next_right_out);
                        }

                        @Override
                        public void onPause() {
                            activity.overridePendingTransition(R.anim.next_right_in,
                                    R.anim.next_right_out);
                        }

                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // The ids ResetPwdLayout gives its back and reset buttons.
                            if (id == 117506049) {
                                finish();
                            } else if (id == 1881145366) {
                                String newPwd = editPwd.getText().toString();
                                String newAgainPwd = editPwdAgain.getText().toString();
                                // Both fields must be filled and equal before any request is sent;
                                // otherwise a toast explains which check failed.
                                if(!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(newAgainPwd)){
                                    if(newPwd.equals(newAgainPwd)){
                                        // An earlier progress dialog is dismissed before a new one
                                        // replaces it in pd.
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        pd = CommonDialog.ProgressDialog(activity);
                                        if (pd != null) {
                                            pd.show();
                                        }

                                        meEntity.loadBindPhoneAndSetPassword(meEntity.areaCode, meEntity.phone, newPwd, new YSJsonHttpResponseHandler(){
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                super.onSuccess(statusCode, headers, response);
                                                if (pd != null && pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                                if(response.optBoolean("success")) {
                                                    // On success both the reset page and its parent are
                                                    // closed, returning to this screen.
                                                    getParent().finish();
                                                    finish();
                                                    ToastDialog.getInstance(null).setToastText(R.string.toast_reset_pwd_success).show();
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                                if (pd != null && pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                            }
                                        });
                                    }else{
                                        Toast.makeText(getContext(),"两次输入的密码长度不同",Toast.LENGTH_SHORT).show();
                                    }

                                }else{
                                    // An empty first field takes priority; the second message
                                    // shows only when the first is filled and the confirmation is
                                    // empty.
                                    if(TextUtils.isEmpty(newPwd)){
                                        Toast.makeText(getContext(),"密码不能为空",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getContext(),"请确认新密码",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    };
                    // The reset page gets the same stored number and area code the code was sent
                    // to.
                    resetPwdPage.setPhoneAndAreaCode(meEntity.phone, meEntity.areaCode);
                    resetPwdPage.showForResult(ToastDialog.getInstance(null).getOwnContext(), null, this);
                }
            }

        };
        // The display text is "+", the area code, a space and the spaced number, e.g. "86" and
        // "13812345678" give "+86 138 1234 5678".
        identifyPage.setPhone(meEntity.phone, meEntity.areaCode, "+"+meEntity.areaCode+" "+ splitPhoneNum(meEntity.phone));
        identifyPage.showForResult(ToastDialog.getInstance(null).getOwnContext(), null, null);
    }

    /**
     * Groups digits in fours from the right by reversing, inserting a space every fifth position
     * and reversing back; len is read once, so inserted spaces do not extend the loop. For
     * "13812345678": reversed "87654321831", spaces at 4 and 9 give "8765 4321 831", reversed back
     * "138 1234 5678".
     */
    private String splitPhoneNum(String phone) {
        StringBuilder builder = new StringBuilder(phone);
        builder.reverse();
        for (int i = 4, len = builder.length(); i < len; i += 5) {
            builder.insert(i, ' ');
        }
        builder.reverse();
        return builder.toString();
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back-key event is acted on (repeat count 0), and nothing happens while
        // keyBack is set.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (keyBack) {
                return;
            }
            onBack(R.anim.next_right_out);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // navigation bar
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            // The right navigation area opens the phone actions menu.
            case R.id.nav_layout_right:
                showPhoneMore();
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
