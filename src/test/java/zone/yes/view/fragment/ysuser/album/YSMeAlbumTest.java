/*
 * Exercises my albums under Robolectric, starting from the me tab. Each test seeds accounts,
 * albums and photos through call against the server, signs in, drives the screens by ids and
 * texts, and then checks the server's JSON, not only the views. openAlbum opens an album from the
 * me tab and returns its server id; manage and addToAlbum walk the detail screen's dialogs;
 * openCreate and setTitle drive the create screen, which editing also uses. Device photos and
 * crops are answered with the helper's devicePhoto, pickFirstPhoto and answerCrop, or by hand
 * through the activity's shadow.
 */
package zone.yes.view.fragment.ysuser.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zone.yes.YSAppTestSupport.clickTab;
import static zone.yes.YSAppTestSupport.idle;
import static zone.yes.YSAppTestSupport.idleUntil;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.album;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.call;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.click;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.clickDialog;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.clickText;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.listed;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.screen;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.shows;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.signInAs;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.signUp;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.toastText;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.top;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.waitTop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import zone.yes.R;
import zone.yes.YSLocalPhotos;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.stub.server.YSStubServer;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.fragment.MainFragment;
import zone.yes.view.fragment.yscamera.notes.YSAddNoteFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumCreateFragment;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumDetailFragment;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumMoveFragment;

/** My albums: open one and change its style, create and edit, fill, sort and delete, add a note or photo. */
@RunWith(RobolectricTestRunner.class)
public class YSMeAlbumTest {

    /** An album of the album tab opens with its photos; its timeline style is kept on the server. */
    @Test
    public void albumOpensWithItsPhotosAndKeepsItsStyle() throws Exception {
        // The album and its two photos are seeded before sign-in, so the me tab lists the album
        // when it first shows.
        album(signUp("me-open"), "西湖一周", "西湖的早晨", "山顶");
        MainActivity a = signInAs("me-open", "打开");
        // The returned id is used to read the album back from the server.
        int id = openAlbum(a, "西湖一周");
        View root = a.getWindow().getDecorView();
        // screen(root) is the failure message, so a timeout reports what was on screen.
        assertTrue(screen(root), idleUntil(() -> listed(root, "西湖的早晨"), 10000));
        click(a, R.id.nav_layout_right);
        // The settings dialog's second entry, which the server must then store as style 2.
        clickDialog(a, R.id.id_morelayout_user_data_02);
        assertTrue(idleUntil(() -> call("GET", "/album/" + id, null).optJSONObject("album").optInt("style") == 2, 10000));
    }

    /** The add cell creates an album with a picked cover and its crop; the manager's edit renames it. */
    @Test
    public void albumIsCreatedAndRenamed() throws Exception {
        // This account starts with no albums, so the one created is at index 0 of /i/album.
        MainActivity a = signInAs("me-album", "相册");
        clickTab(a, R.id.radio_me);
        View root = a.getWindow().getDecorView();
        // The add cell shows as +; waiting for it also lets the album grid load.
        assertTrue(idleUntil(() -> shows(root, "+"), 10000));
        clickText(a, "+");
        assertTrue(waitTop(a, YSMeAlbumCreateFragment.class));
        // A device photo is put in place before the picker opens, so the picker has a first photo
        // to pick.
        YSMeTestSupport.devicePhoto("cover.png", 0xFF6699CC);
        click(a, R.id.user_album_img_layout);
        assertTrue(waitTop(a, YSPhotoLocalSingleFragment.class));
        YSMeTestSupport.pickFirstPhoto(a);
        // answerCrop answers the crop that the pick starts, after which the create screen is back
        // on top.
        YSMeTestSupport.answerCrop(a);
        assertTrue(waitTop(a, YSMeAlbumCreateFragment.class));
        ((EditText) top(a).getView().findViewById(R.id.user_album_edit_title)).setText("周末");
        click(a, R.id.nav_layout_right);
        // Saving returns to MainFragment, whose me tab must list the new album.
        assertTrue(idleUntil(() -> top(a) instanceof MainFragment && listed(root, "周末"), 10000));
        JSONObject album = call("GET", "/i/album", null).getJSONArray("albums").getJSONObject(0);
        assertEquals("周末", album.getString("title"));
        // the picked photo is the cover, its 5:1 crop the banner
        assertTrue(album.getString("cover").length() > 0 && album.getString("banner").length() > 0);
        // Equal paths would mean no separate crop was uploaded for the banner.
        assertTrue(!album.getString("cover").equals(album.getString("banner")));

        openAlbum(a, "周末");
        // Same path as manage(a, R.id.id_morelayout_user_data_01): nav right, settings, then the
        // manager's edit entry.
        click(a, R.id.nav_layout_right);
        clickDialog(a, R.id.id_morelayout_user_data_03);
        clickDialog(a, R.id.id_morelayout_user_data_01);
        assertTrue(waitTop(a, YSMeAlbumCreateFragment.class));
        ((EditText) top(a).getView().findViewById(R.id.user_album_edit_title)).setText("周末游");
        click(a, R.id.nav_layout_right);
        // Polls the server until the first album's title is the new one.
        assertTrue(idleUntil(() -> "周末游".equals(call("GET", "/i/album", null).optJSONArray("albums").optJSONObject(0).optString("title")), 10000));
        // The edit returns to the album detail, whose header shows the title inside 「」.
        assertTrue(idleUntil(() -> top(a) instanceof YSMeAlbumDetailFragment && shows(root, "「周末游」"), 5000));
    }

