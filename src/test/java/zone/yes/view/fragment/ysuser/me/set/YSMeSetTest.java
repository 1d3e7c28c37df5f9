/*
 * Walks the settings screen opened from the third Me button: notification switches, guide page,
 * feedback with and without a screenshot, sharing and cache clearing. Every test starts from
 * openSettings, then checks effects outside the UI as well, namely the local me, shared
 * preferences, the IM's SQLite store, the WebView's last URL and files on disk. Server-backed
 * changes are polled with idleUntil, while purely local ones are read at once.
 */
package zone.yes.view.fragment.ysuser.me.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zone.yes.view.fragment.ysuser.YSMeSteps.click;
import static zone.yes.view.fragment.ysuser.YSMeSteps.shown;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.toastText;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nostra13.universalimageloader.utils.StorageUtils;

import io.rong.imlib.RongIMClient;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysuser.YSMeSteps;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.widget.dialog.MoreDialog;

/** The settings screen reached from Me › 我的 › 设置. */
@RunWith(RobolectricTestRunner.class)
public class YSMeSetTest {

    @Test
    public void notificationSwitchesReachTheServerAndThePreferences() {
        MainActivity a = openSettings();
        click(a, R.id.ll_set_notify);
        // The comment notification starts on, so one click must turn it off.
        assertTrue(new YSMeEntity().getLocalMe(null).notifyComment);
        click(a, R.id.sbtn_chat_set_push_comment);
        assertTrue(YSAppTestSupport.idleUntil(() -> !new YSMeEntity().getLocalMe(null).notifyComment, 5000));
        click(a, R.id.sbtn_chat_set_push_sound);
        // The sound switch is stored only in preferences; the default of true means a false read
        // proves a stored false.
        assertFalse(PreferenceUtil.getValue(a, "notification_set", "notification_sound", true));

        // 私信: the IM (connected with the main screen, the chat tab never opened) keeps quiet all day, then not
        click(a, R.id.sbtn_chat_set_push_im);
        assertTrue(YSAppTestSupport.idleUntil(() -> !new YSMeEntity().getLocalMe(null).notifyIM, 5000));
        // Turning IM notifications off stores quiet hours from midnight for 1439 minutes, which is
        // 24 × 60 = 1440 minus one, the whole day but its last minute.
        assertEquals("00:00:00/1439", quietHours(a));
        click(a, R.id.sbtn_chat_set_push_im);
        assertTrue(YSAppTestSupport.idleUntil(() -> new YSMeEntity().getLocalMe(null).notifyIM, 5000));
        // Turning them back on deletes the row, so quietHours reports "".
        assertEquals("", quietHours(a));
    }

    /** The quiet hours in the IM store of the signed-in user, as "start/minutes"; "" when none. */
    private static String quietHours(MainActivity a) {
        // The IM keeps one store per signed-in user, found under the current user id.
        File store = new File(a.getFilesDir(), "RONG_CLOUD_APP_KEY/" + RongIMClient.getInstance().getCurrentUserId() + "/storage");
        // try-with-resources closes both the cursor and the database even when the query throws.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT start_time, span_minutes FROM RCT_QUIET_HOURS", null)) {
            // Only the first row is read; no row means no quiet hours.
            return c.moveToNext() ? c.getString(0) + "/" + c.getInt(1) : "";
        }
    }

    @Test
    public void guideAndAgreementOpenTheirPages() {
        MainActivity a = openSettings();
        click(a, R.id.ll_set_guide);
        click(a, R.id.ll_guide_yes);
        // lastUrl idles first so the WebView has loaded before its URL is read.
        assertEquals("http://static.app.example/community/beautyphotoism.1.1.html", lastUrl(a));
        assertNotNull(YSAppTestSupport.findViewByText(a.getWindow().getDecorView(), a.getString(R.string.user_set_guide_yes)));
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        MainActivity a = openSettings();
        click(a, R.id.ll_set_feedback);
        ((EditText) shown(a, R.id.ed_set_feedback)).setText("相册加载有点慢");
        click(a, R.id.nav_layout_right);
        // Only the start of the toast is checked.
        assertTrue(YSAppTestSupport.idleUntil(() -> toastText().startsWith("已提交"), 5000));
        assertTrue(YSAppTestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(YSMeSetFeedbackFragment.class.getName()) == null, 3000));
    }

    @Test
    public void feedbackWithAScreenshotUploadsIt() throws Exception {
        MainActivity a = openSettings();
        // The fake photo library must be installed before the screenshot is added and before the
        // picker reads it.
        YSLocalPhotos.install();
        YSLocalPhotos.add("DCIM/Screenshots", "shot.png", 0x3366AA);
        click(a, R.id.ll_set_feedback);
        ((EditText) shown(a, R.id.ed_set_feedback)).setText("截图里的按钮点不动");
        click(a, R.id.ll_set_chose_photo);
        // The picker loads thumbnails in the background, so the first one is awaited for up to
        // 8000.
        assertTrue(YSAppTestSupport.idleUntil(() -> shown(a, R.id.item_photo_local_single_img) != null, 8000));
        click(a, R.id.item_photo_local_single_img);
        // After a photo is chosen, the picker label switches to the text for changing it.
        assertEquals(a.getString(R.string.user_set_ticket_switch), ((android.widget.TextView) shown(a, R.id.tv_set_chose_photo)).getText().toString());
        click(a, R.id.nav_layout_right);
        // The upload makes this wait longer than for plain feedback; the toast is then already
        // shown and is read directly.
        assertTrue(YSAppTestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(YSMeSetFeedbackFragment.class.getName()) == null, 10000));
        assertTrue(toastText().startsWith("已提交"));
    }

    @Test
    public void shareToWeiboReportsSuccess() {
        MainActivity a = openSettings();
        click(a, R.id.ll_set_share);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_01).performClick();
        // The share reports completion through a post to the main looper, so the toast is awaited
        // instead of read at once.
        assertTrue(YSAppTestSupport.idleUntil(() -> a.getString(R.string.share_success).equals(toastText()), 5000));
    }

    @Test
    public void clearCacheDeletesTheImageCache() throws Exception {
        MainActivity a = openSettings();
        File cache = StorageUtils.getOwnCacheDirectory(a, FileUtil.IMAGE_CACHE_PATH);
        // A file is planted in the image cache first, so its deletion proves the clear reached
        // that directory.
        assertTrue(new File(cache, "img").createNewFile());
        click(a, R.id.ll_set_cache);
        click(a, R.id.ll_set_cache_clear);
        assertTrue(YSAppTestSupport.idleUntil(() -> "清理完毕".equals(toastText()), 5000));
        assertFalse(new File(cache, "img").exists());
    }

    static MainActivity openSettings() {
        MainActivity a = YSMeSteps.openMine("users-settings", R.id.gbtn_mine_03);
        // The settings fragment is tagged with its class name; finding it confirms the button
        // opened settings.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(YSMeSetFragment.class.getName()));
        return a;
    }

    static String lastUrl(MainActivity a) {
        YSAppTestSupport.idle(500);
        return shadowOf((WebView) shown(a, R.id.explore_recommend_webView)).getLastLoadedUrl();
    }
}
