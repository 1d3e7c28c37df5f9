/*
 * Drives a signed-in session from the explore tab's Focus screen into GroupActivity and through
 * both group-creation flows under Robolectric. signIn sets a per-test QQ user id property, seeds
 * one local photo and finds the explore tab's view. openGroupActivity captures the intent fired by
 * the Focus nav "+" and builds the activity by hand. fillForms then walks the title, class and
 * submit screens, re-reading the activity's current content fragment after every click. Each test
 * ends by reading the ButtonDialog raised by the submission and checking which activities are
 * finishing.
 */
package zone.yes.view.activity.ysexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.YSTabExploreFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.YSSubmitYGroupFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.group.YSCreateYGroupPrivateGroupFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.group.YSCreateYGroupPublicGroupFragment;

/** Creating a group from the Focus page's "+", in GroupActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    /**
     * Set by signIn; its started-activity queue yields the GroupActivity intent, and it must stay
     * alive after the private group is created.
     */
    private MainActivity mMain;
    /**
     * Built from the captured intent in openGroupActivity; top() reads its content container.
     */
    private GroupActivity mGroup;
    /**
     * Root view of the explore tab fragment, found by TAG in the main fragment's child manager;
     * kept so the last test can look for the new group there after GroupActivity finishes.
     */
    private View mExplore;

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so clearing here keeps one test's sign-in user
        // from reaching the next test.
        System.clearProperty("sharesdk.QQ.userId");
    }

    /** Signs in as a user of its own, with one photo on the device, and opens the explore tab. */
    private void signIn(String user) throws Exception {
        // Set before YSAppTestSupport.signIn so that the sign-in runs as this user.
        System.setProperty("sharesdk.QQ.userId", user);
        // The photo gives the submit form's upload picker at least one thumbnail to click in
        // fillForms.
        YSLocalPhotos.install();
        YSLocalPhotos.add("DCIM/Camera", "cover.png", 0x3366CC);
        mMain = YSAppTestSupport.signIn();
        YSAppTestSupport.clickTab(mMain, R.id.radio_explore);
        mExplore = YSAppTestSupport.mainFragment(mMain).getChildFragmentManager()
                .findFragmentByTag(YSTabExploreFragment.TAG).getView();
    }

    /** Focus's nav "+" starts GroupActivity. */
    private void openGroupActivity() {
        // Focus's first refresh and its header's scroll back are over before the new activity
        // (whose setup runs the looper at one instant) starts.
        YSAppTestSupport.idle(3000);
        mExplore.findViewById(R.id.nav_layout_left).performClick();
        // Robolectric only records the start request, so the intent is popped here and the
        // activity is built from it below.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its first fragment is
        // attached before top() is used.
        mGroup = Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
        YSAppTestSupport.idle(300);
    }

    private Fragment top() {
        // The fragment in the content container changes as the flow pushes and pops screens, so
        // callers query it again after each click instead of holding it.
        return mGroup.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private void click(int id) {
        top().getView().findViewById(id).performClick();
        // The 500 ms idle lets the fragment transaction or posted work triggered by the click
        // finish before the next lookup.
        YSAppTestSupport.idle(500);
    }

    private ButtonDialog dialog() {
        ButtonDialog dialog = ButtonDialog.getInstance(null);
        // The dialog shows only after the server answers, so it is polled for up to 20 s rather
        // than read at once.
        assertTrue(YSAppTestSupport.idleUntil(dialog::isShowing, 20000));
        return dialog;
    }

    private static String text(ButtonDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Fills the open form (title, the class at the given row), goes on and fills the submit form. */
    private void fillForms(String title, int classRow) {
        ((EditText) top().getView().findViewById(R.id.explre_focus_create_ygroup_title)).setText(title);
        click(R.id.explore_focus_create_class_chose_layout);
        ListView classes = (ListView) top().getView().findViewById(R.id.explore_class_listview);
        // performItemClick needs a row view; the adapter builds one for classRow, which also
        // serves as position and id.
        classes.performItemClick(classes.getAdapter().getView(classRow, null, classes), classRow, classRow);
        click(R.id.nav_layout_right);
        // Two nav-right clicks are needed to leave the class list and reach the submit form, which
        // the assertion below confirms.
        click(R.id.nav_layout_right);
        assertTrue(top() instanceof YSSubmitYGroupFragment);

        ((EditText) top().getView().findViewById(R.id.explore_ygroup_submit_create_intro)).setText("每周末一起出门拍照的人");
        click(R.id.explore_ygroup_submit_upload_photo);
        View picker = top().getView();
        // Thumbnails load asynchronously, so the picker is polled until its first grid item
        // exists.
        assertTrue(YSAppTestSupport.idleUntil(() -> picker.findViewById(R.id.item_photo_local_single_img) != null, 20000));
        picker.findViewById(R.id.item_photo_local_single_img).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top() instanceof YSSubmitYGroupFragment, 20000));
        // the activity takes the screen below as its content 250 ms after the pop
        YSAppTestSupport.idle(500);
        // Nav right on the submit form sends the group; the tests then wait for the resulting
        // dialog.
        click(R.id.nav_layout_right);
    }

    @Test
    public void publicGroupIsAppliedForAndTheScreensClose() throws Exception {
        // A user id different from the other test, so each test signs in as its own user.
        signIn("explore-apply");
        openGroupActivity();
        click(R.id.explore_focus_ygroup_public_group);
        assertTrue(top() instanceof YSCreateYGroupPublicGroupFragment);
        fillForms("城市夜景", 3);

        ButtonDialog dialog = dialog();
        assertEquals("已提交，我们会尽快处理", text(dialog, R.id.button_txt_content));
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        // Pressing the dialog's right button is what closes GroupActivity after a public
        // application.
        assertTrue(mGroup.isFinishing());
    }

    @Test
    public void privateGroupNeedsABoundPhoneThenJoinsTheFocusList() throws Exception {
        signIn("explore-create");
        openGroupActivity();
        click(R.id.explore_focus_ygroup_private_group);
        // With no phone bound, the first tap on the private option raises a prompt instead of
        // opening the form.
        ButtonDialog dialog = dialog();
        assertEquals("创建之前请先绑定手机号", text(dialog, R.id.button_txt_content));
        assertEquals("去绑定", text(dialog, R.id.dialog_btn_right));
        // The left button dismisses the prompt without starting the binding flow.
        dialog.findViewById(R.id.dialog_btn_left).performClick();

        // A one-element array lets the callback set a flag that the polling lambda can read.
        boolean[] bound = {false};
        // The phone is bound through the entity's server call rather than the UI, so the binding
        // screens are skipped.
        new YSMeEntity().loadBindPhoneAndSetPassword("86", "13800001111", "secret1", new YSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                bound[0] = response.optBoolean("success");
            }
        });
        assertTrue(YSAppTestSupport.idleUntil(() -> bound[0], 20000));

        // Now that a phone is bound, the same tap opens the private-group form.
        click(R.id.explore_focus_ygroup_private_group);
        assertTrue(YSAppTestSupport.idleUntil(() -> top() instanceof YSCreateYGroupPrivateGroupFragment, 20000));
        fillForms("夜骑小分队", 13);
        dialog = dialog();
        assertEquals("创建成功", text(dialog, R.id.button_txt_content));
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        YSAppTestSupport.idle(300);
        assertTrue(mGroup.isFinishing());
        // Only the group activity closes; the main activity stays up so its explore tab can be
        // checked.
        assertFalse(mMain.isFinishing());
        // The new group's title must show up in the Focus list on the explore tab.
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(mExplore, "夜骑小分队") != null, 20000));
    }
}
