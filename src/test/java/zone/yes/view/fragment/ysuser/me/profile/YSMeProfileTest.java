/*
 * Drives my profile screens under Robolectric and checks each change in the server's copy of the
 * account, me(), polling with idleUntil. openProfile signs in a new account named by its oid and
 * opens 我的 and then the profile; text edits go through the EditDialog that ShadowDialog returns as
 * the latest, and menus through clickDialog. Binding a phone leaves MainActivity: each SMS page is
 * built by hand in a FakeActivityHost from the intent the page before it recorded, and its fields
 * are found by walking the view tree.
 */
package zone.yes.view.fragment.ysuser.me.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static zone.yes.YSAppTestSupport.clickTab;
import static zone.yes.YSAppTestSupport.idle;
import static zone.yes.YSAppTestSupport.idleUntil;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.answerCrop;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.click;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.clickDialog;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.clickText;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.me;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.shows;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.signInAs;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.toastText;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.top;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.waitTop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;
import com.mob.tools.FakeActivityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.fragment.ysuser.me.profile.personal.YSMePersonalFragment;
import zone.yes.view.fragment.ysuser.me.profile.personal.YSMeSnsInfoFragment;
import zone.yes.view.fragment.ysuser.me.profile.personal.sign.YSMeSignInfoFragment;

