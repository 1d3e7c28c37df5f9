/*
 * Hosts the signed-in user's friend-circle feed inside a child YSMyFriendCirclePhotoFragment and
 * builds a black navigation bar around it. Tapping the title opens a gallery/timeline style
 * picker, and the right button opens an add menu for camera, album or text. initViewData shows
 * locally stored items at once, then 200 ms later requests fresh items and passes them to the
 * child in whatever style meEntity.sssfui holds at that moment. The camera choice records its
 * output file in photoPath, and onActivityResult hands that path to FeatureActivity for editing.
 * Both menus share the single MoreDialog instance and replace its click listener each time one is
 * opened.
 */
package zone.yes.view.fragment.yschat.property.friendcircle;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yscamera.notes.YSAddNoteFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSMyFriendCircleFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMyFriendCircleFragment.class.getName();

    /**
     * Request code that links the camera intent started in addContentToFriendCircle to its
     * handling in onActivityResult.
     */
    private static final int RESULT_CAMERA = 4131;

    private YSMyFriendCirclePhotoFragment fragment;
    /**
     * Absolute path of the file the camera writes to; it is set before the capture starts and read
     * back in onActivityResult.
     */
    private String photoPath;
    private LinearLayout mNav;
    /**
     * Replaced in initViewData by the locally stored entity, whose sssfui field is the current
     * display style read by every callback below.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only the first time; later calls return the cached contentView,
        // so the child fragment and the network request are not created again.
        if(contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_my_friend_circle, container, false);
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView title = (TextView)mNav.findViewById(R.id.nav_content_txt);
        title.setText(R.string.me_chat_more_yfc);
        title.setVisibility(View.VISIBLE);
        Drawable drawableBottom = mContext.getResources().getDrawable(R.drawable.img_dotdotdot);
        // The dot image is drawn at a third of its intrinsic size under the title; taps on
        // nav_content_txt open the style picker in onClick.
        drawableBottom.setBounds(0, 0, drawableBottom.getIntrinsicWidth() / 3, drawableBottom.getIntrinsicHeight() / 3);
        title.setCompoundDrawables(null, null, null, drawableBottom);
        TextView back = (TextView)mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.dialog_btn_back);
        TextView search = (TextView)mNav.findViewById(R.id.nav_btn_right);
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.as_camera);
        // The right button gets the camera icon at full intrinsic size, and taps on
        // nav_layout_right open the add menu.
        drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
        search.setCompoundDrawables(drawableLeft, null, null, null);
        // The left area and the back button are both widened to twice the navigation height, e.g.
        // a 48 px height gives a 96 px width.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout)mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams)navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {
        fragment = new YSMyFriendCirclePhotoFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_friend_circle, fragment);
        transaction.commit();

        meEntity = meEntity.getLocalMe(null);
        // Cached items are shown only while keyBack is false. Gallery style takes the cached list
        // as is, while timeline style needs the first item to have a user with a non-zero id.
        if(meEntity.sssfui == YSMeEntity.ME_SHOW_STYLE.GALLERY && !keyBack) {
            fragment.setPhotoItem(meEntity.getLocalMeFriendCircle(null), Variable.ME_ID, YSMeEntity.ME_SHOW_STYLE.GALLERY);
        } else if(meEntity.sssfui == YSMeEntity.ME_SHOW_STYLE.TIMELINE && !keyBack) {
            List items = meEntity.getLocalMeFriendCircle(null);
            // getObjectAt is checked first, so items.get(0) is reached only when it returns an
            // element at index 0.
            if(CollectionUtil.getObjectAt(0, items) != null
                    && ((YSItemLiteEntity)items.get(0)).user != null && ((YSItemLiteEntity)items.get(0)).user.id != 0)
                fragment.setPhotoItem(items, Variable.ME_ID, YSMeEntity.ME_SHOW_STYLE.TIMELINE);
        }
        mNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request is sent with the current date-time from DateUtil and runs 200 ms
                // after setup.
                meEntity.loadMeFollowingUserItems(DateUtil.getDateTime(), new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FRIEND_ITEM_HEADER) {
                    @Override
                    public void onSuccessMeFriendCircle(int statusCode, List items) {
                        // The style is read when the response arrives, so a style chosen in the
                        // meantime decides how the fresh items are shown.
                        if(meEntity.sssfui == YSMeEntity.ME_SHOW_STYLE.GALLERY && !keyBack) {
                            fragment.setPhotoItem(items, Variable.ME_ID, YSMeEntity.ME_SHOW_STYLE.GALLERY);
                        } else if(meEntity.sssfui == YSMeEntity.ME_SHOW_STYLE.TIMELINE && !keyBack) {
                            fragment.setPhotoItem(items, Variable.ME_ID, YSMeEntity.ME_SHOW_STYLE.TIMELINE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure only reaches the base handler, so any cached items stay on
                        // screen.
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            }
        }, 200L);
    }

    private void switchFriendCircleStyle() {
        // Index 0 is gallery and index 1 is timeline, matching the order of names, ress and the
        // two button ids, so the current style is shown as checked.
        boolean[] checks = new boolean[2];
        checks[0] = (meEntity.sssfui == YSMeEntity.ME_SHOW_STYLE.GALLERY);
        checks[1] = (meEntity.sssfui == YSMeEntity.ME_SHOW_STYLE.TIMELINE);
        String[] names = {"画廊", "时间流"};
        int[] colors = {Color.WHITE, Color.WHITE};
        int[] ress = {R.drawable.as_item_gallery, R.drawable.as_item_timeline};
        MoreDialog.getInstance(null).resetMenuDialogButton(mContext.getResources().getString(R.string.me_chat_friend_circle_style_title),
                names, ress, colors,
                new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02}, new boolean[]{true, true}, checks).show();
        // The listener is set after show on the shared dialog and replaces whatever listener the
        // add menu left behind.
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        MoreDialog.getInstance(null).dismiss();
                        // Picking the style already in use only closes the dialog. Otherwise,
                        // after 200 ms, the child receives the new style ordinal and sssfui is
                        // updated, which the shown code holds only in memory on meEntity.
                        if(meEntity.sssfui != YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                            mNav.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.onCallBack(YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal);
                                    meEntity.sssfui = YSMeEntity.ME_SHOW_STYLE.GALLERY;
                                }
                            }, 200L);
                        }
                        break;
                    case R.id.id_morelayout_user_data_02:
                        MoreDialog.getInstance(null).dismiss();
                        if(meEntity.sssfui != YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
                            mNav.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.onCallBack(YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal);
                                    meEntity.sssfui = YSMeEntity.ME_SHOW_STYLE.TIMELINE;
                                }
                            }, 200L);
                        }
                        break;
                }
            }
        });
    }

    private void addContentToFriendCircle() {
        // The three parallel arrays and the three ids below share one order: camera, album, text.
        int[] names = {R.string.camera_photo, R.string.camera_album, R.string.camera_text};
        int[] ress = {R.drawable.show_menu_camera, R.drawable.show_menu_album, R.drawable.show_menu_text};
        int[] colors = {Color.WHITE, Color.WHITE, Color.WHITE};
        MoreDialog.getInstance(null).resetHorizontalDialogButton(mContext.getResources().getString(R.string.me_chat_friend_circle_add_title),
                names, ress, colors,
                new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03}).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        // 调用相机
                        MoreDialog.getInstance(null).dismiss();
                        try {
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // If createCameraImgFile throws IOException, the exception is only
                            // logged and the camera is not started, so photoPath keeps its
                            // previous value.
                            File photoSaveTargetPathName = FileUtil.createCameraImgFile(mContext);
                            photoPath = photoSaveTargetPathName.getAbsolutePath();
                            Uri mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
                            // With EXTRA_OUTPUT the camera writes the image to this file, and the
                            // RESULT_CAMERA result comes back through onActivityResult.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            intent.putExtra("return-data", false);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                            startActivityForResult(intent, RESULT_CAMERA);
                        } catch (IOException e) {
                            YSLog.i(TAG, e.toString());
                        }
                        break;
                    case R.id.id_morelayout_user_data_02:
                        // 调用相册
                        MoreDialog.getInstance(null).dismiss();
                        // The album is started with a plain startActivity, so nothing comes back
                        // to onActivityResult for it.
                        Intent intent = new Intent(mContext, AlbumActivity.class);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_null);
                        break;
                    case R.id.id_morelayout_user_data_03:
                        // 添加文字
                        MoreDialog.getInstance(null).dismiss();
                        // This local variable hides the child-fragment field. The note screen is
                        // handed to mCallback.addContent with the slide-up animation.
                        YSAddNoteFragment fragment = new YSAddNoteFragment();
                        mCallback.addContent(fragment, R.anim.next_bottom_in);
                        break;
                }
            }
        });
    }

    /**
     * Marked for Jelly Bean because Uri.normalizeScheme, used below, exists only from API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAMERA:
                if(resultCode == mContext.RESULT_OK) {
                    // 定义FEATURE activity
                    Uri imageUri = Uri.parse(photoPath);
                    File pictureDir = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(), FileUtil.IMAGE_ADOBE_PATH);

                    Intent intent = new Intent(LoadDialog.getInstance(null).getOwnContext(), FeatureActivity.class);
                    intent.setData(imageUri);
                    // The output target is built by string concatenation of the cache directory
                    // path and the first entry of IMAGE_ADOBE_PICTURE.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(pictureDir + FileUtil.IMAGE_ADOBE_PICTURE[0]).normalizeScheme());
                    ToolLoaderFactory.Tools[] tools = {ToolLoaderFactory.Tools.EFFECTS, ToolLoaderFactory.Tools.CROP, ToolLoaderFactory.Tools.ORIENTATION, ToolLoaderFactory.Tools.ENHANCE, ToolLoaderFactory.Tools.SHARPNESS, ToolLoaderFactory.Tools.LIGHTING, ToolLoaderFactory.Tools.COLOR, ToolLoaderFactory.Tools.SPLASH};
                    // The enum names of the eight editor tools are copied, in order, into a string
                    // array for the "tools-list" extra.
                    String[] array = new String[tools.length];
                    for (int i = 0; i < tools.length; i ++)
                        array[i] = tools[i].name();
                    intent.putExtra("tools-list", array);
                    // The editor is started with startActivity, so its result is not delivered to
                    // this method.
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The left area goes back with the slide-right-out animation, the right area opens the add
        // menu and the title opens the style picker.
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                addContentToFriendCircle();
                break;
            case R.id.nav_content_txt:
                switchFriendCircleStyle();
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
