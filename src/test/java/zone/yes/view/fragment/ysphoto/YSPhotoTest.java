/*
 * Robolectric tests, run with native graphics, of the photo viewer reached from an item's detail
 * page, its thumbnail grid, the EXIF info popup, saving to storage, the zoomed avatar and the
 * local album picker. Detail pages are found through a shown PullToZoomListView whose first row is
 * the picture. Tapping that row places YSPhotoViewFragment in content_fragment, which top then
 * returns. External storage state and write permission are set through Robolectric shadows before
 * the app reads them. Device photos come from YSLocalPhotos, which is installed before files are
 * added by folder.
 */
package zone.yes.view.fragment.ysphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.mclibs.widget.dialog.PopWindowDialog;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.widget.listview.pulltozoom.PullToZoomListView;

/** The full-screen photo viewer, the single-image zoom and the local photo picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YSPhotoTest {

    /**
     * Same lookup as in the heart tab tests, but the type is bound to Fragment.
     */
    private static <T extends Fragment> T top(MainActivity a, Class<T> type) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        return type.isInstance(f) ? type.cast(f) : null;
    }

    /**
     * Returns the first shown PullToZoomListView in depth-first order. One that is not shown is
     * passed over while its children are still searched.
     */
    private static PullToZoomListView zoomList(View v) {
        if (v instanceof PullToZoomListView && v.isShown()) {
            return (PullToZoomListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PullToZoomListView found = zoomList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The card of the day's detail, then a tap on its picture. */
    private MainActivity openViewer() {
        // Storage must be mounted and writable before sign-in, since the camera tab writes its
        // card file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = YSAppTestSupport.signIn();
        YSAppTestSupport.clickTab(a, R.id.radio_camera);
        // The camera tab shows the day's card once card.yes exists in the app's files.
        assertTrue(YSAppTestSupport.idleUntil(() -> new File(a.getFilesDir(), "app/item/card.yes").exists(), 10000));
        YSAppTestSupport.idle(300);
        a.findViewById(R.id.camera_detail_img).performClick();
        YSItemDetailWrapFragment detail = top(a, YSItemDetailWrapFragment.class);
        // Waits for both the zoom list and the card's title, so the detail has loaded the right
        // item.
        assertTrue(YSAppTestSupport.idleUntil(() -> zoomList(detail.getView()) != null
                && YSAppTestSupport.findViewByText(detail.getView(), "今日卡片：晚霞") != null, 10000));
        ListView list = zoomList(detail.getView());
        // Row 0 of the zoom list is the picture, and clicking it opens the viewer.
        list.getAdapter().getView(0, null, list).performClick();
        YSAppTestSupport.idle(600);
        assertNotNull(top(a, YSPhotoViewFragment.class));
        return a;
    }

    @Test
    public void aDetailPictureOpensFullScreenAndFinishCloses() {
        MainActivity a = openViewer();
        View viewer = top(a, YSPhotoViewFragment.class).getView();
        // A single-picture item shows the counter 1/1.
        assertNotNull(YSAppTestSupport.findViewByText(viewer, "1/1"));
        // The right nav button closes the viewer and goes back to the detail page.
        viewer.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(1000);
        assertNotNull(top(a, YSItemDetailWrapFragment.class));
    }

    @Test
    public void theThumbnailGridJumpsToThePictureTapped() throws Exception {
        // Publishes an item with three pictures through a second account, so the default user's
        // feed shows it.
        String auth = YSMeTestSupport.signUp("seed-2", "x");
        String pics = "[{\"u\":\"/seed/item/1.png\",\"w\":640,\"h\":480},{\"u\":\"/seed/item/2.png\",\"w\":640,\"h\":480},"
                + "{\"u\":\"/seed/item/3.png\",\"w\":640,\"h\":480}]";
        YSMeTestSupport.call(auth, "PUT", "/item", "cat=2&title=three&thumb=%2Fseed%2Fitem%2F1.png&w=640.0&h=480.0&b=1&scope=256&aid=0&origin=0&tags=%5B%5D&pics="
                + URLEncoder.encode(pics, "UTF-8")).getJSONObject("item");
        // signIn runs after publishing, so the feed it loads includes the new item.
        MainActivity a = YSAppTestSupport.signIn();
        ListView feed = (ListView) a.findViewById(R.id.id_scrolllayout_innerscrollview);
        assertTrue(YSAppTestSupport.idleUntil(() -> feed.getAdapter().getCount() > 1, 10000));
        // The feed's adapter wraps the item adapter, whose position 0 is the first item, here the
        // one just published.
        ListAdapter items = ((WrapperListAdapter) feed.getAdapter()).getWrappedAdapter();
        items.getView(0, null, feed).findViewById(R.id.itemlite_img_photo).performClick();
        YSItemDetailWrapFragment detail = top(a, YSItemDetailWrapFragment.class);
        assertTrue(YSAppTestSupport.idleUntil(() -> zoomList(detail.getView()) != null
                && YSAppTestSupport.findViewByText(detail.getView(), "three") != null, 10000));
        ListView list = zoomList(detail.getView());
        list.getAdapter().getView(0, null, list).performClick();
        YSAppTestSupport.idle(600);
        View viewer = top(a, YSPhotoViewFragment.class).getView();
        // The viewer starts on the first of three pictures.
        assertNotNull(YSAppTestSupport.findViewByText(viewer, "1/3"));
        // the last picture, then back to the first: 完成 still closes the viewer
        for (int[] jump : new int[][] {{2, 3}, {0, 1}}) {
            // The grid button opens YSPhotoViewGridFragment over the viewer.
            viewer.findViewById(R.id.photo_view_layout_grid).performClick();
            YSAppTestSupport.idle(600);
            GridView grid = (GridView) top(a, YSPhotoViewGridFragment.class).getView().findViewById(R.id.photo_view_gridview);
            grid.getAdapter().getView(jump[0], null, grid).findViewById(R.id.gridview_photo_img).performClick();
            YSAppTestSupport.idle(1000);
            assertNotNull(top(a, YSPhotoViewFragment.class));
            // The counter is read from the viewer view captured before, so the grid must go back
            // to that same viewer.
            assertNotNull(YSAppTestSupport.findViewByText(viewer, jump[1] + "/3"));
        }
        viewer.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(1000);
        assertNotNull(top(a, YSItemDetailWrapFragment.class));
    }

    @Test
    public void infoShowsThePicturesDetailsFromTheImageHost() throws Exception {
        // a device photo with a camera's EXIF, published through the picker, the editor and the post form
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YSLocalPhotos.install();
        // The photo goes into a camera folder, and its make and model are stored as EXIF.
        android.media.ExifInterface exif = new android.media.ExifInterface(YSLocalPhotos.add("DCIM/Camera", "exif.png", 0x3366CC).getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_MAKE, "Yes");
        exif.setAttribute(android.media.ExifInterface.TAG_MODEL, "YS-1");
        exif.saveAttributes();
        MainActivity a = YSAppTestSupport.signIn();
        YSAppTestSupport.clickTab(a, R.id.radio_camera);
        a.findViewById(R.id.camera_photo_album).performClick();
        // Robolectric does not start activities itself, so each screen is built from the intent
        // the previous one asked to start.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.photo_local_single_gridview);
        assertTrue(YSAppTestSupport.idleUntil(() -> grid.findViewById(R.id.item_photo_local_single_img) != null, 5000));
        grid.findViewById(R.id.item_photo_local_single_img).performClick();
        YSAppTestSupport.idle(200);
        zone.yes.view.activity.yscamera.FeatureActivity editor = Robolectric.buildActivity(
                zone.yes.view.activity.yscamera.FeatureActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        zone.yes.view.activity.yscamera.PhotoActivity publish = Robolectric.buildActivity(zone.yes.view.activity.yscamera.PhotoActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        YSAppTestSupport.idle(400);
        View tags = publish.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
        ((android.widget.EditText) tags.findViewById(R.id.camera_tag_search_edit)).setText("旅");
        ListView suggested = (ListView) tags.findViewById(R.id.camera_tag_search_listview);
        assertTrue(YSAppTestSupport.idleUntil(() -> ((zone.yes.control.adapter.yscamera.YSAddPhotoTagAdapter) suggested.getAdapter()).getDatasCount() > 0, 10000));
        // The first suggestion is picked through performItemClick with a freshly built row.
        suggested.performItemClick(suggested.getAdapter().getView(0, null, suggested), 0, 0);
        // The right nav button of the tag step moves on to the post form.
        tags.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(500);
        View post = publish.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
        ((android.widget.EditText) post.findViewById(R.id.add_photo_content_edit)).setText("带EXIF");
        post.findViewById(R.id.nav_layout_right).performClick();
        // The publish activity finishes once the post is done; the upload is given up to 15000 ms.
        assertTrue(YSAppTestSupport.idleUntil(publish::isFinishing, 15000));
        // the new photo heads the feed of a fresh start; its picture opens the viewer
        zone.yes.view.fragment.ysheart.YSTabHeartFragmentTest.freshProcess();
        MainActivity b = YSAppTestSupport.start();
        YSAppTestSupport.clickTab(b, R.id.radio_heart);
        ListView feed = (ListView) b.findViewById(R.id.id_scrolllayout_innerscrollview);
        assertTrue(YSAppTestSupport.idleUntil(() -> feed.getAdapter().getCount() > 1 && "带EXIF".equals(((zone.yes.modle.entity.ysitem.YSItemLiteEntity)
                ((WrapperListAdapter) feed.getAdapter()).getWrappedAdapter().getItem(0)).title), 10000));
        ((WrapperListAdapter) feed.getAdapter()).getWrappedAdapter().getView(0, null, feed).findViewById(R.id.itemlite_img_photo).performClick();
        YSItemDetailWrapFragment detail = top(b, YSItemDetailWrapFragment.class);
        assertTrue(YSAppTestSupport.idleUntil(() -> zoomList(detail.getView()) != null
                && YSAppTestSupport.findViewByText(detail.getView(), "带EXIF") != null, 10000));
        ListView list = zoomList(detail.getView());
        list.getAdapter().getView(0, null, list).performClick();
        YSAppTestSupport.idle(600);
        top(b, YSPhotoViewFragment.class).getView().findViewById(R.id.photo_view_layout_info).performClick();
        // The info button opens the PopWindowDialog singleton.
        assertTrue(YSAppTestSupport.idleUntil(() -> PopWindowDialog.getInstance(null, null, null).isShowing(), 10000));
        View pop = PopWindowDialog.getInstance(null, null, null).getPopView();
        // Non-breaking spaces in the labels are replaced so the text can be compared with plain
        // spaces.
        assertEquals("品牌    Yes", ((TextView) pop.findViewById(R.id.pop_window_tv_content_01)).getText().toString().replace('\u00a0', ' '));
        assertEquals("型号    YS-1", ((TextView) pop.findViewById(R.id.pop_window_tv_content_02)).getText().toString().replace('\u00a0', ' '));
    }

    @Test
    public void saveCopiesTheShownPictureToTheDownloadFolder() {
        MainActivity a = openViewer();
        // The shown item is read from the viewer's itemDetail argument.
        YSItemEntity shown = top(a, YSPhotoViewFragment.class).getArguments().getParcelable("itemDetail");
        // Saving copies from the disk cache, so the test waits until the thumb key with the !640f
        // suffix is cached.
        assertTrue(YSAppTestSupport.idleUntil(() -> ImageLoader.getInstance().getDiskCache().get(shown.thumb + "!640f").exists(), 10000));
        top(a, YSPhotoViewFragment.class).getView().findViewById(R.id.photo_view_layout_save).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "YES/download/image").listFiles();
        assertNotNull(saved);
        // Exactly one file is expected, as this test's storage starts with no saved images.
        assertEquals(1, saved.length);
    }

    @Test
    public void myAvatarOpensZoomed() {
        MainActivity a = YSAppTestSupport.signIn();
        YSAppTestSupport.clickTab(a, R.id.radio_me);
        // Tapping the avatar on the me tab opens the single-image zoom.
        a.findViewById(R.id.img_user_avatar).performClick();
        YSAppTestSupport.idle(600);
        YSPhotoViewScaleFragment scale = top(a, YSPhotoViewScaleFragment.class);
        assertNotNull(scale);
        ImageView img = (ImageView) scale.getView().findViewById(R.id.photo_view_show_img);
        // The zoomed image has loaded once its drawable is set.
        assertTrue(YSAppTestSupport.idleUntil(() -> img.getDrawable() != null, 10000));
    }

    @Test
    public void theFolderListSwitchesThePickersPhotos() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YSLocalPhotos.install();
        // One photo goes into the camera folder and two into the screenshots folder.
        YSLocalPhotos.add("DCIM/Camera", "a.png", 0x3366CC);
        YSLocalPhotos.add("Pictures/Screenshots", "s1.png", 0x999999);
        YSLocalPhotos.add("Pictures/Screenshots", "s2.png", 0x666666);
        YSAppTestSupport.signIn();
        // The picker is built directly with an empty intent.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent()).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.photo_local_single_gridview);
        ListAdapter photos = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        // The picker first lists one photo, which matches the camera folder.
        assertTrue(YSAppTestSupport.idleUntil(() -> photos.getCount() == 1, 5000));
        // The left nav button opens the folder list.
        album.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(600);
        ListView folders = (ListView) album.findViewById(R.id.photo_local_parent_listview);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View row = folders.getAdapter().getView(i, null, folders);
            // Rows are matched by text, so the screenshots row is found wherever it sits in the
            // list.
            if (rowHas(row, "Screenshots")) {
                row.performClick();
                break;
            }
        }
        // Choosing the folder swaps the grid's photos to its two files.
        assertTrue(YSAppTestSupport.idleUntil(() -> photos.getCount() == 2, 5000));
    }

    private static boolean rowHas(View row, String text) {
        // True when any text view in the row contains the text, not only when it matches exactly.
        for (TextView t : YSAppTestSupport.texts(row)) {
            if (t.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
