/*
 * Runs the screen for creating a new album or editing an existing one: the user enters a title and
 * intro, picks a banner (a random bundled image by default), may crop a picked photo to a 5:1
 * strip, then presses the right nav button to save. A save runs publishAlbum, then uploadPhoto
 * (one or two uploads chained through their callbacks), then createAlbum, which publishes a new
 * album or hands off to updateAlbum. Success is announced only once the server reply is a success
 * and the progress dialog has reached 100, whichever comes last. The callbacks share albumEntity,
 * photoPath, photoPathCrop and createSuccess, and album_num of -1 marks edit mode.
 */
package zone.yes.view.fragment.ysuser.album.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.common.constant.CommonUpYunSaveKey;
import zone.yes.common.taker.CommonUpYunResponseTaker;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysalbum.YSAlbumHttpResponseHandler;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.PhotoUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.modle.event.message.ysuser.MeAlbumMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;

public class YSMeAlbumCreateFragment extends YSAbstractMainFragment {

    /**
     * Saving is allowed only while album_num is below this; edit mode passes because its -1 is
     * always below it.
     */
    private final int ALBUM_MAX_SIZE = 10;
    /**
     * Request code that onActivityResult matches to recognise the crop activity's reply.
     */
    private final int CROP_PHOTO_RESULT = 2003;

    public static final String TAG = YSMeAlbumCreateFragment.class.getName();
    /**
     * Filled from the arguments when editing, gets cover and banner from the upload replies, and
     * is replaced by the album the server returns.
     */
    private YSAlbumEntity albumEntity = new YSAlbumEntity();
    private ImageView mImgBanner;
    private LinearLayout mNav;
    private TextView mTxtPublish;
    /**
     * Set by the publish or update reply; the progress dialog's finished listener reads it to
     * decide whether to announce success.
     */
    private boolean createSuccess = false;
    /**
     * Comes from the arguments and defaults to 0 if absent; -1 selects edit mode, any other value
     * is shown in the title and checked against ALBUM_MAX_SIZE.
     */
    private int album_num = 0;
    /**
     * Compared with incoming photo-pick events so this screen only reacts to picks meant for it.
     */
    private int fragmentPosition = 0;

