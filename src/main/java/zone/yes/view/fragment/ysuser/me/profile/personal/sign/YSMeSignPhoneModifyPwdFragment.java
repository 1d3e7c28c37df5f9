/*
 * Lets a phone-number account change its password from three text fields: the old password, the
 * new one, and the new one again. onCreateView builds and wires the view once and caches it in
 * contentView. Keyboard actions move focus from field to field, and Done on the last field
 * triggers the finish button in the nav bar. onClick checks the input and sends the new and old
 * passwords through YSMeEntity.loadRefreshPwd, leaving the screen only when the server reports
 * success.
 */
package zone.yes.view.fragment.ysuser.me.profile.personal.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 手机号账户--修改密码
 */
public class YSMeSignPhoneModifyPwdFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMeSignPhoneModifyPwdFragment.class.getName();

    private LinearLayout mNav;

    private YSMeEntity meEntity = new YSMeEntity();

    private EditText mEditOrigin, mEditNew, mEditNewAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView survives repeated onCreateView calls, so inflation and listener wiring
        // happen only the first time, and later calls return the same view with whatever text was
        // typed.
        if(contentView == null) {
            mInflater = inflater;

            contentView = inflater.inflate(R.layout.fragment_user_mine_sign_modify_pwd, container, false);
            initView(contentView);
            initViewData();

            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        mEditOrigin = (EditText) view.findViewById(R.id.et_modify_pwd_origin);
        mEditNew = (EditText) view.findViewById(R.id.et_modify_pwd_new);
        mEditNewAgain = (EditText) view.findViewById(R.id.et_modify_pwd_new_again);
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_bind_mob);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_modify_pwd);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setCompoundDrawables(null, null, null, null);
        right.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
        right.setText(R.string.nav_bar_set_finish);

        // The back area and its label are both set to twice the navigation height dimension; for
        // example, a 48 px dimension gives a 96 px wide back target. The casts rely on
        // nav_layout_left sitting in a RelativeLayout and the back label sitting in a
        // LinearLayout.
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
        mEditOrigin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // requestFocus does nothing on a view that is not focusable, so focusability
                    // is set first.
                    mEditNew.setFocusable(true);
                    mEditNew.setFocusableInTouchMode(true);
                    mEditNew.requestFocus();
                    // Returning true consumes the IME action so the keyboard's default handling
                    // does not also run.
                    return true;
                }
                return false;
            }
        });
        mEditNew.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mEditNewAgain.setFocusable(true);
                    mEditNewAgain.setFocusableInTouchMode(true);
                    mEditNewAgain.requestFocus();
                    return true;
                }
                return false;
            }
        });
        mEditNewAgain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done goes through the finish button's click listener, so keyboard submission
                    // follows the same validation path as a tap.
                    mNav.findViewById(R.id.nav_layout_right).callOnClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Reacts only to the first back key event, not auto-repeats, and only while the keyBack
        // flag is false.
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
            case R.id.nav_layout_right: {
                String oldPwd = mEditOrigin.getText().toString();
                String newPwd = mEditNew.getText().toString();
                String newAgainPwd = mEditNewAgain.getText().toString();

                // All three fields are required; TextUtils.isEmpty checks only length, so a field
                // of spaces passes.
                if(!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(newAgainPwd)) {
                    // The comparison is exact: "abc" against "abd" shows the mismatch toast and
                    // sends nothing.
                    if(newPwd.equals(newAgainPwd)) {
                        // The new password is passed before the old one; JSON_SUCCESS_TOAST
                        // selects the handler's toast behaviour for the response.
                        meEntity.loadRefreshPwd(newPwd, oldPwd, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                            @Override
                            public void onSuccessMessage(boolean success, String message) {
                                if(success) {
                                    // The screen closes only on success; on failure it stays open
                                    // and the typed text is kept.
                                    onBack(R.anim.next_bottom_out);
                                }
                            }
                        });
                    } else {
                        ToastDialog.getInstance(null).setToastText("两次密码输入不相同!").show();
                    }
                } else {
                    ToastDialog.getInstance(null).setToastText("密码不能为空!").show();
                }
            } break;
            default:
                break;
        }
    }

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only for an EditText touch whose y lies between 0 and the window y of
        // mEditOrigin's top. For example, with that top at 300, a touch at y 120 gives true and a
        // touch at y 350 gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            mEditOrigin.getLocationInWindow(leftTop);
            if (event.getY() > 0 && event.getY() < leftTop[1]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
