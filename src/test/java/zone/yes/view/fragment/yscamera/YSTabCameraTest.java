/*
 * Exercises the camera tab under Robolectric with native graphics, so decoded bitmaps carry real
 * pixel values. openCameraTab signs in, switches to the camera tab and waits until the centre
 * pixel of the card image is close to the seeded colour; every test starts from that state. The
 * tests cover the title's hover toggle, saving the card to external storage, the detail and
 * past-card screens, the camera and gallery paths through FeatureActivity to PhotoActivity, and
 * swiping up to write a note. launch and assertEditorThenPublish are shared by the two photo
 * paths, and launch is package-visible.
 */
package zone.yes.view.fragment.yscamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.activity.yscamera.PhotoActivity;
import zone.yes.view.activity.yscamera.PhotoActivityTest;
import zone.yes.view.fragment.yscamera.notes.YSAddNoteFragment;

/** The camera tab's card of the day and its ways into publishing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YSTabCameraTest {

    /**
     * Shown both on the detail screen and in the past-card list, so one constant serves both
     * tests.
     */
    private static final String CARD_TITLE = "今日卡片：晚霞";

    private MainActivity openCameraTab() {
        MainActivity activity = YSAppTestSupport.signIn();
        YSAppTestSupport.clickTab(activity, R.id.radio_camera);
        ImageView img = (ImageView) activity.findViewById(R.id.camera_show_img);
        // the seeded card is a solid 0xF08860 picture; the mask stands in while it loads
        assertTrue(YSAppTestSupport.idleUntil(() -> near(cardColor(img), 0xF08860), 10000));
        return activity;
    }

    private static View cameraScreen(MainActivity a) {
        // Lookups start from the parent of the blur view so that ids such as nav_content_txt
        // resolve inside the camera screen.
        return (View) a.findViewById(R.id.camera_show_blur).getParent();
    }

    /** Colours as decoded may differ from the file's by a few steps a channel. */
    private static boolean near(int rgb, int expected) {
        // Compares the blue, green and red bytes in that order (shifts 0, 8, 16); alpha is never
        // compared.
        for (int shift = 0; shift < 24; shift += 8) {
            // Example: 0xEE8A5A against 0xF08860 differs by 2, 2 and 6 per channel, all within 16,
            // so the colours count as near.
            if (Math.abs((rgb >> shift & 0xFF) - (expected >> shift & 0xFF)) > 16) {
                return false;
            }
        }
        return true;
    }

    private static int cardColor(ImageView img) {
        Drawable d = img.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            // -1 has 0xFF in every channel, so near(-1, 0xF08860) fails (0xFF against 0x60 differs
            // by 159) and the poll keeps waiting.
            return -1;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // The centre pixel with alpha masked off, so it compares directly with a 24-bit colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void cardOfTheDayShowsAndTheHoverToggles() {
        MainActivity a = openCameraTab();
        // The card is also written to the app's files directory once the tab has shown it.
        assertTrue(new File(a.getFilesDir(), "app/item/card.yes").exists());
        TextView title = (TextView) cameraScreen(a).findViewById(R.id.nav_content_txt);
        // Index 0 is the left compound drawable; the same object is kept for the identity checks
        // below.
        Drawable hidden = title.getCompoundDrawables()[0];
        title.performClick();
        YSAppTestSupport.idle(1000);
        Drawable shown = title.getCompoundDrawables()[0];
        // Tapping the title swaps in a different drawable object.
        assertNotSame(hidden, shown);
        cameraScreen(a).findViewById(R.id.radio_camera).performClick();
        YSAppTestSupport.idle(1000);
        // Tapping the camera radio restores the original drawable instance, not just an equal one.
        assertSame(hidden, title.getCompoundDrawables()[0]);
    }

    @Test
    public void savingTheCardCopiesItsImageToTheDownloadFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage must be mounted and write permission granted before the tab opens, or the
        // download click has nowhere to write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = openCameraTab();
        a.findViewById(R.id.camera_download_img).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "YES/download/image").listFiles();
        assertNotNull(saved);
        // Exactly one file is expected, so the test relies on a fresh external storage directory
        // for each test.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
    }

    @Test
    public void detailButtonOpensTheCardsDetail() {
        MainActivity a = openCameraTab();
        a.findViewById(R.id.camera_detail_img).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(a.getWindow().getDecorView(), CARD_TITLE) != null, 10000));
    }

    @Test
    public void navRightListsThePastCards() {
        MainActivity a = openCameraTab();
        cameraScreen(a).findViewById(R.id.nav_layout_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(a.getWindow().getDecorView(), CARD_TITLE) != null, 10000));
        assertNotNull(YSAppTestSupport.findViewByText(a.getWindow().getDecorView(), "往日卡片"));
    }

    @Test
    public void takenPhotoGoesThroughTheEditorToPublishing() throws Exception {
        MainActivity a = openCameraTab();
        a.findViewById(R.id.camera_photo_camera).performClick();
        // The camera intent is started for a result; its request is popped here to read the output
        // Uri it carries.
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a picture at EXTRA_OUTPUT as a camera app would, before the result is delivered.
        YSLocalPhotos.write(new File(shot.getPath()), 0x3366CC);
        // The same intent is passed back so Robolectric matches the result to the pending request.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        YSAppTestSupport.idle(200);
        // The shot's own path must be handed to the editor.
        assertEditorThenPublish(shadowOf(a).getNextStartedActivity(), shot.getPath());
    }

    @Test
    public void galleryPhotoGoesThroughTheEditorToPublishing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YSLocalPhotos.install();
        // Added after install so the album grid has exactly this photo to show.
        File photo = YSLocalPhotos.add("DCIM/Camera", "a.png", 0x33CC66);
        MainActivity a = openCameraTab();
        a.findViewById(R.id.camera_photo_album).performClick();
        Intent albumIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        AlbumActivity album = launch(AlbumActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.photo_local_single_gridview);
        // The grid fills asynchronously; both a count and a bound item view are awaited before
        // clicking.
        assertTrue(YSAppTestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0 && grid.findViewById(R.id.item_photo_local_single_img) != null, 5000));
        grid.findViewById(R.id.item_photo_local_single_img).performClick();
        YSAppTestSupport.idle(200);
        // The gallery path must reach the same editor with the picked file's path.
        assertEditorThenPublish(shadowOf(a).getNextStartedActivity(), photo.getPath());
    }

    /** Swipes the card up, which opens the note screen. */
    private static YSAddNoteFragment swipeUpToNote(MainActivity a) {
        View img = a.findViewById(R.id.camera_show_img);
        long t = SystemClock.uptimeMillis();
        float[] ys = {300, 240, 160, 80};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share down time t and are 20 ms apart, moving from y 300 to 80 at x 160,
            // an upward drag of 220 px.
            img.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 160, ys[i], 0));
        }
        // The up event at t + 100 ends the gesture where the last move left it.
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 80, 0));
        YSAppTestSupport.idle(600);
        // The cast throws ClassCastException if the swipe did not open the note screen.
        return (YSAddNoteFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Test
    public void swipingTheCardUpWritesANote() throws Exception {
        MainActivity a = openCameraTab();
        YSAddNoteFragment note = swipeUpToNote(a);
        ((EditText) note.getView().findViewById(R.id.add_note_content)).setText("今天的光很好");
        note.getView().findViewById(R.id.nav_layout_right).performClick();
        // An empty back stack means the note screen has popped after sending.
        assertTrue(YSAppTestSupport.idleUntil(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0, 10000));
        // The newest item is expected first, so index 0 holds the note just sent.
        JSONObject mine = PhotoActivityTest.myItems().getJSONObject(0);
        assertEquals("今天的光很好", mine.getString("content"));
    }

    @Test
    public void anEmptyNoteIsNotSent() throws Exception {
        MainActivity a = openCameraTab();
        YSAddNoteFragment note = swipeUpToNote(a);
        // Counted before pressing send so the assertion below can show that nothing was added.
        int before = PhotoActivityTest.myItems().length();
        note.getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(1000);
        assertEquals(a.getString(R.string.me_note_content_null),
                ((TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast)).getText().toString());
        // The note screen stays on the back stack, since nothing was sent.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(before, PhotoActivityTest.myItems().length());
    }

    /** Starts an activity the app asked for. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume in one call.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The editor stand-in writes the picture to the requested output and goes on to PhotoActivity. */
    private static void assertEditorThenPublish(Intent edit, String picture) {
        assertEquals(FeatureActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the source picture as its data Uri.
        assertEquals(picture, edit.getData().getPath());
        File output = new File(((Uri) edit.getParcelableExtra("output")).getPath());
        // Deleting the output first means its length afterwards can only come from
        // FeatureActivity's write.
        output.delete();
        FeatureActivity feature = launch(FeatureActivity.class, edit);
        // Equal lengths show the picture was copied whole into the requested output.
        assertEquals(new File(picture).length(), output.length());
        Intent publish = shadowOf(feature).getNextStartedActivityForResult().intent;
        // The editor hands on to PhotoActivity with a start-for-result.
        assertEquals(PhotoActivity.class.getName(), publish.getComponent().getClassName());
    }
}
