/*
 * Shows the photo gallery for one tag and lets the user add a photo to it from the camera or the
 * album. onCreateView builds the view once: initData reads the parcelable "tag" argument, and
 * initView sets the nav bar and a one-page pager whose gallery fragment gets the same tag entity.
 * The right nav button opens a two-choice dialog. After the camera or album activity is launched,
 * the tag is put at the front of the locally stored topic search list. A camera capture writes to
 * a file whose path is kept in photoPath; on RESULT_OK that file is passed to FeatureActivity with
 * a list of editing tools.
 */
package zone.yes.view.fragment.ysexplore.property.topic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory.Tools;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import zone.yes.R;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.photo.tag.YSItemTagPhotoGalleryFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSTagFragment extends YSAbstractMainFragment {
    public static final String TAG = YSTagFragment.class.getName();

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult to
     * recognise the camera result.
     */
    private static final int RESULT_CAMERA = 0x24;

    private YSItemTagEntity itemTagEntity;
    private LinearLayout mNav;
    private PagerView mViewPager;

    /**
     * Set just before the camera is launched and read when its result arrives, so onActivityResult
     * relies on publishPhoto having run earlier in this fragment instance.
     */
    private String photoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call. Later calls return the cached contentView, so
        // initData and initView do not run again.
        if(contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_tag, container, false);
            initData();
            initView(contentView);
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initData(){
        Bundle bundle = getArguments();
        if(bundle != null){
            itemTagEntity = bundle.getParcelable("tag");
            // The id is the hashCode of the tag's n value, so two tags with equal n values get the
            // same entity_id.
            entity_id = itemTagEntity.n.hashCode();
        }
    }

    private void initView(View view){
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mViewPager = (PagerView) view.findViewById(R.id.explore_tag_content_fragment);

        TextView navRightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_camera);
        // setCompoundDrawables draws with the bounds the drawable already has, so the bounds are
        // set to its minimum size first or the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        navRightBtn.setCompoundDrawables(drawable, null, null, null);

        // The title is filled only when the arguments supplied a tag; otherwise it keeps its
        // layout state.
        if(itemTagEntity != null){
            TextView navTitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
            navTitle.setVisibility(View.VISIBLE);
            navTitle.setText("#" + itemTagEntity.n);
        }

        mViewPager.setScrolled(false);

        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            // One gallery fragment is created together with the adapter, and getItem returns it
            // for the only position.
            YSItemTagPhotoGalleryFragment photoGalleryFragment = new YSItemTagPhotoGalleryFragment();

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem can return a fragment the FragmentManager already holds
                // instead of calling getItem, so the tag entity is set here on whichever fragment
                // comes back.
                YSItemTagPhotoGalleryFragment fragment = (YSItemTagPhotoGalleryFragment) super.instantiateItem(container, position);
                if(fragment != null){
                    fragment.setItemTagEntity(itemTagEntity);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return photoGalleryFragment;
            }
        });
    }

    private void publishPhoto(){
        // The hint comes from a format string with the tag's n value substituted.
        String hint = String.format(mContext.getResources().getString(R.string.camera_photo_topic_add_photo), itemTagEntity.n);
        // The four arrays are parallel: index 0 describes the camera button and index 1 the album
        // button (text, icon, color and view id). The ids are how the click listener below tells
        // the two buttons apart.
        int[] resHints = new int[]{
                R.string.camera_photo,
                R.string.camera_album
        };
        int[] idRess = new int[]{
                R.drawable.show_menu_camera,
                R.drawable.show_menu_album
        };
        int[] colorBlacks = {
                Color.WHITE,
                Color.WHITE
        };
        int[] ids = {
                R.id.id_morelayout_user_data_01,
                R.id.id_morelayout_user_data_02
        };

        MoreDialog.getInstance(null).resetHorizontalDialogButton(hint, resHints, idRess, colorBlacks, ids).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        MoreDialog.getInstance(null).dismiss();

                        try {
                            Intent intentCamera = new Intent();
                            intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
                            // If creating the file throws IOException, the exception is only
                            // logged, no camera is started and addTagToLocal is skipped.
                            File photoSaveTargetPathName = FileUtil.createCameraImgFile(mContext);
                            photoPath = photoSaveTargetPathName.getAbsolutePath();
                            Uri mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            intentCamera.putExtra("return-data", false);
                            intentCamera.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult under RESULT_CAMERA.
                            startActivityForResult(intentCamera, RESULT_CAMERA);

                            // Recorded as soon as the camera is launched, before knowing whether a
                            // photo is actually taken.
                            addTagToLocal();
                        } catch (IOException e) {
                            YSLog.i(TAG, e.toString());
                        }
                        break;
                    case R.id.id_morelayout_user_data_02:
                        MoreDialog.getInstance(null).dismiss();

                        // A plain startActivity: no result from the album flows back to this
                        // fragment.
                        Intent intent = new Intent(mContext, AlbumActivity.class);
                        mContext.startActivity(intent);
                        // overridePendingTransition applies to the startActivity call just made,
                        // so it has to come right after it.
                        mContext.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_null);

                        addTagToLocal();
                        break;
                }
            }
        });
    }

    private void addTagToLocal(){
        // A fresh YSTopicEntity is used only to read and write the locally stored list.
        YSTopicEntity topicEntity = new YSTopicEntity();
        List<YSTopicLiteEntity> topicLiteEntities = topicEntity.getLocalTopicSearchTag(null);
        YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity();
        topicLiteEntity.id = -1;
        topicLiteEntity.name = itemTagEntity.n;
        topicLiteEntity.pic = "tag";
        topicLiteEntity.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
        topicLiteEntity.scope = YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN;

        // The new entry goes in at index 0 so it comes first, and the whole list is saved back.
        // Nothing here checks for an existing entry, so each call adds one more.
        topicLiteEntities.add(0, topicLiteEntity);
        topicEntity.saveLocalTopicSearchTag(topicLiteEntities);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case RESULT_CAMERA:
                // Any other result, such as a cancelled capture, does nothing.
                if(resultCode == Activity.RESULT_OK) {
                    Uri uri = Uri.parse(photoPath);
                    // The output URI is the path of this cache directory followed by the first
                    // entry of FileUtil.IMAGE_ADOBE_PICTURE, with normalizeScheme lowercasing any
                    // scheme.
                    File picFile = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(), FileUtil.IMAGE_ADOBE_PATH);
                    Intent intent = new Intent(LoadDialog.getInstance(null).getOwnContext(), FeatureActivity.class);

                    intent.setData(uri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(picFile + FileUtil.IMAGE_ADOBE_PICTURE[0]).normalizeScheme());
                    Tools[] tools = new Tools[]{
                            Tools.EFFECTS,
                            Tools.CROP,
                            Tools.ORIENTATION,
                            Tools.ENHANCE,
                            Tools.SHARPNESS,
                            Tools.LIGHTING,
                            Tools.COLOR,
                            Tools.SPLASH
                    };

                    // The enum constants are turned into their names because the tool list travels
                    // as a String array extra under "tools-list", in the same order.
                    String[] toolStrings = new String[tools.length];
                    for(int i = 0; i < tools.length; i++){
                        toolStrings[i] = tools[i].name();
                    }
                    intent.putExtra("tools-list", toolStrings);
                    // Started without a request code, so this fragment gets no callback when the
                    // editing is done.
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                // The right nav button holds the camera icon set in initView and opens the
                // camera/album chooser.
                publishPhoto();
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
