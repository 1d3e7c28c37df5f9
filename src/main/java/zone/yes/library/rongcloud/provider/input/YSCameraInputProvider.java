package zone.yes.library.rongcloud.provider.input;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zone.yes.R;
import zone.yes.mclibs.utils.YSLog;

/**
 * Plugin that takes a photo with the camera app and sends it as a picture message. The camera
 * hands back its picture in the result, which is saved in the cache folder first.
 */
public class YSCameraInputProvider extends InputProvider.ExtendProvider {
    private static final String TAG = YSCameraInputProvider.class.getName();

    // Below 0x1000, as YSChatDetailFragment passes results on with requestCode & 0xfff.
    private static final int REQUEST_CAMERA = 0x52;

    // The result may be handed on more than once; only the first is sent.
    private boolean mWaiting;

    public YSCameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_camera);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getResources().getString(R.string.rc_plugins_camera);
    }

    @Override
    public void onPluginClick(View view) {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            mWaiting = true;
        } catch (ActivityNotFoundException e) {
            YSLog.e(TAG, "no camera:" + e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode & 0xfff) != REQUEST_CAMERA || !mWaiting) {
            return;
        }
        mWaiting = false;
        Bitmap bitmap = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (bitmap == null) {
            return;
        }
        File file = new File(getContext().getCacheDir(), System.currentTimeMillis() + "camera.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            YSLog.e(TAG, "save:" + e.toString());
            return;
        }
        Uri uri = Uri.fromFile(file);
        publish(ImageMessage.obtain(uri, uri));
    }
}
