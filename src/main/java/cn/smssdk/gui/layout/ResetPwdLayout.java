/*
 * Builds, in code, the content of the password reset screen: a logo, an intro line, two password
 * rows each followed by a divider line, and a reset button, stacked in the root LinearLayout given
 * to onCreateContent. Sizes pass through SizeHelper, and the order of the addView calls is the
 * order the views appear from top to bottom. The two EditText fields and the button get fixed ids
 * that ResetPwdPage passes to findViewById to read the passwords and handle clicks, so those ids
 * must be changed together in both files.
 */
package cn.smssdk.gui.layout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.tools.utils.R;

public class ResetPwdLayout extends BasePageLayout{

    public ResetPwdLayout(Context context) {
        super(context, false);
    }

    protected void onCreateContent(LinearLayout root) {
        // Called first, ahead of every fromPx and fromPxWidth call below.
        SizeHelper.prepare(context);
        ImageView logo=new ImageView(context);
        // The logo is a fixed square, 70 by 70 in SizeHelper units, placed 40 units below the top
        // and centered by its layout gravity.
        LinearLayout.LayoutParams lpLogo=new  LinearLayout.LayoutParams(SizeHelper.fromPx(70),SizeHelper.fromPx(70));
        lpLogo.setMargins(0,SizeHelper.fromPx(40),0,0);
        lpLogo.gravity = Gravity.CENTER;
        logo.setLayoutParams(lpLogo);
        int resid = R.getBitmapRes(context, "ic_heart_green");
        logo.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resid));
        // The bitmap sits on a gray circle drawable; the 10-unit padding on every side keeps the
        // icon inside the circle's edge.
        logo.setBackgroundDrawable(context.getResources().getDrawable(R.getBitmapRes(context, "gray_circle_bg")));
        logo.setPadding(SizeHelper.fromPxWidth(10), SizeHelper.fromPxWidth(10), SizeHelper.fromPxWidth(10), SizeHelper.fromPxWidth(10));
        root.addView(logo);
        TextView intro = new TextView(context);
        LinearLayout.LayoutParams tvIntroLage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tvIntroLage.gravity = Gravity.CENTER;
        intro.setLayoutParams(tvIntroLage);
        intro.setGravity(Gravity.CENTER);
        intro.setText("设置新的登录密码");
        // ARGB color: black at alpha 0x60, that is 96 of 255 or about 38 percent opaque, so the
        // intro reads as muted text.
        intro.setTextColor(0x60000000);
        // The unit is COMPLEX_UNIT_PX, so the SizeHelper value is applied as pixels rather than as
        // scaled sp.
        intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeHelper.fromPxWidth(18));
        intro.setPadding(SizeHelper.fromPxWidth(40), SizeHelper.fromPxWidth(30), SizeHelper.fromPxWidth(40), SizeHelper.fromPxWidth(30));
        root.addView(intro);

        LinearLayout inputPwd = new LinearLayout(context);
        // Each input row spans the full width and is 60 units tall; the icon and the field sit
        // side by side in it.
        LinearLayout.LayoutParams llInputPwdLage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeHelper.fromPxWidth(60));

        inputPwd.setOrientation(LinearLayout.HORIZONTAL);
        inputPwd.setLayoutParams(llInputPwdLage);

        ImageView iconSign = new ImageView(context);
        LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(SizeHelper.fromPxWidth(45),SizeHelper.fromPxWidth(45));
        lpIcon.gravity = Gravity.CENTER;
        // The 45-unit icon is inset 20 units from the row's left edge and centered within the
        // 60-unit height.
        lpIcon.leftMargin = SizeHelper.fromPxWidth(20);
        resid = R.getBitmapRes(context, "ic_sign_password");
        iconSign.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconSign.setBackgroundResource(resid);
        iconSign.setLayoutParams(lpIcon);
        inputPwd.addView(iconSign);


        LinearLayout wrapperLayout = new LinearLayout(context);
        // Width 0 with weight 1 gives the wrapper all the width left over after the icon and its
        // margin.
        LinearLayout.LayoutParams llWrapperLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        llWrapperLayout.weight = 1.0f;
        wrapperLayout.setLayoutParams(llWrapperLayout);

        EditText writePwd = new EditText(context);
        // ResetPwdPage finds this field by this exact id to read the first password.
        writePwd.setId(1881145364);
        LinearLayout.LayoutParams etWritePwd= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        etWritePwd.gravity = Gravity.CENTER_VERTICAL;
        etWritePwd.setMargins(SizeHelper.fromPxWidth(2), SizeHelper.fromPxWidth(3),
                SizeHelper.fromPxWidth(10), 0);
        etWritePwd.weight = 1.0f;
        writePwd.setLayoutParams(etWritePwd);
        // Clearing the background drops the default EditText background, so the divider line added
        // after the row is the visible separator.
        writePwd.setBackgroundDrawable(null);

        writePwd.setHint("请输入密码");
        writePwd.setMaxLines(1);
        writePwd.setSingleLine();
        writePwd.setTextColor(0xff353535);
        writePwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeHelper.fromPxWidth(22));
        // The confirmation field below uses the same input type value, so both fields take and
        // show input the same way.
        writePwd.setInputType(129);
        wrapperLayout.addView(writePwd);
        inputPwd.addView(wrapperLayout);

        root.addView(inputPwd);

        View line = new View(context);
        // A strip 1 unit tall, inset 26 units on both sides in translucent gray, forms the line
        // under the first field.
        LinearLayout.LayoutParams llLage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SizeHelper.fromPxWidth(1));
        llLage.leftMargin=SizeHelper.fromPxWidth(26);
        llLage.rightMargin=SizeHelper.fromPxWidth(26);
        line.setLayoutParams(llLage);
        line.setBackgroundColor(0x50AAAAAA);
        root.addView(line);


        // The confirmation row repeats the first row's structure and sizes; only its id and hint
        // differ.
        LinearLayout inputAgainPwd = new LinearLayout(context);
        LinearLayout.LayoutParams llInputAgainPwdLage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeHelper.fromPxWidth(60));

        inputAgainPwd.setOrientation(LinearLayout.HORIZONTAL);
        inputAgainPwd.setLayoutParams(llInputAgainPwdLage);

        ImageView iconAgainSign = new ImageView(context);
        LinearLayout.LayoutParams lpIconAgainLage = new LinearLayout.LayoutParams(SizeHelper.fromPxWidth(45),SizeHelper.fromPxWidth(45));
        lpIconAgainLage.gravity = Gravity.CENTER;
        lpIconAgainLage.leftMargin = SizeHelper.fromPxWidth(20);
        resid = R.getBitmapRes(context, "ic_sign_password");
        iconAgainSign.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconAgainSign.setBackgroundResource(resid);
        iconAgainSign.setLayoutParams(lpIconAgainLage);
        inputAgainPwd.addView(iconAgainSign);


        LinearLayout wrapperAgainLayout = new LinearLayout(context);
        LinearLayout.LayoutParams llAgainWrapperLayout = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        llAgainWrapperLayout.weight = 1.0f;
        wrapperAgainLayout.setLayoutParams(llAgainWrapperLayout);

        EditText writeAgainPwd = new EditText(context);
        // ResetPwdPage reads the confirmation password through this id and compares it with the
        // first field.
        writeAgainPwd.setId(1881145365);
        LinearLayout.LayoutParams etAgainWritePwd= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        etAgainWritePwd.gravity = Gravity.CENTER_VERTICAL;
        etAgainWritePwd.setMargins(SizeHelper.fromPxWidth(2), SizeHelper.fromPxWidth(3),
                SizeHelper.fromPxWidth(10), 0);
        etAgainWritePwd.weight = 1.0f;
        writeAgainPwd.setLayoutParams(etAgainWritePwd);
        writeAgainPwd.setBackgroundDrawable(null);

        writeAgainPwd.setHint("请再确认一遍");
        writeAgainPwd.setMaxLines(1);
        writeAgainPwd.setSingleLine();
        writeAgainPwd.setTextColor(0xff353535);
        writeAgainPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeHelper.fromPxWidth(22));
        writeAgainPwd.setInputType(129);
        wrapperAgainLayout.addView(writeAgainPwd);
        inputAgainPwd.addView(wrapperAgainLayout);

        root.addView(inputAgainPwd);

        View lineAgain = new View(context);
        LinearLayout.LayoutParams llAgainLage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SizeHelper.fromPxWidth(1));
        llAgainLage.leftMargin=SizeHelper.fromPxWidth(26);
        llAgainLage.rightMargin=SizeHelper.fromPxWidth(26);
        lineAgain.setLayoutParams(llAgainLage);
        lineAgain.setBackgroundColor(0x50AAAAAA);
        root.addView(lineAgain);


        Button resetBtn=new Button(context);
        // ResetPwdPage.onClick tests for this id to start the reset; changing it here alone would
        // leave the button with no action.
        resetBtn.setId(1881145366);
        LinearLayout.LayoutParams lpResetBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,SizeHelper.fromPxWidth(55));
        // Same 26-unit side insets as the divider lines, so the button lines up with them, plus 36
        // units of space above.
        lpResetBtn.setMargins(SizeHelper.fromPxWidth(26),SizeHelper.fromPxWidth(36),SizeHelper.fromPxWidth(26),0);
        resetBtn.setLayoutParams(lpResetBtn);


        // resid is reused for each resource lookup in this method; this one picks the button
        // background.
        resid = R.getBitmapRes(context, "smssdk_btn_enable");
        resetBtn.setBackgroundResource(resid);

        resetBtn.setText("重置");
        resetBtn.setTextColor(0xffffffff);
        resetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,SizeHelper.fromPxWidth(25));
        // Zero padding leaves the whole 55-unit height to the text.
        resetBtn.setPadding(0, 0, 0, 0);

        root.addView(resetBtn);

    }




}
