/*
 * Drives the account-binding screens of the signed-in user end to end through the real activities
 * and fragments, with SMS codes read back from SMSSDK.getIssuedCode instead of typed by a person.
 * Every phone test starts from openBoundPhone, which binds a number and password on the server,
 * mirrors it into the local me and opens the phone page; menu then picks entries from that page's
 * more-dialog. Each test uses its own user id and phone number, so the server state one test
 * leaves does not change another's expectations. Results are awaited with idleUntil because
 * replies arrive through the main looper.
 */
package zone.yes.view.fragment.ysuser.me.profile.personal.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zone.yes.view.fragment.ysuser.YSMeSteps.click;
import static zone.yes.view.fragment.ysuser.YSMeSteps.nextPage;
import static zone.yes.view.fragment.ysuser.YSMeSteps.shown;
import static zone.yes.view.fragment.ysuser.YSMeSteps.text;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.toastText;

import android.app.Activity;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysuser.YSMeSteps;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.widget.dialog.MoreDialog;

/** The bound phone, its password and the Weibo/QQ accounts, from Me › 我的 › 个人信息 › 账号绑定. */
@RunWith(RobolectricTestRunner.class)
public class YSMeSignTest {

    // Ids the SMS pages give their fields and buttons.
    private static final int PHONE = 1881145368, NEXT = 1881145369, CODE = 1881145370, SUBMIT = 1881145371,
            PWD = 1881145364, PWD_AGAIN = 1881145365, RESET = 1881145366;

    /**
     * The register and identify pages are separate activities opened in turn with nextPage, and
     * both must finish once the new number is saved.
     */
    @Test
    public void changeBoundPhoneThroughTheSmsPages() {
        MainActivity a = openBoundPhone("users-phone", "13800000091");
        assertEquals("已绑定：+86 13800000091", text(a, R.id.tv_sign_info));
        menu(a, R.id.id_morelayout_user_data_01);
        Activity register = nextPage(a);
        ((EditText) register.findViewById(PHONE)).setText("13900000091");
        register.findViewById(NEXT).performClick();
        Activity identify = nextPage(register);
        ((EditText) identify.findViewById(CODE)).setText(SMSSDK.getIssuedCode("86", "13900000091"));
        identify.findViewById(SUBMIT).performClick();
        // The label only changes after the server accepts the code, so it is polled for up to 5000
        // rather than read at once.
        assertTrue(YSAppTestSupport.idleUntil(() -> "已绑定：+86 13900000091".equals(text(a, R.id.tv_sign_info)), 5000));
        assertTrue(register.isFinishing() && identify.isFinishing());
    }

