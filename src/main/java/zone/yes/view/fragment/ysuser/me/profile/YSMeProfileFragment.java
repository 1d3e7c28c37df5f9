/*
 * Shows and edits the signed-in user's profile: nickname, signature and avatar, plus rows that
 * open sub-screens for personal, sign and social info. onCreateView builds the view once, fills it
 * from the locally stored YSMeEntity, and registers an event handler for photos picked in the
 * local photo screen. An avatar change runs camera or gallery, then a system crop activity, then
 * uploadPhoto, which posts the file to the storage service before telling the server the new URL.
 * The photoPath field is shared by these steps: each camera or crop launch overwrites it with a
 * fresh output file, so later handlers read whatever the last launch wrote. Accepted edits are
 * broadcast as MeProfileMessage events through EventCenter.
 */
package zone.yes.view.fragment.ysuser.me.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.common.constant.CommonUpYunSaveKey;
import zone.yes.common.taker.CommonUpYunResponseTaker;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.modle.event.message.ysuser.MeProfileMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;
import zone.yes.view.fragment.ysuser.me.profile.personal.YSMePersonalFragment;
import zone.yes.view.fragment.ysuser.me.profile.personal.YSMeSnsInfoFragment;
import zone.yes.view.fragment.ysuser.me.profile.personal.sign.YSMeSignInfoFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSMeProfileFragment extends YSAbstractMainFragment {

    public static final String TAG = YSMeProfileFragment.class.getName();
    private LinearLayout mNav;
    private RelativeLayout refresh_layout;
    private ImageView imgAvatar;
    private TextView txtNickname;
    private EditText edSignature;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. A camera
     * result leads to a crop with CROP_CAMERA_RESULT, and a gallery pick leads to a crop with
     * CROP_PHOTO_RESULT.
     */
    private final int CAMERA_RESULT = 1001;
    private final int CROP_CAMERA_RESULT = 1002;
    private final int CROP_PHOTO_RESULT = 1003;
    private YSMeEntity meEntity;
    /**
     * Path of the most recent output file made for a camera capture or a crop. cutImgPhoto
     * replaces it with the crop output, so after a crop it points at the cropped image, not the
     * source.
     */
    private String photoPath;
    /**
     * Set true only once the server has answered the avatar update. The progress dialog's finished
     * listener reads it, so the dialog closes and the toast shows only after both the upload and
     * the server reply.
     */
    private boolean createSuccess = false;
    /**
     * Height in pixels of the navigation bar plus the status bar, set in onCreateView.
     * isShouldHideInput treats touches above this line as taps on the nav bar.
     */
    private int nav_bar_height;
    /**
     * Position of this fragment, read 200 ms after setup. PhotoLocalSingleMessage events carrying
     * a different position are ignored, so a pick made for another screen doesn't start a crop
     * here.
     */
    private int fragmentPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused on later calls, so setup runs only the first
        // time. initView must run before initData, because initData writes into the views that
        // initView finds.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_user_mine_profile, container, false);
            initView(contentView);
            initData();
            initViewData();
            // Worked example: if the dimension resolves to 48 px and MOBSTATUSHEIGHT is 25,
            // nav_bar_height is 73.
            nav_bar_height = (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight) + CommonConstant.MOBSTATUSHEIGHT;
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    /**
     * Finds the profile views and styles the nav bar. It has a back button on the left, a title in
     * the middle, and a right button that saves the signature; the right button stays hidden until
     * the signature field gains focus.
     */
    private void initView(View view) {
        imgAvatar = (ImageView) view.findViewById(R.id.user_profile_avatar);
        txtNickname = (TextView) view.findViewById(R.id.user_profile_nickname);
        edSignature = (EditText) view.findViewById(R.id.user_profile_signature);
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        //left
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);
        //title
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.user_mine_profile_title);
        //right
        TextView refresh = (TextView) mNav.findViewById(R.id.nav_btn_right);
        refresh.setCompoundDrawables(null, null, null, null);
        refresh.setText(R.string.explore_topic_profile_intro_refresh);
        refresh.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
        refresh_layout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        refresh_layout.setVisibility(View.GONE);
        // The left container, the back button and the right button all get the same width, twice
        // the nav height dimension, so a 48 px dimension gives 96 px for each.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
        RelativeLayout.LayoutParams refreshParams = (RelativeLayout.LayoutParams) refresh.getLayoutParams();
        refreshParams.width = backWidth;
        refresh.setLayoutParams(refreshParams);
    }

    /**
     * getLocalMe(null) returns the locally stored user, which replaces the freshly built empty
     * entity. The nickname and signature fields are then filled from it.
     */
    private void initData() {
        meEntity = new YSMeEntity();
        meEntity = meEntity.getLocalMe(null);
        txtNickname.setText(meEntity.nickname);
        edSignature.setText(meEntity.signature);
        // When compareAvatarFlag accepts the entity's flag, "!240" is appended to the avatar URL;
        // otherwise the stored URL is used unchanged.
        String avatarUrl = StringUtil.compareAvatarFlag(meEntity.avatarFlag) ? meEntity.avatar + "!240"
                : meEntity.avatar;
        // Loads the avatar asynchronously with a round listener. A failure is only logged, and the
        // view keeps whatever it showed before.
        ImageLoader.getInstance().displayImage(avatarUrl, new ImageLoaderViewAware(imgAvatar),
                new YSImageLoadingRoundListener(200) {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                    }
                });
    }

    private void initViewData() {
        // The right nav button is visible only while the signature field has focus, so the save
        // action exists only during editing; losing focus hides it again.
        edSignature.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    refresh_layout.setVisibility(View.VISIBLE);
                } else {
                    refresh_layout.setVisibility(View.GONE);
                }
            }
        });
        // Read after a 200 ms delay rather than at once; until the runnable runs, fragmentPosition
        // keeps its initial 0.
        edSignature.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentPosition = getFragmentPosition();
            }
        }, 200);
        // EventCenter delivers PhotoLocalSingleMessage here when a photo is chosen in the local
        // photo screen. The handler acts only when the message's position matches this fragment
        // and its path is non-empty; it then stores the path and starts a crop with
        // CROP_PHOTO_RESULT.
        eventHandler = new EventHandler() {
            public void onEvent(PhotoLocalSingleMessage message) {
                //本地照片返回，直接执行裁剪功能
                if (message.fragmentPosition == fragmentPosition && !TextUtils.isEmpty(message.path)) {
                    photoPath = message.path;
                    cutImgPhoto(photoPath, CROP_PHOTO_RESULT);
                }
            }

        };
        // The handler is bound to mContext and registered through tryToRegisterIfNot.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_profile_avatar:
                this.refreshAvatar();
                break;
            case R.id.user_profile_nickname:
                this.refreshNickname();
                break;
            case R.id.user_profile_personal:
                // Each of the three detail rows pushes a new fragment that receives the current
                // entity as the parcelable "meEntity" argument and slides in from the right.
                // Nothing happens while the entity is null.
                if (meEntity != null) {
                    YSMePersonalFragment fragment = new YSMePersonalFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meEntity", meEntity);
                    fragment.setArguments(bundle);
                    mCallback.addContent(fragment, R.anim.next_right_in);
                }
                break;
            case R.id.user_profile_sign_info:
                if (meEntity != null) {
                    YSMeSignInfoFragment fragment = new YSMeSignInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meEntity", meEntity);
                    fragment.setArguments(bundle);
                    mCallback.addContent(fragment, R.anim.next_right_in);
                }
                break;
            case R.id.user_profile_sns_info:
                if (meEntity != null) {
                    YSMeSnsInfoFragment fragment = new YSMeSnsInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meEntity", meEntity);
                    fragment.setArguments(bundle);
                    mCallback.addContent(fragment, R.anim.next_right_in);
                }
                break;
            case R.id.nav_layout_left:
                this.onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                this.refreshSignature();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while the signature field has focus, which is also when the save button is
     * visible. Clearing focus first hides the button through the focus listener, so a repeated
     * call finds no focus and does nothing.
     */
    private void refreshSignature() {
        if (edSignature.hasFocus()) {
            edSignature.clearFocus();
            final String signature = edSignature.getText().toString();
            // The loading dialog is shown before the request, and both the success and failure
            // callbacks dismiss it.
            LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
            this.meEntity.loadMeRefreshSignature(signature, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LoadDialog.getInstance(null).dismiss();
                    boolean success = response.optBoolean("success");
                    String message = response.optString("message");
                    // The server's "success" flag chooses the outcome. If true, a smiley toast is
                    // shown and a MeProfileMessage is posted with only the signature set; if
                    // false, a plain toast shows the server's message.
                    if (success) {
                        ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
                        MeProfileMessage event = new MeProfileMessage(signature, null, null, null, null);
                        EventCenter.getInstance().post(event);
                    } else {
                        ToastDialog.getInstance(null).setToastText(message).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LoadDialog.getInstance(null).dismiss();
                    // After an HTTP failure the dialog is dismissed and the rest is left to the
                    // base handler.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });

        }
    }

    /**
     * Opens an edit dialog prefilled with the current nickname. The left button only closes it;
     * the right button closes it, checks the length and sends the name.
     */
    private void refreshNickname() {
        final EditDialog dialog = new EditDialog(mContext);
        dialog.setTitleText(R.string.edit_dialog_nick_title);
        dialog.setIntroText(R.string.edit_dialog_nick_intro);
        dialog.setEditHint(R.string.app_str_null);
        dialog.setEditText(meEntity.nickname);
        dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {
                dialog.dismiss();
            }

            @Override
            public void setRightBtnClickListener() {
                dialog.dismiss();
                final String nickname = dialog.getEditContent();
                // A nickname must be 2 to 10 characters long. Otherwise a toast reports the
                // shortfall or the excess and no request is made: a 1-character name reports 1
                // missing, and a 13-character name reports 3 too many.
                if (nickname.length() < 2) {
                    String info = mContext.getResources().getString(R.string.me_profile_nick_info_short);
                    ToastDialog.getInstance(null).setToastText(
                            String.format(info, 2 - nickname.length())).show();
                } else if (nickname.length() > 10) {
                    String info = mContext.getResources().getString(R.string.me_profile_nick_info_long);
                    ToastDialog.getInstance(null).setToastText(
                            String.format(info, nickname.length() - 10)).show();
                } else {
                    LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                    meEntity.loadMeRefreshNickname(nickname, new YSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            LoadDialog.getInstance(null).dismiss();
                            boolean success = response.optBoolean("success");
                            String message = response.optString("message");
                            // Only after the server reports success are the entity and the label
                            // updated, and a MeProfileMessage is posted carrying only the
                            // nickname.
                            if (success) {
                                ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message + "\n").show();
                                meEntity.nickname = nickname;
                                txtNickname.setText(nickname);
                                MeProfileMessage event = new MeProfileMessage(null, nickname, null, null, null);
                                EventCenter.getInstance().post(event);
                            } else {
                                ToastDialog.getInstance(null).setToastText(message).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            LoadDialog.getInstance(null).dismiss();
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a two-entry menu with camera and album icons, both in white, each entry mapped to its
     * own view id. The click listener is attached after the menu is shown.
     */
    private void refreshAvatar() {
        String[] name = {"拍照", "相册"};
        int[] ress = {R.drawable.as_camera, R.drawable.as_album};
        int[] colors = {Color.WHITE, Color.WHITE};
        MoreDialog.getInstance(null).resetMenuDialogButton(R.string.user_mine_profile_set_avatar,
                name, ress, colors, new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02},
                new boolean[]{true, true}).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        MoreDialog.getInstance(null).dismiss();
                        // Each choice first dismisses the menu and then acts 200 ms later, posted
                        // through a view onto the UI thread.
                        txtNickname.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(  MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The camera writes into a new file from
                                    // FileUtil.createCameraImgFile, and its path is kept in
                                    // photoPath so the camera result can be cropped. If creating
                                    // the file throws IOException, the error is logged and no
                                    // camera opens.
                                    File photoSaveTargetPathName = FileUtil.createCameraImgFile(mContext);
                                    photoPath = photoSaveTargetPathName.getAbsolutePath();
                                    Uri mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                    intent.putExtra("return-data", false);
                                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                                    startActivityForResult(intent, CAMERA_RESULT);
                                } catch (IOException e) {
                                    YSLog.i(TAG, e.toString());
                                }
                            }
                        }, 200);
                        break;
                    case R.id.id_morelayout_user_data_02:
                        MoreDialog.getInstance(null).dismiss();
                        txtNickname.postDelayed(new Runnable() {
                            public void run() {
                                // The album choice opens the local photo fragment. Its result
                                // comes back through the PhotoLocalSingleMessage handler, not
                                // through onActivityResult.
                                YSPhotoLocalSingleFragment fragment = new YSPhotoLocalSingleFragment();
                                mCallback.addContent(fragment, R.anim.next_bottom_in);
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Makes two chained requests. The file goes to the storage service first, and only when that
     * succeeds does loadMeRefreshAvatar send the returned url to the server. The progress dialog
     * follows the upload, and whichever comes last, the dialog finishing or the server reply,
     * closes the dialog and shows the toast.
     */
    private void uploadPhoto(final String photoPath, final boolean deleteFile) {
        File localFile = new File(photoPath);
        try {
            // Reset for each upload, so the finished listener waits for this upload's server reply
            // rather than reusing an earlier one.
            createSuccess = false;
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setToastText(R.string.dialog_wait_to_upload).show();
            progressDialog.setOnLoadingFinishedListener(new ProgressDialog.OnLoadingFinishedListener() {
                @Override
                public void onLoadingFinished() {
                    if (createSuccess) {
                        progressDialog.dismiss();
                        ToastDialog.getInstance(null).show();
                    }
                }
            });
            CommonUpYunResponseTaker.post(CommonUpYunSaveKey.getUserAvatarUrl(),
                    localFile, new YSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            YSLog.i(TAG, response.toString());
                            // The entity's avatar is set to a fixed host prefix plus the returned
                            // url, and its flag to "yes", before the server confirms. The server
                            // receives only the bare url.
                            String url = response.optString("url");
                            meEntity.avatar = "http://avatars.example/" + url;
                            meEntity.avatarFlag = "yes";
                            meEntity.loadMeRefreshAvatar(url, new YSJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // If the upload bar has already reached 100, the dialog closes
                                    // here; otherwise onLoadingFinished closes it later, once it
                                    // sees createSuccess.
                                    if (progressDialog.getCurrentProgress() >= 100.0F) {
                                        progressDialog.dismiss();
                                    }
                                    createSuccess = true;
                                    String message = response.optString("message");
                                    boolean success = response.optBoolean("success");
                                    if (success) {
                                        // The toast text is only set here. It is shown just below
                                        // if the dialog is already gone, or otherwise by
                                        // onLoadingFinished.
                                        ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message);
                                        MeProfileMessage event = new MeProfileMessage(null, null, meEntity.avatar,
                                                meEntity.avatarFlag, null);
                                        EventCenter.getInstance().post(event);
                                    } else {
                                        ToastDialog.getInstance(null).setToastText(message);
                                    }
                                    if (!progressDialog.isShowing()) {
                                        ToastDialog.getInstance(null).show();
                                    }
                                    // The local file is deleted after any server reply when
                                    // deleteFile is true, and both callers pass true. The failure
                                    // paths keep the file.
                                    if (deleteFile) {
                                        FileUtil.deleteFile(photoPath);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    progressDialog.dismiss();
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            progressDialog.dismiss();
                            YSLog.i(TAG, responseString);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // Progress is a whole percent; for example, 512 of 2048 bytes gives
                            // 25.
                            int progress = (int) (bytesWritten * 1.0 / totalSize * 100.0);
                            progressDialog.setProgress(progress);
                        }
                    });
        } catch (Exception e) {
            // An exception while building the dialog or starting the post is printed, and the
            // upload does not go ahead.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    cutImgPhoto(photoPath, CROP_CAMERA_RESULT);
                }
                break;
            case CROP_CAMERA_RESULT: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ImageLoader.getInstance().displayImage("file://" + photoPath, new ImageLoaderViewAware(imgAvatar),
                            new YSImageLoadingRoundListener(200) {
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                                }
                            });
                    uploadPhoto(photoPath, true);
                }
            }
            break;
            case CROP_PHOTO_RESULT: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // After a gallery crop, the code waits 200 ms and then goes back using the
                    // bottom-out animation, the counterpart of the bottom-in used to open the
                    // local photo screen.
                    imgAvatar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBack(R.anim.next_bottom_out);
                            // Removes the disk and memory cache entries for this file URI, so the
                            // loader reads the file again instead of reusing a cached bitmap
                            // stored under the same URI.
                            DiskCacheUtils.removeFromCache("file://" + photoPath, ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache("file://" + photoPath, ImageLoader.getInstance().getMemoryCache());
                            ImageLoader.getInstance().displayImage("file://" + photoPath, new ImageLoaderViewAware(imgAvatar),
                                    new YSImageLoadingRoundListener(200) {
                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                                        }
                                    });
                            uploadPhoto(photoPath, true);
                        }
                    }, 200);
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(photoPath)) {
            File file = new File(photoPath);
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
        }
    }

    /**
     * Starts the crop activity on the given image with a 1:1 aspect ratio, writing to a new file
     * instead of returning the data. photoPath is switched to that output before launch, so the
     * result handlers read the cropped file. If the output file can't be created, nothing is
     * launched.
     */
    private void cutImgPhoto(String path, int result) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri uri = Uri.fromFile( new File(path));
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX,aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            File outFile = FileUtil.createCameraImgFile(mContext);
            photoPath = outFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile)); // 输出文件
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, result);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        if (v != null && (v instanceof EditText)) {
            // The view's window position is compared with the event's X and Y. The bounds are
            // strict, so a touch exactly on an edge counts as outside the field.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                shouldHide = false;
            }else if (nav_bar_height > event.getY()
                    && (CommonConstant.MOBSCREENWIDTH/2) < event.getX()) {
                //点击导航栏右侧区域
                shouldHide = false;
            }else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
