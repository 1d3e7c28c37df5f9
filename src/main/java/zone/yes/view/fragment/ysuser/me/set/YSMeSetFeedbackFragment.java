/*
 * Shows a feedback form with a text box and one optional photo, and sends both to the server when
 * the right nav button is tapped. onCreateView builds the views once, loads the stored local user
 * into meEntity, and registers an event handler. The handler takes the picked photo from the local
 * photo picker, but only when the message's fragmentPosition matches the position this fragment
 * recorded. sendFeedback sends text-only feedback directly; with a photo, it uploads the photo
 * through UploadManager first and sends the returned url with the text. A keyboard listener moves
 * the photo chooser row so it stays directly above the keyboard.
 */
package zone.yes.view.fragment.ysuser.me.set;

import android.graphics.Rect;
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

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.manager.upload.UploadManager;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.KeyboardLayout;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;

/**
 * Class: 服务反馈
 */
public class YSMeSetFeedbackFragment extends YSAbstractMainFragment {

    public static final String TAG = YSMeSetFeedbackFragment.class.getName();

    private KeyboardLayout mKeyboard;
    private LinearLayout mNav, mChoseLayout;
    private EditText mEdit;
    private ImageView mImgPhoto;
    private TextView mTxtPhoto;

    private int nav_bar_height;

    /**
     * Starts as a blank entity only so getLocalMe can be called on it; initView replaces it with
     * the stored local user. That user supplies the hint's nickname and sends the feedback.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    /**
     * Stays null until a picker event arrives with a non-empty path. sendFeedback uses it to
     * choose between the direct send and the upload-then-send branch.
     */
    private String photoPath;
    /**
     * Stays 0 until the delayed runnable in initViewData sets it. Photo events are matched against
     * this value.
     */
    private int fragmentPosition = 0;

    public YSMeSetFeedbackFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across calls, so views, listeners and the event handler are set up
        // only once per fragment instance.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_user_mine_set_feedback, container, false);
            initView(contentView);
            initViewData();
            initListener();
            // Navigation bar height in pixels plus the status bar height, truncated to int.
            nav_bar_height = (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight) + CommonConstant.MOBSTATUSHEIGHT;
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        this.mKeyboard = (KeyboardLayout) view.findViewById(R.id.keyboard_set_feedback);

        this.mChoseLayout = (LinearLayout) view.findViewById(R.id.ll_set_chose_layout);
        this.mImgPhoto = (ImageView) view.findViewById(R.id.iv_set_chose_photo);
        this.mTxtPhoto = (TextView) view.findViewById(R.id.tv_set_chose_photo);

        this.mEdit = (EditText) view.findViewById(R.id.ed_set_feedback);
        // Stretches the text box between the nav bar and the chooser row so it fills the space
        // between them. The cast needs the box's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) mEdit.getLayoutParams();
        editParams.addRule(RelativeLayout.BELOW, R.id.nav_layout);
        editParams.addRule(RelativeLayout.ABOVE, R.id.ll_set_chose_layout);
        mEdit.setLayoutParams(editParams);

        // Must run before the hint is set, because the hint string is formatted with this user's
        // nickname.
        this.meEntity = meEntity.getLocalMe(null);
        this.mEdit.setHint(mContext.getResources().getString(R.string.user_set_ticket_hint, meEntity.nickname));