    /** An album needs a title: without one nothing is uploaded or created. */
    @Test
    public void albumWithoutTitleIsRefused() throws Exception {
        // Nothing is seeded, so any album on the server afterwards could only come from the
        // refused save.
        MainActivity a = signInAs("me-notitle", "无题");
        clickTab(a, R.id.radio_me);
        View root = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> shows(root, "+"), 10000));
        clickText(a, "+");
        assertTrue(waitTop(a, YSMeAlbumCreateFragment.class));
        click(a, R.id.nav_layout_right);
        // The refusal is a toast, read at once without waiting.
        assertEquals("请填写相册名称", toastText());
        // The idle gives any save that did start time to reach the server before both checks.
        idle(1000);
        assertTrue(top(a) instanceof YSMeAlbumCreateFragment);
        assertEquals(0, call("GET", "/i/album", null).getJSONArray("albums").length());
    }

    /** A crop cancelled after a pick leaves the picked photo as the banner, not the crop's empty file. */
    @Test
    public void cancelledCropLeavesThePickedPhotoAsBanner() throws Exception {
        MainActivity a = signInAs("me-nocrop", "不裁");
        openCreate(a);
        YSMeTestSupport.devicePhoto("cover.png", 0xFF6699CC);
        click(a, R.id.user_album_img_layout);
        assertTrue(waitTop(a, YSPhotoLocalSingleFragment.class));
        YSMeTestSupport.pickFirstPhoto(a);
        // pickFirstPhoto leaves the crop request on the shadow; taking it here stands for
        // answerCrop, so the test can answer it by hand.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // It must be the system crop action, the one the test cancels.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // RESULT_CANCELED with no data is what the crop returns when the user backs out.
        shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
        idle(500);
        // One more right nav tap has to end on the create screen before the title is typed.
        click(a, R.id.nav_layout_right);
        assertTrue(waitTop(a, YSMeAlbumCreateFragment.class));
        setTitle(a, "不裁");
        click(a, R.id.nav_layout_right);
        View root = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> top(a) instanceof MainFragment && listed(root, "不裁"), 10000));
        String banner = call("GET", "/i/album", null).getJSONArray("albums").getJSONObject(0).getString("banner");
        // The banner's path with !info appended is fetched from the server; a width above 0 shows
        // a real image was uploaded. The path itself is the failure message.
        assertTrue(banner, call("GET", banner + "!info", null).getInt("width") > 0);
    }

    /** After a refused create the next try keeps its progress up until the server has answered. */
    @Test
    public void retriedCreateWaitsForTheServer() throws Exception {
        MainActivity a = signInAs("me-again", "再来");
        openCreate(a);
        // Two spaces count as no title, so the first save is refused.
        setTitle(a, "  ");
        click(a, R.id.nav_layout_right);
        assertTrue(idleUntil(() -> "请填写相册名称".equals(toastText()), 10000));
        setTitle(a, "再来");
        // the server holds its answers while the upload is sent
        synchronized (ReflectionHelpers.getStaticField(YSStubServer.class, "mApi")) {
            click(a, R.id.nav_layout_right);
            // The newest dialog after the click is the upload's progress dialog.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // Polls until the dialog has closed or reached 100; while the block holds, the server
            // can't answer, so a dialog that closed here closed without an answer.
            assertTrue(idleUntil(() -> !progress.isShowing() || progress.getCurrentProgress() >= 100, 5000));
            // It must still be showing: a progress of 100 is allowed, closing before the answer is
            // not.
            assertTrue(progress.isShowing());
        }
        View root = a.getWindow().getDecorView();
        // After the block ends the server answers, and the new album must reach the me tab.
        assertTrue(idleUntil(() -> top(a) instanceof MainFragment && listed(root, "再来"), 10000));
    }

    /** An edit the server refuses (a blank title) saves on the next try, the banner kept. */
    @Test
    public void refusedEditIsSavedOnRetry() throws Exception {
        album(signUp("me-retry"), "旧名");
        MainActivity a = signInAs("me-retry", "重试");
        int id = openAlbum(a, "旧名");
        // The manager's first entry opens the edit screen.
        manage(a, R.id.id_morelayout_user_data_01);
        assertTrue(waitTop(a, YSMeAlbumCreateFragment.class));
        // A blank title is sent and refused.
        setTitle(a, "  ");
        click(a, R.id.nav_layout_right);
        assertTrue(idleUntil(() -> "请填写相册名称".equals(toastText()), 10000));
        setTitle(a, "新名");
        click(a, R.id.nav_layout_right);
        assertTrue(idleUntil(() -> "新名".equals(call("GET", "/album/" + id, null).optJSONObject("album").optString("title")), 10000));
        // The banner must still be /seed/album/cover.png after both tries.
        assertEquals("/seed/album/cover.png", call("GET", "/album/" + id, null).getJSONObject("album").getString("banner"));
    }

    /** The manager moves a loose photo in, sorts the album and deletes it. */
    @Test
    public void albumIsFilledSortedAndDeleted() throws Exception {
        String me = signUp("me-sort");
        // The album and a loose photo (aid=0) are seeded directly, and their ids are kept for the
        // checks.
        int album = call(me, "PUT", "/album", "title=整理&intro=&banner=/seed/album/cover.png&cover=/seed/album/cover.png").getJSONObject("album").getInt("_id");
        int item = call(me, "PUT", "/item", "cat=1&title=散片&thumb=/seed/item/2.png&w=640.0&h=480.0&scope=256&aid=0").getJSONObject("item").getInt("_id");
        MainActivity a = signInAs("me-sort", "整理");
        openAlbum(a, "整理");
        manage(a, R.id.id_morelayout_user_data_03);
        assertTrue(waitTop(a, YSMeAlbumMoveFragment.class));
        // The grid's photo cells appear only once the loose photos have loaded; the only one this
        // account has is 散片.
        assertTrue(idleUntil(() -> top(a).getView().findViewById(R.id.gridview_photo_img) != null, 10000));
        top(a).getView().findViewById(R.id.gridview_photo_img).performClick();
        // The right nav button confirms the move of the selected photo.
        click(a, R.id.nav_layout_right);
        // An aid equal to the album id means the photo is now in the album.
        assertTrue(idleUntil(() -> call("GET", "/item/" + item, null).optJSONObject("item").optInt("aid") == album, 10000));
        View root = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> top(a) instanceof YSMeAlbumDetailFragment && listed(root, "散片"), 10000));

        // The sort dialog; its second entry must store order 1 on the server.
        manage(a, R.id.id_morelayout_shift);
        clickDialog(a, R.id.id_morelayout_user_data_02);
        assertTrue(idleUntil(() -> call("GET", "/album/" + album, null).optJSONObject("album").optInt("order") == 1, 10000));

        // Delete asks for confirmation; its right button confirms.
        manage(a, R.id.id_morelayout_delete);
        clickDialog(a, R.id.dialog_btn_right);
        assertTrue(idleUntil(() -> call("GET", "/i/album", null).optJSONArray("albums").length() == 0, 10000));
        // After the delete the app is back on MainFragment and the me tab no longer lists the
        // album.
        assertTrue(idleUntil(() -> top(a) instanceof MainFragment && !listed(root, "整理"), 10000));
    }

    /** The album's add button writes a note into the album, or takes a device photo to the editor for it. */
    @Test
    public void noteOrPhotoIsAddedToTheAlbum() throws Exception {
        int album = call(signUp("me-note"), "PUT", "/album", "title=随笔&intro=&banner=/seed/album/cover.png&cover=/seed/album/cover.png").getJSONObject("album").getInt("_id");
        // The device photo is added before sign-in; its path is compared with the editor's data at
        // the end.
        YSLocalPhotos.install();
        File photo = YSLocalPhotos.add("DCIM/Camera", "a.png", 0x33CC66);
        MainActivity a = signInAs("me-note", "随笔");
        openAlbum(a, "随笔");
        // Entry 03 of the add dialog opens the note editor.
        addToAlbum(a, R.id.id_morelayout_user_data_03);
        assertTrue(waitTop(a, YSAddNoteFragment.class));
        ((EditText) top(a).getView().findViewById(R.id.add_note_content)).setText("一行字");
        click(a, R.id.nav_layout_right);
        // The album must hold exactly one item, the note with this content.
        assertTrue(idleUntil(() -> {
            JSONArray items = call("GET", "/album/" + album + "/item", null).optJSONArray("items");
            return items.length() == 1 && "一行字".equals(items.optJSONObject(0).optString("content"));
        }, 10000));

        // 从相册选择: the picked photo goes to the editor (through the camera tab, never opened), the album kept for publishing
        assertTrue(waitTop(a, YSMeAlbumDetailFragment.class));
        addToAlbum(a, R.id.id_morelayout_user_data_02);
        // The picker is another activity; the test builds it from the recorded intent, since
        // Robolectric doesn't start it.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        // The first photo cell appears once the picker has read the device photos.
        assertTrue(idleUntil(() -> picker.findViewById(R.id.item_photo_local_single_img) != null, 8000));
        picker.findViewById(R.id.item_photo_local_single_img).performClick();
        idle(300);
        // The editor's intent is recorded on MainActivity's shadow, not on the picker's.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getData().getPath());
        // Variable.album_item[0] holds the album id as text.
        assertEquals(Integer.toString(album), Variable.album_item[0]);
    }

    /** Album detail: the add button once shown, then the dialog's entry. */
    private static void addToAlbum(MainActivity a, int entry) {
        // Waits until the button both exists and is shown before it is clicked.
        assertTrue(idleUntil(() -> top(a).getView().findViewById(R.id.album_photo_user_add) != null
                && top(a).getView().findViewById(R.id.album_photo_user_add).isShown(), 10000));
        top(a).getView().findViewById(R.id.album_photo_user_add).performClick();
        clickDialog(a, entry);
    }

    /** The me tab's add cell: the album create screen. */
    private static void openCreate(MainActivity a) {
        clickTab(a, R.id.radio_me);
        View root = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> shows(root, "+"), 10000));
        clickText(a, "+");
        assertTrue(waitTop(a, YSMeAlbumCreateFragment.class));
    }

    /** Types the title on the album create (or edit) screen. */
    private static void setTitle(MainActivity a, String title) {
        ((EditText) top(a).getView().findViewById(R.id.user_album_edit_title)).setText(title);
    }

    /** Opens my album of this title from the me tab; returns its id. */
    private static int openAlbum(MainActivity a, String title) throws Exception {
        clickTab(a, R.id.radio_me);
        View root = a.getWindow().getDecorView();
        assertTrue(screen(root), idleUntil(() -> shows(root, title), 10000));
        clickText(a, title);
        assertTrue(waitTop(a, YSMeAlbumDetailFragment.class));
        // The id is taken from the server's list by title; the first album with that title wins.
        JSONArray albums = call("GET", "/i/album", null).getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            if (title.equals(albums.getJSONObject(i).getString("title"))) {
                return albums.getJSONObject(i).getInt("_id");
            }
        }
        // No album with this title on the server fails the test.
        throw new AssertionError("no album " + title);
    }

    /** Album detail: nav right, settings, then the manager's entry. */
    private static void manage(MainActivity a, int entry) {
        click(a, R.id.nav_layout_right);
        clickDialog(a, R.id.id_morelayout_user_data_03);
        clickDialog(a, entry);
    }
}
