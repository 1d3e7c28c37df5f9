package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.layout.BasePageLayout;
import cn.smssdk.gui.layout.SizeHelper;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.R;

import java.util.HashMap;

/**
 * Page where the code sent to a number is entered. Once SMSSDK accepts it, {page: 2, phone:
 * {country, phone}} goes to the parent page, or to this page's own onResult when it has none.
 */
public class IdentifyNumPage extends FakeActivity implements View.OnClickListener {

    private static final int ID_CODE = 1881145370;
    private static final int ID_SUBMIT = 1881145371;
    private static final int ID_RESEND = 1881145372;

    /** For subclasses: set once the result has been acted on. */
    public boolean isResultFinish;

    private String mPhone;
    private String mCode;
    private String mFormatedPhone;

    private EditText mEtCode;
    private Dialog pd;
    private boolean mSubmitting;
    private EventHandler mHandler;

    public IdentifyNumPage() {}

    /** code is the country code without "+"; formatedPhone is what the page shows. */
    public void setPhone(String phone, String code, String formatedPhone) {
        mPhone = phone;
        mCode = code;
        mFormatedPhone = formatedPhone;
    }

    public void onCreate() {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        BasePageLayout page = new BasePageLayout(activity, false) {
            @Override
            protected void onCreateContent(LinearLayout root) {
                createContent(root);
            }
        };
        activity.setContentView(page.getLayout());

        int strId = R.getStringRes(activity, "smssdk_write_identify_code");
        if (strId > 0) {
            ((TextView) activity.findViewById(BasePageLayout.ID_TITLE)).setText(strId);
        }
        activity.findViewById(BasePageLayout.ID_BACK).setOnClickListener(this);
        mEtCode = (EditText) activity.findViewById(ID_CODE);
        activity.findViewById(ID_SUBMIT).setOnClickListener(this);
        activity.findViewById(ID_RESEND).setOnClickListener(this);

        mHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && mSubmitting) {
                    mSubmitting = false;
                    afterSubmit(result, data);
                }
            }
        };
        SMSSDK.registerEventHandler(mHandler);
    }

    private void createContent(LinearLayout root) {
        Context context = root.getContext();
        TextView intro = new TextView(context);
        intro.setText("我们已发送验证码短信到这个号码：\n" + mFormatedPhone);
        intro.setTextColor(0x60000000);
        intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeHelper.fromPxWidth(18));
        intro.setPadding(SizeHelper.fromPxWidth(26), SizeHelper.fromPxWidth(30), SizeHelper.fromPxWidth(26),
                SizeHelper.fromPxWidth(20));
        root.addView(intro);

        EditText code = RegisterPage.newField(context, ID_CODE, "请输入验证码");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams lpCode = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeHelper.fromPxWidth(60));
        lpCode.leftMargin = SizeHelper.fromPxWidth(26);
        lpCode.rightMargin = SizeHelper.fromPxWidth(26);
        root.addView(code, lpCode);
        root.addView(RegisterPage.newLine(context));
        root.addView(RegisterPage.newButton(context, ID_SUBMIT, "提交"));

        TextView resend = new TextView(context);
        resend.setId(ID_RESEND);
        resend.setText("收不到验证码？重新发送");
        resend.setTextColor(0xff2d8cf0);
        resend.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeHelper.fromPxWidth(18));
        resend.setPadding(SizeHelper.fromPxWidth(26), SizeHelper.fromPxWidth(30), SizeHelper.fromPxWidth(26), 0);
        root.addView(resend);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == BasePageLayout.ID_BACK) {
            finish();
        } else if (id == ID_SUBMIT) {
            String code = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            pd = CommonDialog.ProgressDialog(activity);
            if (pd != null) {
                pd.show();
            }
            mSubmitting = true;
            SMSSDK.submitVerificationCode(mCode, mPhone.trim(), code);
        } else if (id == ID_RESEND) {
            SMSSDK.getVerificationCode(mCode, mPhone.trim(), null);
            Toast.makeText(activity, "验证码已重新发送", Toast.LENGTH_SHORT).show();
        }
    }

    private void afterSubmit(int result, Object data) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (result == SMSSDK.RESULT_COMPLETE) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("page", 2);
            res.put("phone", data);
            FakeActivity target = getParent() != null ? getParent() : this;
            target.onResult(res);
        } else {
            Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        SMSSDK.unregisterEventHandler(mHandler);
    }
}