        this.mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        this.mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView tilte = (TextView) this.mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.user_set_ticket);

        TextView back = (TextView) this.mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);

        TextView send = (TextView) this.mNav.findViewById(R.id.nav_btn_right);
        // Clearing all four compound drawables leaves the right nav button as text only.
        send.setCompoundDrawables(null, null, null, null);
        send.setText(R.string.user_set_ticket_send);
        send.setTextColor(mContext.getResources().getColor(R.color.ys_blue));

        // Both side buttons get twice the nav height as their width. For example, a 48 px nav
        // height gives 96 px buttons.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) this.mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);

        RelativeLayout.LayoutParams sendParams = (RelativeLayout.LayoutParams) send.getLayoutParams();
        sendParams.width = backWidth;
        send.setLayoutParams(sendParams);
    }

    private void initViewData() {

        // The position is read 200 ms later. Until then fragmentPosition is still 0, so an event
        // tagged with position 0 would match during that window.
        mChoseLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentPosition = getFragmentPosition();
            }
        }, 200);

        eventHandler = new EventHandler() {

            public void onEvent(PhotoLocalSingleMessage event) {
                // Only messages whose position equals this fragment's position are handled. Picks
                // meant for other fragments are ignored.
                if (event.fragmentPosition == fragmentPosition) {

                    // An empty path leaves the form and the picker unchanged.
                    if (TextUtils.isEmpty(event.path)) return;

                    ImageLoader.getInstance().displayImage("file://" + event.path, new ImageLoaderViewAware(mImgPhoto), new YSImageLoadingListener(200));
                    setPhotoItemHeight(R.dimen.me_set_chose_layout_height, 0);
                    mTxtPhoto.setText(R.string.user_set_ticket_switch);
                    photoPath = event.path;
                    onBack(R.anim.next_bottom_out);
                }
            }
        };
        // The handler is bound to mContext. tryToRegisterIfNot registers it only if it is not
        // already registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    private void initListener() {

        this.mKeyboard.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state, int bottom) {

                // Before API level 19 the reported keyboard bottom is reduced by the status bar
                // height.
                if (Build.VERSION.SDK_INT < 19) {
                    bottom -= CommonConstant.MOBSTATUSHEIGHT;
                }

                // Keeps the chooser row's visible height and moves it so its bottom sits at the
                // keyboard edge. For example, a visible height of 120 and a bottom of 900 lay it
                // out from 780 to 900. Calling layout() directly leaves the layout params
                // unchanged.
                Rect inputViewRect = new Rect();
                mChoseLayout.getLocalVisibleRect(inputViewRect);
                int inputViewHeight = inputViewRect.bottom - inputViewRect.top;
                int top = bottom - inputViewHeight;
                mChoseLayout.layout(0, top, inputViewRect.right, bottom);
            }
        });
    }

    /**
     * Makes the thumbnail square from the height dimension. A margin resource of 0 means a zero
     * left margin instead of a resource lookup.
     */
    private void setPhotoItemHeight(int res_img_height, int res_left_margin) {
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) mImgPhoto.getLayoutParams();
        imgParams.leftMargin = res_left_margin == 0 ? 0 : (int) mContext.getResources().getDimension(res_left_margin);
        imgParams.height = (int) mContext.getResources().getDimension(res_img_height);
        imgParams.width = imgParams.height;
        mImgPhoto.setLayoutParams(imgParams);
    }

    /**
     * Returns without sending when both text and photo are empty. Whitespace-only text counts as
     * non-empty.
     */
    private void sendFeedback() {

        final String feedback = this.mEdit.getText().toString();

        if (TextUtils.isEmpty(feedback) && TextUtils.isEmpty(photoPath)) {
            return;
        }

        // Text-only branch. The shared LoadDialog stays up until the response arrives. On success
        // it hides the keyboard, closes the form and shows a smiley toast. On failure the form
        // stays open and only the message is shown.
        if (TextUtils.isEmpty(photoPath)) {
            LoadDialog.getInstance(null).show();

            meEntity.loadMeSendFeedBack(feedback, null, null, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS) {
                @Override
                public void onSuccessMessage(boolean isOk, String message) {
                    LoadDialog.getInstance(null).dismiss();
                    if (isOk) {
                        hideKeyInput();
                        onBack(R.anim.next_right_out);
                        ToastDialog.getInstance(null)
                                .setIcon(R.drawable.ys_smiley)
                                .setToastText(message + "\n").show();
                    } else {
                        ToastDialog.getInstance(null).setToastText(message).show();
                    }
                }
            });
        } else {
            // Photo branch. The upload runs first and the returned url goes in as the second
            // argument of loadMeSendFeedBack. UploadManager supplies the ProgressDialog, so
            // LoadDialog is not used here.
            UploadManager.getInstance(mContext).uploadSinglePhotoToUpyun(photoPath, new UploadManager.UploadSinglePhotoCallBack() {
                @Override
                public void uploadSuccess(String url, final ProgressDialog progressDialog) {
                    meEntity.loadMeSendFeedBack(feedback, url, null, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS) {
                        @Override
                        public void onSuccessMessage(boolean isOk, String message) {
                            // The progress dialog is closed here only once progress has reached
                            // 100.
                            if (progressDialog.getCurrentProgress() >= 100.0f) {
                                progressDialog.dismiss();
                            }

                            // Called for both outcomes, before the toast is prepared.
                            UploadManager.getInstance(mContext).setProgressFinishStatus(true);

                            // The toast is only configured here. It is shown below only when the
                            // progress dialog is no longer visible.
                            if (isOk) {
                                ToastDialog.getInstance(null)
                                        .setIcon(R.drawable.ys_smiley)
                                        .setToastText(message + "\n");
                            } else {
                                ToastDialog.getInstance(null).setToastText(message);
                            }
                            // If the dialog is still showing, closing the form is left to the
                            // ProgressDismissCallBack below.
                            if (!progressDialog.isShowing()) {
                                hideKeyInput();
                                onBack(R.anim.next_right_out);
                                ToastDialog.getInstance(null).show();
                            }
                        }
                    });
                }
            }, new UploadManager.ProgressDismissCallBack() {
                // Hides the keyboard and closes the form when UploadManager dismisses its progress
                // dialog.
                @Override
                public void dismiss() {
                    hideKeyInput();
                    onBack(R.anim.next_right_out);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the local photo picker from the bottom. The picked photo comes back through
            // the event handler set up in initViewData.
            case R.id.ll_set_chose_photo:
                YSPhotoLocalSingleFragment fragment = new YSPhotoLocalSingleFragment();
                this.mCallback.addContent(fragment, R.anim.next_bottom_in);
                break;

            case R.id.nav_layout_left:
                this.onBack(R.anim.next_right_out);
                break;

            case R.id.nav_layout_right:
                // sendFeedback does nothing when neither text nor a photo has been given.
                sendFeedback();
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
