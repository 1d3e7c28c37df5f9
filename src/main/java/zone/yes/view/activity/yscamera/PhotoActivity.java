package zone.yes.view.activity.yscamera;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoTagFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * Publishing an edited photo: tags first, then the photo's text, album and sharing, then the
 * upload. It closes after the publish (UploadManager's onBack(-1)) or on back at its root.
 */
public class PhotoActivity extends MainActivity {
    public static final String TAG = PhotoActivity.class.getName();

    @Override
    protected void initView() {
        onResetDialog();
        YSAddPhotoTagFragment tagFragment = new YSAddPhotoTagFragment();
        mFragmentManager.beginTransaction().add(R.id.content_fragment, tagFragment, tagFragment.getClass().getName()).commit();
        mContent = tagFragment;
    }

    /**
     * Claims the dialogs its screens use; MainActivity takes them back on its resume.
     */
    @Override
    protected void onResetDialog() {
        if (ToastDialog.getInstance(this).getOwnContext() != this) {
            ButtonDialog.resetContext(this);
            ToastDialog.resetContext(this);
            LoadDialog.resetContext(this);
            MoreDialog.resetContext(this);
        }
    }

    /**
     * A negative back (pop that many screens) comes here only when a publish has finished.
     */
    @Override
    public void onBack(int transition_type) {
        if (transition_type < 0 || getFragmentPosition() == 0) {
            finish();
            overridePendingTransition(R.anim.next_null, R.anim.next_bottom_out);
        } else {
            super.onBack(transition_type);
        }
    }
}
