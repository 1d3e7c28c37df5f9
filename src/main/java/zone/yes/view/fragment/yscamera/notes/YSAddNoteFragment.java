/*
 * Lets the user write a text note and publish it, with an optional album and a visibility scope.
 * onCreateView builds the screen only once, in this order: initData reads the album arguments,
 * initView uses them to set up the bar and the album preview, initViewData registers a handler for
 * album choices coming back as PhotoMultipleMessage, and initListener attaches the keyboard and
 * text listeners. itemEntity gathers the album id, the scope and the content. publishNote sends
 * these and, on success, goes back and posts MeAddPhotoRefreshMessage with that entity. Clicks on
 * the album row, the scope row and the two bar buttons are sent out from onClick.
 */
package zone.yes.view.fragment.yscamera.notes;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.KeyboardLayout;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yscamera.PhotoMultipleMessage;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoToAlbumFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSAddNoteFragment extends YSAbstractMainFragment {

    public static final String TAG = YSAddNoteFragment.class.getName();

    private KeyboardLayout mKeyboard;
    private LinearLayout mNav, mChoseLayout;
    private TextView nextBtn, mTxtAlbum, mTxtScope;
    private ImageView mImgAlbum, mImgScope;
    private EditText mEdit;

    /**
     * Holds the note being written (album id, scope and content) until publishNote sends it.
     */
    private YSItemEntity itemEntity = new YSItemEntity();

    /**
     * album_id stays 0 when there are no arguments, and 0 is treated as "no album" in initView and
     * in the album chooser.
     */
    private int album_id;
    private String album_cover, album_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_camera_add_note, container, false);
            // initData has to run before initView, because initView reads album_id, album_title
            // and album_cover to show the preselected album.
            initData();
            initView(contentView);
            initViewData();
            initListener();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, which means no album is
            // preselected.
            album_id = bundle.getInt("album_id");
            album_cover = bundle.getString("album_cover");
            album_title = bundle.getString("album_title");
        }
    }

    private void initView(View view) {

        mKeyboard = (KeyboardLayout) view.findViewById(R.id.add_note_keyboard);
        mChoseLayout = (LinearLayout) view.findViewById(R.id.add_note_chose_layout);
        mImgAlbum = (ImageView) view.findViewById(R.id.add_note_album_img);
        mTxtAlbum = (TextView) view.findViewById(R.id.add_note_album_txt);
        mImgScope = (ImageView) view.findViewById(R.id.add_note_scope_img);
        mTxtScope = (TextView) view.findViewById(R.id.add_note_scope_txt);
        mEdit = (EditText) view.findViewById(R.id.add_note_content);

        // Anchors the text field between the navigation bar and the chooser row so that it fills
        // the space between them.
        RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) mEdit.getLayoutParams();
        editParams.addRule(RelativeLayout.BELOW, R.id.nav_layout);
        editParams.addRule(RelativeLayout.ABOVE, R.id.add_note_chose_layout);
        mEdit.setLayoutParams(editParams);

        // 默认个人主页可见
        itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE;

        // contentView is the same view that was passed in as view, since onCreateView assigns it
        // before calling initView.
        mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setCompoundDrawables(null, null, null, null);
        back.setText(R.string.dialog_btn_cancel);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_note);

        nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        // The publish button starts gray; the TextWatcher in initListener turns it blue while the
        // field has text.
        nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
        nextBtn.setText(R.string.nav_bar_camera_add_photo_publish);
        nextBtn.setCompoundDrawables(null, null, null, null);
        nextBtn.setVisibility(View.VISIBLE);

        // Both the right area and the publish text are set to twice the navigation height wide,
        // which matches the back button.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
        navRightParams.width = backWidth;
        navRightLayout.setLayoutParams(navRightParams);
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
        nextParams.width = backWidth;
        nextBtn.setLayoutParams(nextParams);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) back.getLayoutParams();
        params.width = backWidth;
        back.setLayoutParams(params);

        // process album
        if (album_id != 0) {
            // Preselects the album from the arguments: it stores aid, shows the title in corner
            // brackets, loads the cover with "!240" appended to its URL, and switches to the large
            // square thumbnail with no left margin.
            itemEntity.aid = album_id;
            mTxtAlbum.setText("  「" + album_title + "」");
            ImageLoader.getInstance().displayImage(album_cover + "!240", new ImageLoaderViewAware(mImgAlbum), new YSImageLoadingListener(200));
            setAlbumItemHeight(R.dimen.camera_album_img_high_height, 0);
        }
    }

    private void initViewData() {
        eventHandler = new EventHandler() {
            @SuppressWarnings("unused")
            public void onEvent(PhotoMultipleMessage message) {
                // A message without an album entity is ignored. One with an empty title clears the
                // choice (aid 0, placeholder image, smaller thumbnail with a left margin). Both
                // branches then call onBack with the slide-down animation.
                if (message.albumEntity != null) {
                    if (!TextUtils.isEmpty(message.albumEntity.title)) {
                        itemEntity.aid = message.albumEntity.id;
                        mTxtAlbum.setText("  「" + message.albumEntity.title + "」");
                        ImageLoader.getInstance().displayImage(message.albumEntity.cover + "!240", new ImageLoaderViewAware(mImgAlbum), new YSImageLoadingListener(200));
                        setAlbumItemHeight(R.dimen.camera_album_img_high_height, 0);
                    } else {
                        itemEntity.aid = 0;
                        mTxtAlbum.setText(R.string.camera_photo_add_chose_album);
                        mImgAlbum.setImageBitmap(null);
                        mImgAlbum.setBackgroundResource(R.drawable.ed_album);
                        setAlbumItemHeight(R.dimen.camera_album_img_low_height, R.dimen.note_album_left_margin);
                    }
                    onBack(R.anim.next_bottom_out);
                }
            }
        };
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    private void initListener() {
        mKeyboard.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state, int bottom) {
                // Below KitKat, MOBSTATUSHEIGHT is taken off the reported bottom before it is
                // used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    bottom -= CommonConstant.MOBSTATUSHEIGHT;
                }
                // Moves the chooser row so that its bottom sits at the given bottom while it keeps
                // its visible height; for example, a bottom of 1000 and a height of 120 lay it out
                // from 880 to 1000. This is a direct layout() call, so a later layout pass can
                // place the row again.
                android.graphics.Rect inputViewRect = new Rect();
                mChoseLayout.getLocalVisibleRect(inputViewRect);
                int inputViewHeight = inputViewRect.bottom - inputViewRect.top;
                int top = bottom - inputViewHeight;
                mChoseLayout.layout(0, top, inputViewRect.right, bottom);
            }
        });

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This changes only the button color; publishNote checks for empty text on its
                // own.
                if (!TextUtils.isEmpty(s)) {
                    nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
                } else {
                    nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setAlbumItemHeight(int res_img_height, int res_left_margin) {
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) mImgAlbum.getLayoutParams();
        // A resource id of 0 gives a zero left margin; otherwise the margin comes from that
        // dimension. The width is set equal to the height, so the image stays square.
        imgParams.leftMargin = res_left_margin == 0 ? 0 : (int) mContext.getResources().getDimension(res_left_margin);
        imgParams.height = (int) mContext.getResources().getDimension(res_img_height);
        imgParams.width = imgParams.height;
        mImgAlbum.setLayoutParams(imgParams);
    }

    private void setUserScope() {
        // The names, icons, colors, ids and checks arrays are matched by index: index 0 is
        // homepage scope and index 1 is private scope.
        String[] name = {"个人主页可见", "只有自己可见"};

        int[] ress = {R.drawable.item_scope_homepage, R.drawable.item_scope_private};
        boolean[] bols = {true, true};
        int[] colors = {Color.WHITE, Color.WHITE};
        int[] ids = {R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02};
        // Marks the option that matches the current scope, so the dialog opens with the present
        // choice checked.
        boolean[] checks = {itemEntity.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE, itemEntity.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE};
        // The shared MoreDialog instance is set up again on every call, and its click listener is
        // replaced after show.
        MoreDialog.getInstance(null).setItemLeftMargin(0.32f);
        MoreDialog.getInstance(null).resetMenuDialogButton(mContext.getResources().getString(R.string.camera_photo_add_scope_title), name, ress, colors, ids, bols, checks).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.id_morelayout_user_data_01:
                        mImgScope.setBackgroundResource(R.drawable.item_scope_homepage_gray);
                        mTxtScope.setText(R.string.camera_photo_add_chose_scope_homepage);
                        // Picking an option updates the icon, the label and itemEntity.scope, and
                        // then closes the dialog.
                        itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE;
                        MoreDialog.getInstance(null).dismiss();
                        break;
                    case R.id.id_morelayout_user_data_02:
                        mImgScope.setBackgroundResource(R.drawable.item_scope_private_gray);
                        mTxtScope.setText(R.string.camera_photo_add_chose_scope_private);
                        itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE;
                        MoreDialog.getInstance(null).dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Passes the current album id (0 when none) to the album picker; the picker's choice comes
     * back as a PhotoMultipleMessage handled in initViewData.
     */
    private void addAlbum() {
        YSAddPhotoToAlbumFragment fragment = new YSAddPhotoToAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("album_id", itemEntity.aid);
        fragment.setArguments(bundle);
        mCallback.addContent(fragment, R.anim.next_bottom_in);
    }

    private void publishNote() {
        String content = mEdit.getText().toString();
        // Empty text shows a toast and sends no request.
        if (!TextUtils.isEmpty(content)) {
            itemEntity.content = content;
            // The load dialog is shown before the request and is closed in both the success and
            // the failure callbacks.
            LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
            itemEntity.loadItemPublishNote(new YSJsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LoadDialog.getInstance(null).dismiss();
                    // A missing or false "success" field is treated as a failure, and the server
                    // message is shown as a toast.
                    boolean success = response.optBoolean("success");
                    String message = response.optString("message");
                    if (success) {
                        // On success the screen goes back, shows the server message or a default
                        // success text, and posts MeAddPhotoRefreshMessage carrying itemEntity so
                        // that listeners can refresh.
                        onBack(R.anim.next_bottom_out);
                        ToastDialog.getInstance(null).setIcon(R.drawable.ys_success).setToastText((TextUtils.isEmpty(message) ? "发送成功" : message)).show();
                        MeEventMessage.MeAddPhotoRefreshMessage event = new MeEventMessage.MeAddPhotoRefreshMessage(itemEntity);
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
        } else {
            ToastDialog.getInstance(null).setToastText(R.string.me_note_content_null).show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_note_album_layout:
                addAlbum();
                break;
            case R.id.add_note_scope_layout:
                setUserScope();
                break;
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            case R.id.nav_layout_right:
                publishNote();
                break;
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Reacts only to the first back key event, not to repeats, and does nothing while the
        // inherited keyBack flag is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!keyBack) {
                onBack(R.anim.next_bottom_out);
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
