package zone.yes.view.fragment.ysuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.view.activity.MainActivity;

/** Helpers of the me/profile/album tests: sign in as a given account, read the server as the signed-in user, drive dialogs, the photo picker and the system crop. */
public final class YSMeTestSupport {

    private YSMeTestSupport() {
    }

    /** Signs in with QQ as the account oid (a new account the first time). */
    public static MainActivity signInAs(String oid, String name) {
        System.setProperty("sharesdk.QQ.userId", oid);
        System.setProperty("sharesdk.QQ.userName", name);
        try {
            return YSAppTestSupport.signIn();
        } finally {
            System.clearProperty("sharesdk.QQ.userId");
            System.clearProperty("sharesdk.QQ.userName");
        }
    }

    /** Calls the server as the signed-in user (form body for non-GET); returns its JSON. */
    public static JSONObject call(String method, String path, String form) {
        return call(Variable.BASE_UID_TOKEN, method, path, form);
    }

    /** Signs another account in on the server alone; returns its Authorization header. */
    public static String signUp(String oid) {
        return signUp(oid, oid);
    }

    /** Signs the account in on the server alone (named name the first time); returns its Authorization header. */
    public static String signUp(String oid, String name) {
        YSAppTestSupport.startServer();
        try {
            JSONObject u = call("", "POST", "/user/sign/qq", "uid=" + oid + "&name=" + name).getJSONObject("user");
            return "Base " + Base64.getEncoder().encodeToString((u.getInt("_id") + ":" + u.getString("token")).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the server with the Authorization header given. */
    public static JSONObject call(String auth, String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yes.host") + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", auth);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the account (its Authorization) an album of this title holding the first photo, the others loose; returns the album's id. */
    public static int album(String auth, String title, String... photos) {
        try {
            int album = call(auth, "PUT", "/album", "title=" + title + "&intro=&banner=/seed/album/cover.png&cover=/seed/album/cover.png")
                    .getJSONObject("album").getInt("_id");
            for (int i = 0; i < photos.length; i++) {
                call(auth, "PUT", "/item", "cat=1&title=" + photos[i] + "&thumb=/seed/item/" + (i % 6 + 1)
                        + ".png&w=640.0&h=480.0&scope=256&aid=" + (i == 0 ? album : 0));
            }
            return album;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in user as the server holds it. */
    public static JSONObject me() {
        return call("GET", "/i", null).optJSONObject("user");
    }

    /** The fragment on top of the activity's stack. */
    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Clicks the view of the id inside the top fragment (layouts forward android:onClick through the activity). */
    public static void click(MainActivity activity, int id) {
        View v = top(activity).getView().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + top(activity));
        }
        v.performClick();
        YSAppTestSupport.idle(400);
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    public static void clickText(MainActivity activity, String text) {
        View v = YSAppTestSupport.findViewByText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no text " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        YSAppTestSupport.idle(400);
    }

    /** Clicks the view of the id in the list row (or cell) that shows the text. */
    public static void clickInRow(MainActivity activity, String text, int id) {
        View v = YSAppTestSupport.findViewByText(activity.getWindow().getDecorView(), text);
        while (v != null && v.findViewById(id) == null) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no row " + text);
        }
        v.findViewById(id).performClick();
        YSAppTestSupport.idle(500);
    }

    /** Clicks a row or button of the shown dialog that has it (the newest first). */
    public static void clickDialog(MainActivity activity, int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                d.findViewById(id).performClick();
                YSAppTestSupport.idle(500);
                return;
            }
        }
        throw new AssertionError("no dialog with " + activity.getResources().getResourceEntryName(id));
    }

    /** Waits until the top fragment is of the class; false after a few seconds. */
    public static boolean waitTop(MainActivity activity, Class<?> type) {
        return YSAppTestSupport.idleUntil(() -> type.isInstance(top(activity)) && top(activity).isResumed(), 8000);
    }

    /** Whether a fragment of the class is added and visible anywhere under the activity. */
    public static boolean shownFragment(MainActivity activity, Class<?> type) {
        return shownFragment(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static boolean shownFragment(java.util.List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (f != null && f.isVisible() && (type.isInstance(f) || shownFragment(f.getChildFragmentManager().getFragments(), type))) {
                return true;
            }
        }
        return false;
    }

    /** Whether a shown text view under the root reads text. */
    public static boolean shows(View root, String text) {
        return YSAppTestSupport.findViewByText(root, text) != null;
    }

    /** Whether a shown list or grid under the root holds a photo or an album of this title (rows off screen too). */
    public static boolean listed(View root, String title) {
        if (root instanceof AdapterView && root.isShown() && ((AdapterView<?>) root).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) root).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object o = adapter.getItem(i);
                if (o instanceof YSItemLiteEntity && title.equals(((YSItemLiteEntity) o).title)
                        || o instanceof YSAlbumEntity && title.equals(((YSAlbumEntity) o).title)) {
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (listed(((ViewGroup) root).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A picture file of the device that the photo picker's media scan lists (the only one). */
    public static File devicePhoto(String name, int color) {
        try {
            YSLocalPhotos.install();
            return YSLocalPhotos.add("DCIM/Camera", name, color);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks the first picture of the shown photo picker. */
    public static void pickFirstPhoto(MainActivity activity) {
        if (!YSAppTestSupport.idleUntil(() -> top(activity).getView().findViewById(R.id.item_photo_local_single_img) != null, 8000)) {
            throw new AssertionError("the photo picker shows no picture");
        }
        top(activity).getView().findViewById(R.id.item_photo_local_single_img).performClick();
        YSAppTestSupport.idle(500);
    }

    /** Plays the system crop the app started: writes a picture to its output and answers RESULT_OK. */
    public static void answerCrop(MainActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        Intent crop = shadow.peekNextStartedActivityForResult().intent;
        if (!"com.android.camera.action.CROP".equals(crop.getAction())) {
            throw new AssertionError("no crop started: " + crop);
        }
        shadow.getNextStartedActivityForResult();
        try {
            YSLocalPhotos.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0x3366AA);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        YSAppTestSupport.idle(500);
    }

    /** The text the shared toast shows (or showed last). */
    public static String toastText() {
        return ((TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast)).getText().toString();
    }

    /** Every shown text under the root, joined, for failure messages. */
    public static String screen(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : YSAppTestSupport.texts(root)) {
            if (t.isShown() && t.getText().length() > 0) {
                sb.append(t.getText()).append(" | ");
            }
        }
        return sb.toString();
    }
}
