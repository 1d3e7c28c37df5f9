/*
 * Shows a screen for entering a new password twice and hands the result to the parent page through
 * onResult. onCreate builds the view tree with ResetPwdLayout and wires the back and reset buttons
 * by view id, so these ids must match the ones given where the views are created.
 * setPhoneAndAreaCode must be called before the reset button is pressed, because the phone and
 * area code it stores go into the result map as they are. A result with page 1 carries the new
 * password; backToTop sends page 2 and closes this page.
 */
package cn.smssdk.gui;

import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.gui.layout.ResetPwdLayout;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.R;

import java.util.HashMap;

public class ResetPwdPage extends FakeActivity implements View.OnClickListener{

    private TextView tvTitle;

    public EditText editPwd;
    public EditText editPwdAgain;


    private Button btResetPwd;

    private String phone;


    private String areaCode;

    /**
     * Progress dialog shown while the parent handles a reset request; backToTop and a repeated
     * reset tap dismiss it.
     */
    public Dialog pd;

    public ResetPwdPage() {}

    public void setPhoneAndAreaCode(String phone, String areaCode) {
        this.phone = phone;
        this.areaCode = areaCode;
    }

    public void backToTop() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // The parent receives only a page value of 2 here, with no phone or password.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("page", 2);
        getParent().onResult(data);

        finish();
    }

    public void onCreate() {
        if(Build.VERSION.SDK_INT>=19){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ResetPwdLayout page = new ResetPwdLayout(activity);
        LinearLayout layout = page.getLayout();
        // With no layout the page stays blank and every view field below stays null.
        if (layout == null) {
            return;
        }
        activity.setContentView(layout);

        // title text view
        tvTitle = (TextView)activity.findViewById(117506050);
        int strId = R.getStringRes(activity, "smssdk_reset_pwd");
        // A non-positive id means the string resource was not found, so the title keeps its
        // default text.
        if (strId > 0) {
            tvTitle.setText(strId);
        }

        // back button
        View llBack = (View)activity.findViewById(117506049);
        llBack.setOnClickListener(this);


        editPwd = (EditText)activity.findViewById(1881145364);


        editPwdAgain = (EditText)activity.findViewById(1881145365);



        btResetPwd = (Button)activity.findViewById(1881145366);
        btResetPwd.setOnClickListener(this);

    }

    public void onClick(View v) {
        int id = v.getId();
        // back button
        if (id == 117506049) {
            finish();
        // reset button
        } else if (id == 1881145366) {

            String pwd = editPwd.getText().toString();
            String againPwd = editPwdAgain.getText().toString();
            // Both fields must be non-empty and equal before anything is sent; each failing case
            // only shows a toast and leaves the fields as they are.
            if(!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(againPwd)){
                if(pwd.equals(againPwd)){

                    // Dismiss a dialog left from an earlier tap before the reference is replaced,
                    // so no showing dialog is lost.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    pd = CommonDialog.ProgressDialog(activity);
                    // The request below is still sent when no dialog was created.
                    if(pd!=null){
                        pd.show();
                    }

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("page", 1);
                    data.put("phone", phone);
                    data.put("password", pwd);
                    data.put("areaCode", areaCode);
                    getParent().onResult(data);
                }else{
                    Toast.makeText(getContext(),"两次输入的密码长度不同",Toast.LENGTH_SHORT).show();
                }
            }else{
                // An empty first field is reported first; only a filled first field with an empty
                // second one asks for confirmation.
                if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(getContext(),"密码不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"请确认新密码",Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

}