    private EditText mEditTitle;
    private EditText mEditInfo;
    /**
     * Local file path of the image to upload, or the stored banner URL when editing; publishAlbum
     * compares it with albumEntity.banner to tell whether the banner changed.
     */
    private String photoPath;
    /**
     * Output file of the latest crop; empty or null means no crop, so only one upload is made.
     */
    private String photoPathCrop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a fragment that is shown again reuses it and skips setup.
        if (null == contentView) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_user_album_create, container, false);
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    /**
     * Must run before initView, which reads album_num and albumEntity.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            album_num = bundle.getInt("album_num");
            if (null != bundle.getParcelable("albumEntity"))
                albumEntity = (YSAlbumEntity) bundle.getParcelable("albumEntity");
        }
    }

    private void initView(View view) {
        mImgBanner = (ImageView) view.findViewById(R.id.user_album_img);
        mEditTitle = (EditText) view.findViewById(R.id.user_album_edit_title);
        mEditInfo = (EditText) view.findViewById(R.id.user_album_edit_info);

        // Shows the random bundled image by its asset name first, then swaps photoPath for a file
        // path so uploadPhoto can open it as a File.
        photoPath = CommonConstant.RANDOM_ALBUM[new Random().nextInt(CommonConstant.RANDOM_ALBUM.length)];
        mImgBanner.setImageBitmap(PhotoUtil.getImageFromAssetsFile(photoPath, mContext));
        photoPath = PhotoUtil.getImageFromAssetsFilePath(photoPath, mContext);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setCompoundDrawables(null, null, null, null);
        back.setText(R.string.nav_bar_set_cancel);

        mTxtPublish = (TextView) mNav.findViewById(R.id.nav_btn_right);
        mTxtPublish.setCompoundDrawables(null, null, null, null);
        mTxtPublish.setTextColor(mContext.getResources().getColor(R.color.ys_green_sea));
        mTxtPublish.setText(R.string.explore_label_create);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        String titleStr = mContext.getResources().getString(R.string.nav_bar_user_album_create);
        //noinspection ResourceType
        tilte.setText(String.format(titleStr, album_num));

        // Gives both nav sides and both buttons twice the nav height in width; a 48 px dimension
        // gives 96 px for each.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight);
        int backWidth = width * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
        RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
        navRightParams.width = backWidth;
        navRightLayout.setLayoutParams(navRightParams);
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) mTxtPublish.getLayoutParams();
        nextParams.width = backWidth;
        mTxtPublish.setLayoutParams(nextParams);

        // editing an existing album
        if (album_num == -1 && !TextUtils.isEmpty(albumEntity.title)) {
            mTxtPublish.setText(R.string.nav_bar_set_finish);
            mEditTitle.setText(albumEntity.title);
            mEditInfo.setText(albumEntity.intro);
            photoPath = albumEntity.banner;
            ImageLoader.getInstance().displayImage(photoPath + "!640f", new ImageLoaderViewAware(mImgBanner), new YSImageLoadingListener(200));
            tilte.setText(R.string.nav_bar_user_album_update);
        }
    }

    private void initViewData() {
        // Reads the position 200 ms after setup; until then fragmentPosition stays 0.
        mImgBanner.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentPosition = getFragmentPosition();
            }
        }, 200);

        eventHandler = new EventHandler() {
            // Ignores empty paths and events from other positions, then sends the picked photo to
            // the crop activity.
            public void onEvent(PhotoLocalSingleMessage message) {
                if (!TextUtils.isEmpty(message.path) && message.fragmentPosition == fragmentPosition) {
                    photoPath = message.path;
                    cutImgPhoto(photoPath, CROP_PHOTO_RESULT);
                }
            }
        };
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    /**
     * Deletes any earlier crop output first, so only the latest crop file exists. return-data is
     * false, so the cropped image is written to the EXTRA_OUTPUT file rather than returned in the
     * Intent.
     */
    private void cutImgPhoto(String path, int result) {
        try {
            if (!TextUtils.isEmpty(photoPathCrop))
                FileUtil.deleteFile(photoPathCrop);
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 5);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            File outFile = FileUtil.createCameraImgFile(mContext);
            photoPathCrop = outFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, result);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call runs while cover is empty and stores the returned URL as cover. If a crop
     * file exists, it then uploads that file as the banner, starting from the dialog's current
     * progress; otherwise the cover URL doubles as the banner. The second call finds cover set, so
     * its URL becomes the banner and createAlbum follows.
     */
    private void uploadPhoto(String photo, final ProgressDialog progressDialog, final float currentProgress) {
        File localFile = new File(photo);
        try {
            CommonUpYunResponseTaker.post(CommonUpYunSaveKey.getUserAlbumUrl(), localFile, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    YSLog.i(TAG, response.toString());
                    if (TextUtils.isEmpty(albumEntity.cover)) {
                        albumEntity.cover = response.optString("url");
                        if (!TextUtils.isEmpty(photoPathCrop))
                            uploadPhoto(photoPathCrop, progressDialog, progressDialog.getCurrentProgress());
                        else {
                            albumEntity.banner = albumEntity.cover;
                            createAlbum(progressDialog);
                        }
                    } else {
                        albumEntity.banner = response.optString("url");
                        createAlbum(progressDialog);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Dismisses the dialog and re-enables the save button so the user can try
                    // again.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progressDialog.dismiss();
                    mTxtPublish.setClickable(true);
                    YSLog.i(TAG, responseString);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // with a cropped banner two files are uploaded, each counts for half
                    if (!TextUtils.isEmpty(photoPathCrop)) {
                        // Each file counts for half the bar. The first file at 50% gives (int)50 ×
                        // 0.5 = 25 added to 0; the second at 100% with currentProgress 50 gives 50
                        // + 50 = 100.
                        float progress = (int) ((bytesWritten * 1.0 / totalSize) * 100) * 0.5f;
                        progressDialog.setProgress((int) (currentProgress + progress));
                    } else {
                        // With a single file the bar follows that file's percentage directly.
                        int progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                        progressDialog.setProgress(progress);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An id of 0 means the album is not yet on the server, so it is published; any other id goes
     * to updateAlbum.
     */
    private void createAlbum(final ProgressDialog progressDialog) {
        if (albumEntity.id == 0)
            albumEntity.loadAlbumPublish(new YSAlbumHttpResponseHandler(YSAlbumHttpResponseHandler.ALBUM_RESPONSE_TYPE.ALBUM_PUBLISH) {
                @Override
                public void onSuccessAlbumPublish(int statusCode, boolean success, String message, YSAlbumEntity album) {
                    createSuccess = success;
                    if (success) {
                        // If the bar is already at 100 the success message goes out now. Otherwise
                        // the bar is set to 100 and the message is left to the loading-finished
                        // listener registered in publishAlbum, which checks createSuccess.
                        if (progressDialog.getCurrentProgress() >= 100) {
                            progressDialog.dismiss();
                            albumEntity = album;
                            sendSuccessEventMessage();
                        } else {
                            albumEntity = album;
                            progressDialog.setProgress(100);
                        }
                    } else {
                        // A rejected save shows the server's message and re-enables the save
                        // button.
                        progressDialog.dismiss();
                        mTxtPublish.setClickable(true);
                        ToastDialog.getInstance(null).setToastText(message).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progressDialog.dismiss();
                    mTxtPublish.setClickable(true);
                    ToastDialog.getInstance(null).setToastText(responseString).show();
                }
            });
        else
            updateAlbum(progressDialog);
    }

    /**
     * Sends the edited entity; the reply follows the same progress and createSuccess rules as a
     * new album.
     */
    private void updateAlbum(final ProgressDialog progressDialog) {
        albumEntity.loadAlbumUpdate(new YSAlbumHttpResponseHandler(YSAlbumHttpResponseHandler.ALBUM_RESPONSE_TYPE.ALBUM_PUBLISH) {
            @Override
            public void onSuccessAlbumPublish(int statusCode, boolean success, String message, YSAlbumEntity album) {
                createSuccess = success;
                if (success) {
                    if (progressDialog.getCurrentProgress() >= 100) {
                        progressDialog.dismiss();
                        albumEntity = album;
                        sendSuccessEventMessage();
                    } else {
                        albumEntity = album;
                        progressDialog.setProgress(100);
                    }
                } else {
                    progressDialog.dismiss();
                    mTxtPublish.setClickable(true);
                    ToastDialog.getInstance(null).setToastText(message).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                mTxtPublish.setClickable(true);
                ToastDialog.getInstance(null).setToastText(responseString).show();
            }
        });
    }

    /**
     * After a create the new album goes with the message; after an edit only the position is sent.
     * The position is the caller's position minus one.
     */
    private void sendSuccessEventMessage() {
        if (album_num != -1) {
            MeAlbumMessage message = new MeAlbumMessage(albumEntity, mCallback.getFragmentPosition() - 1);
            EventCenter.getInstance().post(message);
        } else {
            MeAlbumMessage message = new MeAlbumMessage(mCallback.getFragmentPosition() - 1);
            EventCenter.getInstance().post(message);
        }
    }

    /**
     * An empty title only shows a toast and sends nothing. Otherwise the save button stays
     * disabled until a failure re-enables it.
     */
    private void publishAlbum() {
        String album_title = mEditTitle.getText().toString();
        String album_intro = mEditInfo.getText().toString();

        if (!TextUtils.isEmpty(album_title)) {
            albumEntity.title = album_title;
            albumEntity.intro = album_intro;
            mTxtPublish.setClickable(false);
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setToastText(R.string.dialog_wait_to_upload).show();
            // Covers the case where the server answered before the bar reached 100.
            progressDialog.setOnLoadingFinishedListener(new ProgressDialog.OnLoadingFinishedListener() {
                @Override
                public void onLoadingFinished() {
                    if (createSuccess) {
                        progressDialog.dismiss();
                        sendSuccessEventMessage();
                    }
                }
            });
            // With the banner untouched in edit mode nothing is uploaded, and the stored values
            // are sent back as they are, minus the host prefix.
            if (album_num == -1 && albumEntity.banner.equals(photoPath)) {
                // banner unchanged: send the stored paths without the image host prefix
                int banner_substring_length = 0;
                int cover_substring_length = 0;
                // Strip the host only from a value that still has it. A value stripped by an
                // earlier try that failed uses a start index of 0 and is sent unchanged.
                if (albumEntity.banner.startsWith("http://")) {
                    banner_substring_length = "http://media.example/".length();
                }
                if (albumEntity.cover.startsWith("http://")) {
                    cover_substring_length = "http://media.example/".length();
                }
                albumEntity.banner = albumEntity.banner.substring(banner_substring_length);
                albumEntity.cover = albumEntity.cover.substring(cover_substring_length);
                // photoPath follows the stripped banner, so a retry still finds it unchanged.
                photoPath = albumEntity.banner;
                updateAlbum(progressDialog);
            } else {
                // Clearing cover makes uploadPhoto treat its first reply as the cover.
                albumEntity.banner = "";
                albumEntity.cover = "";
                uploadPhoto(photoPath, progressDialog, 0);
            }
        } else {
            ToastDialog.getInstance(null).setToastText(R.string.me_album_title_none).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request is handled; any other request code falls through with no action.
        switch (requestCode) {
            case CROP_PHOTO_RESULT:
                // After 200 ms it closes the photo picker screen and removes any cached copy keyed
                // by the crop file's URI, so the banner shows the newly written file.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    mNav.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBack(R.anim.next_bottom_out);
                            DiskCacheUtils.removeFromCache("file://" + photoPathCrop, ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache("file://" + photoPathCrop, ImageLoader.getInstance().getMemoryCache());
                            ImageLoader.getInstance().displayImage("file://" + photoPathCrop, new ImageLoaderViewAware(mImgBanner));
                        }
                    }, 200);
                } else if (resultCode != Activity.RESULT_OK && !TextUtils.isEmpty(photoPathCrop)) {
                    // Crop cancelled: drop its empty output file, so the picked photo is uploaded
                    // uncropped as both cover and banner.
                    FileUtil.deleteFile(photoPathCrop);
                    photoPathCrop = null;
                }
                break;
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && !keyBack) {
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the photo picker; its PhotoLocalSingleMessage comes back through eventHandler.
            case R.id.user_album_img_layout:
                YSPhotoLocalSingleFragment fragment = new YSPhotoLocalSingleFragment();
                mCallback.addContent(fragment, R.anim.next_bottom_in);
                break;
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            // Saves only below the album limit; otherwise shows the limit message.
            case R.id.nav_layout_right:
                if (album_num < ALBUM_MAX_SIZE)
                    publishAlbum();
                else
                    ToastDialog.getInstance(null).setToastText(R.string.me_album_max_size).show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the local crop output when the fragment is destroyed.
        if (!TextUtils.isEmpty(photoPathCrop)) {
            FileUtil.deleteFile(photoPathCrop);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