/** My profile: avatar, nickname and signature, personal data, SNS accounts, binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class YSMeProfileTest {

    /** A picked and cropped photo becomes my avatar on the server. */
    @Test
    public void avatarIsPickedCroppedAndUploaded() {
        MainActivity a = openProfile("me-avatar");
        YSMeTestSupport.devicePhoto("face.png", 0xFFAA3366);
        click(a, R.id.user_profile_avatar);
        // The avatar menu's second entry opens the local photo picker.
        clickDialog(a, R.id.id_morelayout_user_data_02);
        assertTrue(waitTop(a, YSPhotoLocalSingleFragment.class));
        YSMeTestSupport.pickFirstPhoto(a);
        answerCrop(a);
        // A non-empty avatar on the server means the cropped upload went through.
        assertTrue(idleUntil(() -> !me().optString("avatar").isEmpty(), 10000));
        // After the upload the profile screen is back on top.
        assertTrue(waitTop(a, YSMeProfileFragment.class));
    }

    /** The nickname is set through its dialog and the signature from the nav bar. */
    @Test
    public void nicknameAndSignatureAreSaved() {
        MainActivity a = openProfile("me-nick");
        click(a, R.id.user_profile_nickname);
        // The nickname dialog is the newest dialog shown.
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.setEditText("小麦");
        dialog.findViewById(R.id.edit_dialog_btn_right).performClick();
        assertTrue(idleUntil(() -> shows(top(a).getView(), "小麦"), 10000));
        assertEquals("小麦", me().optString("nickname"));

        EditText signature = (EditText) top(a).getView().findViewById(R.id.user_profile_signature);
        // The signature is saved by the right nav button; the test makes sure it holds focus
        // before typing.
        assertTrue("signature takes focus", signature.requestFocus());
        signature.setText("今天也拍照");
        click(a, R.id.nav_layout_right);
        assertTrue(idleUntil(() -> "今天也拍照".equals(me().optString("signature")), 10000));
    }

    /** The nickname takes 2 to 10 characters: a shorter or longer one is refused with the gap and not sent. */
    @Test
    public void nicknameOutsideTwoToTenCharactersIsRefused() {
        MainActivity a = openProfile("me-rule");
        // 小 is one character, one short of 2; the twelve-character name is two over 10, so the
        // toasts ask for 1 more and for 2 fewer.
        String[][] cases = {{"小", "昵称太短了，还需再写1个字"}, {"一二三四五六七八九十一二", "昵称太长了，还需删掉2个字"}};
        for (String[] c : cases) {
            click(a, R.id.user_profile_nickname);
            EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
            dialog.setEditText(c[0]);
            dialog.findViewById(R.id.edit_dialog_btn_right).performClick();
            // The toast is read after a short idle, without polling.
            idle(300);
            assertEquals(c[1], toastText());
        }
        idle(500);
        // The nickname is still the oid given at sign-in, so neither refused name was sent.
        assertEquals("me-rule", me().optString("nickname"));
    }

    /** The gender menu and the intro are saved to the server. */
    @Test
    public void personalDataIsSaved() {
        MainActivity a = openProfile("me-personal");
        click(a, R.id.user_profile_personal);
        assertTrue(waitTop(a, YSMePersonalFragment.class));
        click(a, R.id.user_mine_gender);
        // The gender menu's second entry, stored as gender 2.
        clickDialog(a, R.id.id_morelayout_user_data_02);
        assertTrue(idleUntil(() -> me().optInt("gender") == 2, 10000));

        // The intro is saved by the right nav button, like the signature.
        EditText intro = (EditText) top(a).getView().findViewById(R.id.user_mine_intro);
        intro.requestFocus();
        intro.setText("喜欢走路");
        click(a, R.id.nav_layout_right);
        assertTrue(idleUntil(() -> "喜欢走路".equals(me().optString("intro")), 10000));
    }

    /** A birthday is sent only when it is a real past date: 2011-09-31 is refused on the device, 1990-05-20 is saved. */
    @Test
    public void birthdayMustBeARealDate() {
        MainActivity a = openProfile("me-birth");
        click(a, R.id.user_profile_personal);
        assertTrue(waitTop(a, YSMePersonalFragment.class));
        // 2011-09-31 is no real date, since September has 30 days; 1990-05-20 is valid.
        for (String birth : new String[]{"2011-09-31", "1990-05-20"}) {
            click(a, R.id.user_mine_birth);
            EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
            dialog.setEditText(birth);
            dialog.findViewById(R.id.edit_dialog_btn_right).performClick();
            idle(300);
            // Only the refused date is checked inside the loop: its toast shows, and birth on the
            // server stays empty.
            if (birth.startsWith("2011")) {
                assertEquals("生日格式不正确", toastText());
                assertEquals("", me().optString("birth"));
            }
        }
        assertTrue(idleUntil(() -> shows(top(a).getView(), "1990-05-20"), 10000));
        // startsWith allows the server to add more after the date.
        assertTrue(me().optString("birth").startsWith("1990-05-20"));
    }

    /** A saved personal site can be cleared again: the empty site is sent and the row shows 未填写. */
    @Test
    public void personalSiteCanBeCleared() {
        MainActivity a = openProfile("me-site");
        click(a, R.id.user_profile_personal);
        assertTrue(waitTop(a, YSMePersonalFragment.class));
        // The row view is found once and reused in both passes.
        View row = top(a).getView().findViewById(R.id.user_mine_site);
        // A site is saved first, and then the empty string clears it.
        for (String site : new String[]{"http://maimai.example", ""}) {
            click(a, R.id.user_mine_site);
            EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
            dialog.setEditText(site);
            dialog.findViewById(R.id.edit_dialog_btn_right).performClick();
            assertTrue(idleUntil(() -> site.equals(me().optString("site")), 10000));
            // An empty site shows as 未填写 on the row.
            assertTrue(idleUntil(() -> shows(row, site.isEmpty() ? "未填写" : site), 5000));
        }
    }

    /** An SNS account typed in its dialog is saved and shown on its row. */
    @Test
    public void snsAccountIsSaved() {
        MainActivity a = openProfile("me-sns");
        click(a, R.id.user_profile_sns_info);
        assertTrue(waitTop(a, YSMeSnsInfoFragment.class));
        click(a, R.id.me_sns_douban);
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.setEditText("maimai");
        dialog.findViewById(R.id.edit_dialog_btn_right).performClick();
        // The server keeps SNS accounts in a nested sns object, keyed by network.
        assertTrue(idleUntil(() -> "maimai".equals(me().optJSONObject("sns").optString("douban")), 10000));
        View row = top(a).getView().findViewById(R.id.me_sns_douban);
        assertTrue(idleUntil(() -> shows(row, "maimai"), 5000));
    }

    /** An unbound phone is bound through the SMS pages (number, code, password). */
    @Test
    public void phoneIsBoundWithAPassword() {
        MainActivity a = openProfile("me-phone");
        click(a, R.id.user_profile_sign_info);
        assertTrue(waitTop(a, YSMeSignInfoFragment.class));
        click(a, R.id.ll_bind_phone);
        Activity number = nextPage(a);
        List<EditText> fields = fields(number.getWindow().getDecorView());
        // The number page's first two fields, in tree order, take the country code and the number.
        fields.get(0).setText("86");
        fields.get(1).setText("13800001234");
        clickButton(number, "下一步");
        Activity code = nextPage(number);
        // The code is read back from SMSSDK for this country and number.
        fields(code.getWindow().getDecorView()).get(0).setText(SMSSDK.getIssuedCode("86", "13800001234"));
        clickButton(code, "提交");
        // The code page checks the code before it opens the password page; peek waits for that
        // page's intent without taking it from nextPage.
        assertTrue(idleUntil(() -> shadowOf(code).peekNextStartedActivity() != null, 10000));
        Activity password = nextPage(code);
        ((EditText) password.findViewById(1881145364)).setText("secret1");
        ((EditText) password.findViewById(1881145365)).setText("secret1");
        password.findViewById(1881145366).performClick();
        assertTrue(idleUntil(() -> "13800001234".equals(me().optString("phone")), 10000));
        // Binding finishes the password page, and the sign-info screen shows the number masked
        // down to its last four digits.
        assertTrue(idleUntil(() -> password.isFinishing() && shows(top(a).getView(), "******1234"), 5000));
    }

    /** Starts the page the activity opened last (a MobTools page in its host). */
    private static Activity nextPage(Activity from) {
        // getNextStartedActivity takes the intent off the shadow, so each page is started only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The intent is built in FakeActivityHost, since that activity hosts the SMS pages.
        Activity page = Robolectric.buildActivity(FakeActivityHost.class, intent).setup().get();
        idle(300);
        return page;
    }

    /**
     * Depth-first in tree order; an EditText is not searched inside.
     */
    private static List<EditText> fields(View v) {
        List<EditText> out = new ArrayList<>();
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(fields(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static void clickButton(Activity page, String text) {
        // Clicks the first view that shows this text; the idle lets the next page start.
        YSAppTestSupport.findViewByText(page.getWindow().getDecorView(), text).performClick();
        idle(300);
    }

    /** Signs in as a new account and opens 我的 > profile. */
    private static MainActivity openProfile(String oid) {
        // The oid serves as both the account and the nickname, which the nickname test checks
        // against.
        MainActivity a = signInAs(oid, oid);
        clickTab(a, R.id.radio_me);
        clickText(a, "我的");
        idle(500);
        // The profile entry on the 我的 page.
        click(a, R.id.gbtn_mine_01);
        assertTrue(waitTop(a, YSMeProfileFragment.class));
        return a;
    }
}
