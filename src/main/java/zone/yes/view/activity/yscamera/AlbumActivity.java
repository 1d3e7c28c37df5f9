package zone.yes.view.activity.yscamera;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;

/**
 * The local photo picker: the picked photo is posted (PhotoLocalSingleMessage) to the screen that
 * opened it, which goes on to the editor. Closed by back at its root, or after a publish.
 */
public class AlbumActivity extends MainActivity {
    public static final String TAG = AlbumActivity.class.getName();

    @Override
    protected void initView() {
        onResetDialog();
        YSPhotoLocalSingleFragment photoFragment = new YSPhotoLocalSingleFragment();
        mFragmentManager.beginTransaction().add(R.id.content_fragment, photoFragment, photoFragment.getClass().getName()).commit();
        mContent = photoFragment;
    }

    /**
     * Claims the dialog its screens use; MainActivity takes it back on its resume.
     */
    @Override
    protected void onResetDialog() {
        if (LoadDialog.getInstance(this).getOwnContext() != this) {
            LoadDialog.resetContext(this);
        }
    }

    @Override
    public void onBack(int transition_type) {
        if (getFragmentPosition() == 0) {
            finish();
            overridePendingTransition(R.anim.next_null, R.anim.next_bottom_out);
        } else {
            super.onBack(transition_type);
        }
    }
}
