/*
 * Drives MainActivity under Robolectric from first start through sign-in, the tabs, settings and
 * log-out, using YSAppTestSupport to start the activity, click tabs and idle the loopers until a
 * condition holds. Sign-in writes me/detail.yes under the files directory, and later starts and
 * log-out are checked against that file. A third test recreates the activity and checks that the
 * shared dialog instances move to the new one.
 */
package zone.yes.view.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.PopupDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.view.fragment.yslogin.YSLoginFragment;
import zone.yes.view.fragment.ysuser.YSTabMeFragment;

/** First start, QQ and Weibo sign-in, second start on the last tab, log out, a start made again. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void qqSignInShowsTheFeedAndSecondStartOpensTheLastTab() {
        MainActivity first = YSAppTestSupport.startFirst();
        // The first start, before any sign-in, shows the login screen with its QQ button.
        assertNotNull(YSAppTestSupport.findViewByText(first.getWindow().getDecorView(), "QQ登录"));

        first.findViewById(R.id.login_show_bt_qq).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.mainFragment(first) != null, 10000));
        // A successful sign-in caches the account's details in this file; log-out in the other
        // test removes it.
        assertTrue(new File(first.getFilesDir(), "me/detail.yes").exists());
        for (String tab : new String[]{"首页", "发现", "拍照", "消息", "我的"}) {
            assertNotNull(tab, YSAppTestSupport.findViewByText(first.getWindow().getDecorView(), tab));
        }
        ListView feed = (ListView) first.findViewById(R.id.id_scrolllayout_innerscrollview);
        // The feed fills asynchronously from the server, so this waits up to ten seconds for a
        // first row.
        assertTrue(YSAppTestSupport.idleUntil(() -> feed.getAdapter().getCount() > 0, 10000));

        // The chosen tab is remembered, so a new start opens the me tab rather than the first tab.
        YSAppTestSupport.clickTab(first, R.id.radio_me);
        MainActivity second = YSAppTestSupport.start();
        assertTrue(YSAppTestSupport.mainFragment(second).getChildFragmentManager()
                .findFragmentByTag(YSTabMeFragment.TAG).isVisible());
    }

    @Test
    public void weiboSignInStoresTheWeiboAccountThenLogOutShowsTheLogin() {
        MainActivity activity = YSAppTestSupport.startFirst();
        activity.findViewById(R.id.login_show_bt_weibo).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.mainFragment(activity) != null, 10000));
        // The cached details carry the account name the Weibo sign-in produced.
        assertTrue(FileUtil.getMeDataFromCacheFile(activity, "detail.yes", "").toString().contains("SinaWeibo user"));

        YSAppTestSupport.clickTab(activity, R.id.radio_me);
        // clickText skips RadioButtons, so this reaches the view labelled 我的 inside the me tab,
        // not the tab itself.
        clickText(activity, "我的");
        clickText(activity, "设置");
        clickText(activity, "退出登录");
        // Confirms log-out on the popup that the 退出登录 click opened.
        PopupDialog.getInstance(null).findViewById(R.id.popup_btn_sure).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof YSLoginFragment, 5000));
        assertFalse(new File(activity.getFilesDir(), "me/detail.yes").exists());
    }

    /** A main screen made again after the old one was destroyed (a configuration change) takes the shared dialogs. */
    @Test
    public void mainScreenMadeAgainTakesTheSharedDialogs() {
        YSAppTestSupport.startServer();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.recreate();
        // After recreate, each shared dialog must hold the new activity; one bound to the
        // destroyed activity could not show.
        assertSame(main.get(), ToastDialog.getInstance(null).getOwnContext());
        assertSame(main.get(), LoadDialog.getInstance(null).getOwnContext());
        assertSame(main.get(), ButtonDialog.getInstance(null).getOwnContext());
    }

    /**
     * Clicks the first shown, non-radio TextView whose text matches exactly, then idles 600 ms so
     * the next screen can appear; an AssertionError names the text if none is found.
     */
    private static void clickText(MainActivity activity, String text) {
        for (TextView v : YSAppTestSupport.texts(activity.getWindow().getDecorView())) {
            if (text.contentEquals(v.getText()) && v.isShown() && !(v instanceof RadioButton)) {
                v.performClick();
                YSAppTestSupport.idle(600);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
