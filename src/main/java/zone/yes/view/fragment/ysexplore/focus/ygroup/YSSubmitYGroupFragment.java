/*
 * Collects a cover photo and an intro text for a new group, uploads the photo, then sends a group
 * request that carries the uploaded photo's url. onCreateView builds the view once and reads the
 * title, class strings, scope, belong and back label from the arguments. Tapping the photo opens
 * YSPhotoLocalSingleFragment, whose PhotoLocalSingleMessage is caught by the event handler to set
 * photoPath. Tapping the right nav button checks the input and calls uploadPhoto. When the upload
 * succeeds, a public, open group goes through applyPublicGroup as a ticket apply, and every other
 * group goes through applyOtherGroup as a direct create. A ProgressDialog and the shared
 * ButtonDialog instance coordinate through createSuccess so that the result dialog appears only
 * after the progress dialog is gone.
 */
package zone.yes.view.fragment.ysexplore.focus.ygroup;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonUpYunSaveKey;
import zone.yes.common.taker.CommonUpYunResponseTaker;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ystopic.YSTopicLiteHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysexplore.focus.FocusEventMessage;
import zone.yes.modle.event.message.ysexplore.focus.GroupCreateMessage;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class YSSubmitYGroupFragment extends YSAbstractMainFragment {

    public static final String TAG = YSSubmitYGroupFragment.class.getName();
    /**
     * Group title from the "title" argument; it is shown in mTitle and sent as the name in both
     * group requests. It stays empty when the fragment has no arguments.
     */
    private String titleStr = "";
    /**
     * Class strings sent with the group request; the two empty strings remain only when no
     * arguments are given, otherwise the "classStrs" argument replaces them.
     */
    private String[] classStrs = {"", ""};
    /**
     * Compared with the topic enum ordinals in the upload callback to choose between the apply
     * path and the create path; stays 0 without arguments.
     */
    private int scope;
    private int belong;

    private LinearLayout mNav;
    private TextView mTitle;
    private TextView back;
    private EditText mEditIntro;

    private TextView mPhoto;
    private ImageView uploadPhoto;
    /**
     * Set only by the PhotoLocalSingleMessage handler; while it is null or empty, submitting shows
     * the photo error toast instead of uploading.
     */
    private String photoPath;

    /**
     * Both entities are used only to issue their requests; their own fields are never read here.
     */
    private YSTicketEntity ticketEntity = new YSTicketEntity();
    private YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity();


    /**
     * Becomes true once either group request answers, whether or not the server reports success,
     * and is never reset. The progress dialog's finished listener reads it to show a result dialog
     * that was held back while the upload bar was still below 100.
     */
    private boolean createSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a repeat call returns the same view without rebuilding
        // it and without registering the event handler a second time.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_explore_focus_ygroup_submit, container, false);
            initView(contentView);
            initViewData();
            initData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        mEditIntro = (EditText) view.findViewById(R.id.explore_ygroup_submit_create_intro);

        mPhoto = (TextView) view.findViewById(R.id.explore_ygroup_submit_upload_txt);
        uploadPhoto = (ImageView) view.findViewById(R.id.explore_ygroup_submit_upload_photo);

        mTitle = (TextView) view.findViewById(R.id.explore_focus_create_submit_txt);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_explore_focus_create_ygroup_public_group);

        TextView next = (TextView) mNav.findViewById(R.id.nav_btn_right);
        next.setCompoundDrawables(null, null, null, null);
        next.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
        next.setText(R.string.nav_bar_explore_focus_create_ygroup_submit);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_focus_create_ygroup_submit_title);

        // Twice the nav height is given to the left and right containers and to their buttons, so
        // both sides of the nav bar take the same width.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftLayoutParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftLayoutParams.width = width;
        navLeftLayout.setLayoutParams(navLeftLayoutParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = width;
        back.setLayoutParams(backParams);

        RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams navRightLayoutParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
        navRightLayoutParams.width = width;
        navRightLayout.setLayoutParams(navRightLayoutParams);

        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) next.getLayoutParams();
        nextParams.width = width;
        next.setLayoutParams(nextParams);
    }

    private void initViewData() {
        // EventCenter delivers PhotoLocalSingleMessage to this method by its parameter type; a
        // message with an empty path is ignored and leaves any earlier photo in place.
        eventHandler = new EventHandler() {
            public void onEvent(PhotoLocalSingleMessage message) {
                if (!TextUtils.isEmpty(message.path)) {
                    photoPath = message.path;
                    mPhoto.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("file://" + message.path, new ImageLoaderViewAware(uploadPhoto), new YSImageLoadingListener(200) {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                        }
                    });
                    // Closes the picker with next_bottom_out, the counterpart of the
                    // next_bottom_in animation used when onClick added it.
                    onBack(R.anim.next_bottom_out);
                }
            }
        };
        // Registers the handler with this context only if it is not already registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleStr = bundle.getString("title");
            classStrs = bundle.getStringArray("classStrs");
            scope = bundle.getInt("scope");
            belong = bundle.getInt("belong");
            int backRes = bundle.getInt("backRes");
            // Labels longer than four characters are cut with an ellipsis. For example, a
            // six-character label "ABCDEF" shows as "ABCD...", while a label of exactly four
            // characters is shown whole.
            if (backRes > 0) {
                String backSrt = mContext.getString(backRes);
                back.setText(backSrt.length() > 4 ? backSrt.substring(0, 4) + "..." : backSrt);
            }
            mTitle.setText(titleStr);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the id picks the action here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.explore_ygroup_submit_upload_photo:
                YSPhotoLocalSingleFragment singleFragment = new YSPhotoLocalSingleFragment();
                mCallback.addContent(singleFragment, R.anim.next_bottom_in);
                break;
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                // Checks run in a fixed order: photo first, then a non-empty intro, then an intro
                // of at least 10 characters. A 9-character intro with a photo chosen shows the
                // length error, and nothing is uploaded until all three checks pass.
                final String infoStr = mEditIntro.getText().toString();
                if (!TextUtils.isEmpty(photoPath)) {
                    if (!TextUtils.isEmpty(infoStr)) {
                        if (infoStr.length() >= 10) {
                            uploadPhoto(infoStr);
                        } else {
                            ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_upload_intro_length_error).show();
                        }
                    } else {
                        ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_upload_intro_error).show();
                    }
                } else {
                    ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_upload_photo_error).show();
                }
                break;

        }
    }

    private void uploadPhoto(final String intro) {
        File localFile = new File(photoPath);
        try {
            // Stops a new photo being picked while this one uploads. It is turned back on only
            // when the upload or the group request fails.
            uploadPhoto.setClickable(false);
            // A new progress dialog is made for each submit and passed to the group request
            // handlers, so they can dismiss it and test its progress.
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setToastText(R.string.dialog_wait_to_upload).show();
            progressDialog.setOnLoadingFinishedListener(new ProgressDialog.OnLoadingFinishedListener() {
                @Override
                public void onLoadingFinished() {
                    // If the group response came back while the bar was below 100, nothing has
                    // been shown yet; reaching 100 now dismisses the bar and shows the prepared
                    // result dialog.
                    if (createSuccess) {
                        progressDialog.dismiss();
                        ButtonDialog.getInstance(null).show();
                    }
                }
            });
            // Uploads the file under the group save key. On success the JSON response's "url"
            // field becomes the photo url of the group request.
            CommonUpYunResponseTaker.post(CommonUpYunSaveKey.getUserGroupUrl(), localFile, new YSJsonHttpResponseHandler() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Multiplying by 1.0 forces floating-point division before the cast. For
                    // example, 512 bytes written of 2048 gives 0.25 * 100 = 25 percent.
                    int percent = (int) (bytesWritten * 1.0 / totalSize * 100);
                    progressDialog.setProgress(percent);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    YSLog.i(TAG, response.toString());
                    // Only the combination belong public and scope open goes through the ticket
                    // apply; any other combination creates the group directly.
                    if (belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_PUBLIC.belongOrdinal &&
                            scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN.scopeOrdinal)
                        applyPublicGroup(response, intro, progressDialog);
                    else applyOtherGroup(response, intro, progressDialog);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // An upload failure closes the bar and makes the photo clickable again, so the
                    // user can pick another photo and submit again.
                    progressDialog.dismiss();
                    uploadPhoto.setClickable(true);
                    YSLog.i(TAG, responseString);
                }
            });
        } catch (Exception e) {
            // Any exception raised while setting up the upload is only printed; no toast or dialog
            // tells the user.
            e.printStackTrace();
        }

    }

    private void applyPublicGroup(JSONObject response, String intro, final ProgressDialog progressDialog) {
        // Sends the title, the uploaded photo url, the intro and the class strings as a group
        // application.
        ticketEntity.loadGroupApply(titleStr, response.optString("url"), intro, classStrs, new YSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The bar is closed here only if the upload already reported 100; otherwise it
                // stays open and its finished listener shows the result.
                if (progressDialog.getCurrentProgress() >= 100) {
                    progressDialog.dismiss();
                }
                // The result dialog cannot be cancelled until one of its buttons is pressed, and
                // each button turns cancelling back on before leaving.
                ButtonDialog.getInstance(null).setCancelable(false);
                String resultStr = response.optString("message");
                boolean isSuccess = response.optBoolean("success");
                // Set whether or not the server reports success, because the held-back dialog must
                // appear in both cases.
                createSuccess = true;
                if (isSuccess) {
                    ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_success);
                    ButtonDialog.getInstance(null).setContentText(resultStr);
                    ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_back);
                    ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_know);
                    ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                        @Override
                        public void setLeftBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            // On success both buttons leave through the same onBack(-3) call,
                            // while on failure both leave with next_right_out.
                            onBack(-3);
                        }

                        @Override
                        public void setRightBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            onBack(-3);
                        }
                    });
                } else {
                    ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_fail);
                    ButtonDialog.getInstance(null).setContentText(resultStr);
                    ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                    ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure);
                    ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                        @Override
                        public void setLeftBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            onBack(R.anim.next_right_out);
                        }

                        @Override
                        public void setRightBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            onBack(R.anim.next_right_out);
                        }
                    });
                }
                // Shows the dialog now only when the bar is already gone; otherwise
                // onLoadingFinished shows it once the upload reaches 100.
                if (!progressDialog.isShowing()) ButtonDialog.getInstance(null).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed apply request closes the bar and re-enables photo picking, so the user
                // can submit again.
                progressDialog.dismiss();
                uploadPhoto.setClickable(true);
                YSLog.i(TAG, responseString);
            }
        });
    }

    private void applyOtherGroup(JSONObject response, String intro, final ProgressDialog progressDialog) {
        // The TOPIC_CREATE_GROUP type makes the handler deliver its result to onSuccessCreateGroup
        // with the success flag, the message and the parsed topic.
        YSTopicLiteHttpResponseHandler topicLiteHttpResponseHandler = new YSTopicLiteHttpResponseHandler(YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_CREATE_GROUP) {
            @Override
            public void onSuccessCreateGroup(int statusCode, boolean isSuccess, String resultStr, final YSTopicLiteEntity topicLite) {
                // Same hand-off as in applyPublicGroup: dismiss now only if the upload finished,
                // otherwise the progress dialog's listener shows the result.
                if (progressDialog.getCurrentProgress() >= 100) {
                    progressDialog.dismiss();
                }
                ButtonDialog.getInstance(null).setCancelable(false);
                createSuccess = true;
                if (isSuccess) {
                    ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_success);
                    ButtonDialog.getInstance(null).setContentText(resultStr);
                    ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_back);
                    ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_know);
                    ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                        @Override
                        public void setLeftBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            // On success this path does not go back itself. Both buttons show a
                            // load dialog and post GroupCreateMessage, then
                            // FocusAttentionEventMessage, each carrying the created topic, for
                            // other subscribers to handle.
                            LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_load).show();
                            GroupCreateMessage message = new GroupCreateMessage(topicLite);
                            EventCenter.getInstance().post(message);
                            FocusEventMessage.FocusAttentionEventMessage message1 = new FocusEventMessage.FocusAttentionEventMessage(topicLite);
                            EventCenter.getInstance().post(message1);
                        }

                        @Override
                        public void setRightBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_load).show();
                            GroupCreateMessage message = new GroupCreateMessage(topicLite);
                            EventCenter.getInstance().post(message);
                            FocusEventMessage.FocusAttentionEventMessage message1 = new FocusEventMessage.FocusAttentionEventMessage(topicLite);
                            EventCenter.getInstance().post(message1);
                        }
                    });
                } else {
                    ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_fail);
                    ButtonDialog.getInstance(null).setContentText(resultStr);
                    ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                    ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure);
                    ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                        @Override
                        public void setLeftBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            // On failure both buttons only close the dialogs and go back with
                            // next_right_out; no event is posted.
                            onBack(R.anim.next_right_out);
                        }

                        @Override
                        public void setRightBtnClickListener() {
                            progressDialog.dismiss();
                            ButtonDialog.getInstance(null).dismiss();
                            ButtonDialog.getInstance(null).setCancelable(true);
                            onBack(R.anim.next_right_out);
                        }
                    });
                }
                // Shown immediately only once the bar has closed, so the two dialogs never appear
                // together.
                if (!progressDialog.isShowing()) ButtonDialog.getInstance(null).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed create request closes the bar and re-enables photo picking, as the
                // other failure handlers do.
                progressDialog.dismiss();
                uploadPhoto.setClickable(true);
                YSLog.i(TAG, responseString);
            }
        };
        // Belong and scope are passed through with the title, the photo url from the upload
        // response and the intro; the same class array fills both class parameters.
        topicLiteEntity.loadGreateGroup(titleStr, response.optString("url"), intro, belong, scope, classStrs, classStrs, topicLiteHttpResponseHandler);
    }

    @Override
    public String getFragmentTag() {
        // The tag is the fully qualified class name.
        return TAG;
    }
}
