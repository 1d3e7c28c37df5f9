/*
 * Drives PhotoActivity, the publish flow that follows the picture editor, under Robolectric with
 * native graphics. Setup signs in, writes an edited picture to the path the editor uses, and opens
 * the activity on the tag screen. Each test then chooses tags, moves to the post form, sets
 * options or adds pictures from the local picker, and publishes. Results are checked on the server
 * through myItems, whose first entry is the newest post. The screens are fragments tagged by their
 * class names, which screen uses to find them.
 */
package zone.yes.view.activity.yscamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.control.adapter.ysphoto.YSPhotoLocalSingleAdapter;
import zone.yes.control.manager.upload.UploadManager;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.widget.listview.drag.ItemTouchHelperAdapter;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoFragment;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoMultipleFragment;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoTagFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleTotalFragment;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.widget.dialog.MoreDialog;

/** The publish screens the editor hands on to (PhotoActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

    /**
     * Set up anew for every test in openPublishScreens.
     */
    private PhotoActivity mPhoto;

    /** Signed in, with an edited picture where the editor writes it, PhotoActivity opens on the tags. */
    @Before
    public void openPublishScreens() throws Exception {
        // The picture is written to external storage, so storage must be mounted and writable
        // before YSLocalPhotos.write runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YSAppTestSupport.signIn();
        // This is the file PhotoActivity reads as the edited picture; one test deletes it to make
        // the upload fail.
        YSLocalPhotos.write(new File(Environment.getExternalStorageDirectory(),
                FileUtil.IMAGE_ADOBE_PATH + FileUtil.IMAGE_ADOBE_PICTURE[0]), 0xCC3366);
        mPhoto = Robolectric.buildActivity(PhotoActivity.class, new Intent()).setup().get();
        YSAppTestSupport.idle(400);
    }

    /**
     * Returns null when that screen is not in the fragment manager, as
     * nextWithoutATagStaysOnTheTags relies on.
     */
    private <T extends Fragment> T screen(Class<T> type) {
        return type.cast(mPhoto.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** Searches the tags for the text and checks the first suggestion. */
    private void pickSuggestedTag(String text) {
        YSAddPhotoTagFragment tags = screen(YSAddPhotoTagFragment.class);
        ListView list = (ListView) tags.getView().findViewById(R.id.camera_tag_search_listview);
        ((EditText) tags.getView().findViewById(R.id.camera_tag_search_edit)).setText(text);
        // The search runs asynchronously; both the adapter's row count and its data count must be
        // above zero before row 0 is a real suggestion.
        assertTrue(YSAppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0
                && ((zone.yes.control.adapter.yscamera.YSAddPhotoTagAdapter) list.getAdapter()).getDatasCount() > 0, 10000));
        // A fresh row view is built for position 0 so the click goes through the list's item-click
        // path.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        YSAppTestSupport.idle(300);
    }

    private YSAddPhotoFragment toAddPhoto() {
        // The tag screen moves on only once a tag is checked; otherwise it stays put and shows a
        // toast.
        screen(YSAddPhotoTagFragment.class).getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(500);
        YSAddPhotoFragment add = screen(YSAddPhotoFragment.class);
        assertNotNull(add);
        return add;
    }

    @Test
    public void aSuggestedTagIsCheckedAndHandedToThePostForm() throws Exception {
        pickSuggestedTag("旅");
        YSAddPhotoFragment add = toAddPhoto();
        // The checked tags reach the post form as a JSON array in its arguments, one object per
        // tag, with the name under n.
        JSONArray tags = new JSONArray(add.getArguments().getString("tag_json"));
        assertEquals(1, tags.length());
        assertEquals("旅行", tags.getJSONObject(0).getString("n"));
    }

    @Test
    public void publishUploadsThePictureAndPostsTheItem() throws Exception {
        pickSuggestedTag("美");
        YSAddPhotoFragment add = toAddPhoto();
        ((EditText) add.getView().findViewById(R.id.add_photo_content_edit)).setText("傍晚的湖边");
        add.getView().findViewById(R.id.nav_layout_right).performClick();
        // The activity finishes only after the upload and the post succeed, so this waits up to 15
        // seconds.
        assertTrue(YSAppTestSupport.idleUntil(() -> mPhoto.isFinishing(), 15000));
        JSONObject item = myItems().getJSONObject(0);
        assertEquals("傍晚的湖边", item.getString("title"));
        assertEquals("美食", item.getJSONArray("tags").getJSONObject(0).getString("n"));
        // The thumb holds the uploaded picture's path, so an empty one means the picture was never
        // attached.
        assertTrue(item.getString("thumb").length() > 0);
    }

    @Test
    public void aPictureGoneBeforePublishingFailsTheUploadAndFreesItsSlot() throws Exception {
        pickSuggestedTag("美");
        YSAddPhotoFragment add = toAddPhoto();
        ((EditText) add.getView().findViewById(R.id.add_photo_content_edit)).setText("傍晚的湖边");
        // Deleting the edited picture makes the upload fail once publish is pressed.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                FileUtil.IMAGE_ADOBE_PATH + FileUtil.IMAGE_ADOBE_PICTURE[0]).delete());
        add.getView().findViewById(R.id.nav_layout_right).performClick();
        // Publishing shows a dialog at once; after the failure, the task leaves the upload list
        // and the dialog closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(YSAppTestSupport.idleUntil(() -> UploadManager.getInstance(mPhoto).getUploadTaskList().isEmpty(), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void postOptionsScopeOriginalAndLocationGoWithTheItem() throws Exception {
        // The fake GPS fix is set before the form opens, so the location button finds it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        ShadowLocationManager gps = shadowOf((LocationManager) mPhoto.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        pickSuggestedTag("旅");
        View add = toAddPhoto().getView();
        add.findViewById(R.id.add_photo_scope).performClick();
        // The third entry of the scope menu selects private, which the server stores as scope 1.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_03).performClick();
        assertEquals(mPhoto.getString(R.string.camera_photo_add_chose_scope_private),
                ((TextView) add.findViewById(R.id.add_photo_scope_txt)).getText().toString());
        add.findViewById(R.id.add_photo_original_btn).performClick();
        add.findViewById(R.id.add_photo_location_btn).performClick();
        TextView city = (TextView) add.findViewById(R.id.add_photo_location_txt);
        // The place name is filled in asynchronously from the fix.
        assertTrue(YSAppTestSupport.idleUntil(() -> city.getText().toString().contains("杭州"), 10000));
        ((EditText) add.findViewById(R.id.add_photo_content_edit)).setText("只给自己看");
        add.findViewById(R.id.nav_layout_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> mPhoto.isFinishing(), 15000));
        JSONObject item = myItems().getJSONObject(0);
        assertEquals("只给自己看", item.getString("title"));
        assertEquals(1, item.getInt("scope"));
        assertEquals(1, item.getInt("origin"));
        // loc holds latitude first; it is compared within 1e-6.
        assertEquals(30.2741, item.getJSONArray("loc").getDouble(0), 1e-6);
    }

    @Test
    public void anAlbumPickedFromMyAlbumsIsShownOnThePostForm() throws Exception {
        // The album is created on the server first so that it appears in the picker; the title is
        // URL-encoded because it is sent in a form.
        YSMeTestSupport.call("PUT", "/album", "title=" + java.net.URLEncoder.encode("周末", "UTF-8") + "&intro=x&cover=%2Fseed%2Falbum%2Fcover.png&banner=")
                .getJSONObject("album");
        pickSuggestedTag("旅");
        View add = toAddPhoto().getView();
        add.findViewById(R.id.add_photo_album).performClick();
        YSAppTestSupport.idle(400);
        ListView albums = (ListView) mPhoto.findViewById(R.id.camera_add_photo_album_listview);
        assertTrue(YSAppTestSupport.idleUntil(() -> albums.getAdapter().getCount() > 0, 10000));
        int row = 0;
        // The server may list other albums too, so the rows are scanned for the one with this
        // title.
        while (!"周末".equals(((YSAlbumEntity) albums.getAdapter().getItem(row)).title)) {
            row++;
        }
        albums.performItemClick(albums.getAdapter().getView(row, null, albums), row, 0);
        YSAppTestSupport.idle(800);
        // The form shows the album title after two leading spaces, and stays on the post form
        // after the pick.
        assertEquals("  周末", ((TextView) add.findViewById(R.id.add_photo_album_txt)).getText().toString());
        assertTrue(screen(YSAddPhotoFragment.class).isVisible());
    }

    /** From the post form's "+" to the multi-picture screen and on to the local picker. */
    private GridView openMultiplePicker(int photos) throws Exception {
        // Installs local photos, then adds N pictures under DCIM/Camera, each filled with a
        // different colour.
        YSLocalPhotos.install();
        for (int i = 0; i < photos; i++) {
            YSLocalPhotos.add("DCIM/Camera", i + ".png", 0x101010 * (i + 1));
        }
        pickSuggestedTag("旅");
        RecyclerView grid = (RecyclerView) toAddPhoto().getView().findViewById(R.id.add_photo_recyclerview);
        // Position 0 in the grid holds the edited picture; position 1 is the add cell, whose
        // handle opens the multi-picture screen.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.drag_handle).performClick();
        YSAppTestSupport.idle(400);
        screen(YSAddPhotoMultipleFragment.class).getView().findViewById(R.id.add_photo_multiple_album).performClick();
        GridView pick = (GridView) screen(YSPhotoLocalSingleTotalFragment.class).getView().findViewById(R.id.photo_local_single_gridview);
        // Waits until the picker has listed exactly the pictures added here.
        assertTrue(YSAppTestSupport.idleUntil(() -> photos(pick).getCount() == photos, 5000));
        return pick;
    }

    private static YSPhotoLocalSingleAdapter photos(GridView pick) {
        // The GridView's adapter wraps the photo adapter, so it is unwrapped to reach the chosen
        // list and data.
        return (YSPhotoLocalSingleAdapter) ((WrapperListAdapter) pick.getAdapter()).getWrappedAdapter();
    }

    private static void tapPhotos(GridView pick, int count) {
        ListAdapter photos = photos(pick);
        for (int i = 0; i < count; i++) {
            // A new view is built for each position and its image is clicked, using the click
            // listener that getView sets.
            photos.getView(i, null, pick).findViewById(R.id.item_photo_local_single_img).performClick();
        }
    }

    @Test
    public void morePhotosFromThePickerJoinThePostAndPublishTogether() throws Exception {
        GridView pick = openMultiplePicker(2);
        tapPhotos(pick, 2);
        screen(YSPhotoLocalSingleTotalFragment.class).getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        // The picked pictures come back to the multi-picture screen, where a caption is typed in
        // the first row.
        View multiple = screen(YSAddPhotoMultipleFragment.class).getView();
        EditText caption = (EditText) ((RecyclerView) multiple.findViewById(R.id.add_photo_multiple_recycleview))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_txt);
        // The caption is typed between a focus gain and a focus loss, which the screen uses to
        // store the text.
        caption.requestFocus();
        caption.setText("第一张");
        caption.clearFocus();
        multiple.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        View add = screen(YSAddPhotoFragment.class).getView();
        RecyclerView grid = (RecyclerView) add.findViewById(R.id.add_photo_recyclerview);
        // Three pictures (the edited one and two picked) plus the add cell.
        assertEquals(4, grid.getAdapter().getItemCount());
        // the first picture is dragged past the second onto the third
        ((ItemTouchHelperAdapter) grid.getAdapter()).onItemMove(0, 2);
        ((EditText) add.findViewById(R.id.add_photo_multiple_title)).setText("三张");
        add.findViewById(R.id.nav_layout_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> mPhoto.isFinishing(), 15000));
        JSONObject item = myItems().getJSONObject(0);
        assertEquals("三张", item.getString("title"));
        assertEquals(3, item.getJSONArray("pics").length());
        // The caption moves with its picture: after moving index 0 to 2, the third picture in pics
        // carries 第一张.
        assertEquals("第一张", item.getJSONArray("pics").getJSONObject(2).getString("d"));
    }

    @Test
    public void thePickerStopsAtTenPhotosInAll() throws Exception {
        GridView pick = openMultiplePicker(12);
        tapPhotos(pick, 12);
        // With the edited picture already on the form, only 9 of the 12 taps are kept, ten
        // pictures in all.
        assertEquals(9, photos(pick).getChoseList().size());
    }

    private static String toast() {
        // Reads the text of the shared toast, the last message any screen showed.
        return ((TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast)).getText().toString();
    }

    @Test
    public void nextWithoutATagStaysOnTheTags() {
        screen(YSAddPhotoTagFragment.class).getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        assertEquals(mPhoto.getString(R.string.camera_tag_add_new_tag_too_less), toast());
        assertNull(screen(YSAddPhotoFragment.class));
    }

    @Test
    public void aMultiplePostWithoutItsTitleIsNotSent() throws Exception {
        GridView pick = openMultiplePicker(1);
        tapPhotos(pick, 1);
        screen(YSPhotoLocalSingleTotalFragment.class).getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        screen(YSAddPhotoMultipleFragment.class).getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        // The count is taken before publishing so that a post that did get through would show as
        // one more item.
        int before = myItems().length();
        screen(YSAddPhotoFragment.class).getView().findViewById(R.id.nav_layout_right).performClick();
        // Idles a fixed 2 seconds rather than waiting for a finish, since the activity is expected
        // to stay open.
        YSAppTestSupport.idle(2000);
        assertEquals(mPhoto.getString(R.string.dialog_photo_multiple_title_null), toast());
        assertTrue(UploadManager.getInstance(mPhoto).getUploadTaskList().isEmpty());
        assertEquals(before, myItems().length());
    }

    /**
     * Public and static so other tests can read the signed-in account's posts; the server lists
     * them newest first.
     */
    public static JSONArray myItems() throws Exception {
        return YSMeTestSupport.call("GET", "/i/item", null).getJSONArray("items");
    }
}