    @Test
    public void aNumberAnotherUserHoldsIsNotBound() throws Exception {
        // A second user binds 13700000094 first, directly through the server call, so the later
        // attempt hits a number another account already holds.
        YSMeTestSupport.call(YSMeTestSupport.signUp("users-holder"), "POST", "/i/phone/bind", "areaCode=86&phone=13700000094&password=x");
        MainActivity a = openBoundPhone("users-phone-taken", "13800000094");
        menu(a, R.id.id_morelayout_user_data_01);
        Activity register = nextPage(a);
        ((EditText) register.findViewById(PHONE)).setText("13700000094");
        register.findViewById(NEXT).performClick();
        Activity identify = nextPage(register);
        ((EditText) identify.findViewById(CODE)).setText(SMSSDK.getIssuedCode("86", "13700000094"));
        identify.findViewById(SUBMIT).performClick();
        // The refusal comes back as an alert dialog, not a toast, so the latest ShadowAlertDialog
        // is awaited and its message read.
        assertTrue(YSAppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("该手机号已注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing changes on refusal: the label keeps the old number and the identify page stays
        // open for another try.
        assertEquals("已绑定：+86 13800000094", text(a, R.id.tv_sign_info));
        assertFalse(identify.isFinishing());
    }

    @Test
    public void changePasswordNeedsTwoEqualNewOnesAndTheOldOne() {
        MainActivity a = openBoundPhone("users-pwd", "13800000092");
        menu(a, R.id.id_morelayout_user_data_02);
        ((EditText) shown(a, R.id.et_modify_pwd_origin)).setText("old-pw");
        ((EditText) shown(a, R.id.et_modify_pwd_new)).setText("new-pw");
        ((EditText) shown(a, R.id.et_modify_pwd_new_again)).setText("new-px");
        click(a, R.id.nav_layout_right);
        // The mismatch is caught on the page itself, so its toast is read straight away with no
        // wait.
        assertEquals("两次密码输入不相同!", toastText());
        ((EditText) shown(a, R.id.et_modify_pwd_new_again)).setText("new-pw");
        click(a, R.id.nav_layout_right);
        assertTrue(YSAppTestSupport.idleUntil(() -> "密码已修改".equals(toastText()), 5000));
        // The password fragment leaves the back stack after success, so its tag lookup turns null.
        assertTrue(YSAppTestSupport.idleUntil(() -> fragment(a, YSMeSignPhoneModifyPwdFragment.class) == null, 3000));
    }

    /** After a change of number, the code goes to the new number, which the server keeps. */
    @Test
    public void resetForgottenPasswordWithTheCodeSentToTheBoundPhone() {
        MainActivity a = openBoundPhone("users-reset", "13800000093");
        menu(a, R.id.id_morelayout_user_data_01);
        Activity register = nextPage(a);
        ((EditText) register.findViewById(PHONE)).setText("13900000093");
        register.findViewById(NEXT).performClick();
        Activity changed = nextPage(register);
        ((EditText) changed.findViewById(CODE)).setText(SMSSDK.getIssuedCode("86", "13900000093"));
        changed.findViewById(SUBMIT).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> "已绑定：+86 13900000093".equals(text(a, R.id.tv_sign_info)), 5000));
        // The local me must already hold the new number, since the reset flow that follows sends
        // its code to it.
        assertEquals("13900000093", new YSMeEntity().getLocalMe(null).phone);
        menu(a, R.id.id_morelayout_user_data_03);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        // The identify page opens from the main activity here, not from a register page, because
        // the reset flow starts from the menu.
        Activity identify = nextPage(a);
        ((EditText) identify.findViewById(CODE)).setText(SMSSDK.getIssuedCode("86", "13900000093"));
        identify.findViewById(SUBMIT).performClick();
        Activity reset = nextPage(a);
        ((EditText) reset.findViewById(PWD)).setText("fresh-pw");
        ((EditText) reset.findViewById(PWD_AGAIN)).setText("fresh-pw");
        reset.findViewById(RESET).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> a.getString(R.string.toast_reset_pwd_success).equals(toastText()), 5000));
        // Both reset activities close once the server accepts the new password.
        assertTrue(reset.isFinishing() && identify.isFinishing());
        // The server copy of me is checked too, to show the reset left the bound number alone.
        assertEquals("13900000093", YSMeTestSupport.me().optString("phone"));
    }

    @Test
    public void bindAndUnbindWeibo() {
        MainActivity a = YSMeSteps.openMine("users-weibo", R.id.gbtn_mine_01);
        click(a, R.id.user_profile_sign_info);
        click(a, R.id.ll_bind_sina);
        assertEquals("暂未绑定微博", text(a, R.id.tv_sign_info));
        // a Weibo account no other user has (the server refuses one bound elsewhere)
        System.setProperty("sharesdk.SinaWeibo.userId", "users-weibo");
        try {
            click(a, R.id.tv_bind_operation);
            assertTrue(YSAppTestSupport.idleUntil(() -> "解绑微博".equals(text(a, R.id.tv_bind_operation)), 5000));
        } finally {
            // Cleared even on failure, so later sign-ins fall back to the platform's default id.
            System.clearProperty("sharesdk.SinaWeibo.userId");
        }
        // No userName property is set, so the sign-in falls back to the platform name plus "
        // user", which becomes both the label and the stored nickname.
        assertEquals("SinaWeibo user", text(a, R.id.tv_sign_info));
        assertEquals("SinaWeibo user", new YSMeEntity().getLocalMe(null).sina.nickname);
        click(a, R.id.tv_bind_operation);
        assertTrue(YSAppTestSupport.idleUntil(() -> "绑定微博".equals(text(a, R.id.tv_bind_operation)), 5000));
        // Unbinding empties the Weibo oid in the local me.
        assertTrue(android.text.TextUtils.isEmpty(new YSMeEntity().getLocalMe(null).sina.oid));
        click(a, R.id.nav_layout_left);
        YSAppTestSupport.idle(600);
        // After going back, the bind row on the previous page shows the unbound text once the 600
        // idle lets it refresh.
        assertEquals(a.getString(R.string.me_sign_unbind), text(a, R.id.tv_bind_sina));
    }

    /** A phone and password bound through the app's own call, then the phone page opened. */
    static MainActivity openBoundPhone(String oid, String phone) {
        MainActivity a = YSMeSteps.openMine(oid, R.id.gbtn_mine_01);
        // the profile loads of the page save the whole local me: they land before the bind
        assertTrue(YSAppTestSupport.idleUntilAnswered(10000));
        // A one-element array lets the anonymous handler pass its result out to the waiting
        // lambda.
        final boolean[] done = new boolean[1];
        final YSMeEntity me = new YSMeEntity();
        me.loadBindPhoneAndSetPassword("86", phone, "old-pw", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply with no "success" field reads as false, so the wait below times out and
                // the assertion fails.
                done[0] = response.optBoolean("success");
            }
        });
        assertTrue(YSAppTestSupport.idleUntil(() -> done[0], 5000));
        // The phone page shows the number from the local me, so the area code and phone are
        // written there too, giving labels like "+86 13800000091".
        me.updateLocalMeDetail("areaCode", "86");
        me.updateLocalMeDetail("phone", phone);
        click(a, R.id.user_profile_sign_info);
        click(a, R.id.ll_bind_phone);
        // Fragments are tagged with their class name, which fragment looks up.
        assertNotNull(fragment(a, YSMeSignPhoneFragment.class));
        return a;
    }

    /** Opens the phone page's menu and picks an entry (run 200 ms after the menu closes). */
    static void menu(MainActivity a, int id) {
        click(a, R.id.nav_layout_right);
        MoreDialog.getInstance(null).findViewById(id).performClick();
        // The 500 idle outlasts the 200 ms delay before the chosen entry runs.
        YSAppTestSupport.idle(500);
    }

    /**
     * Returns the fragment tagged with the class's full name, or null once it is gone from the
     * manager.
     */
    static Object fragment(MainActivity a, Class<?> c) {
        return a.getSupportFragmentManager().findFragmentByTag(c.getName());
    }
}
