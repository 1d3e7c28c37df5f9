package zone.yes.view.activity.yscamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aviary.android.feather.sdk.PhotoEditorActivity;

import zone.yes.control.manager.AppManager;
import zone.yes.mclibs.widget.dialog.ButtonDialog;

/**
 * Edits the picture in the intent's data into the "output" Uri with the photo editor, then opens
 * the publish screens (PhotoActivity). It closes when they are left, or after a publish.
 */
public class FeatureActivity extends PhotoEditorActivity {
    public static final String TAG = FeatureActivity.class.getName();

    private static final int RESULT_PUBLISH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButtonDialog.resetContext(this);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onSaved(Uri output) {
        startActivityForResult(new Intent(this, PhotoActivity.class), RESULT_PUBLISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_PUBLISH) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
