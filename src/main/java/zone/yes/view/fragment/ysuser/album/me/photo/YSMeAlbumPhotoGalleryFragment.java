/*
 * Shows one album's photo items as a pull-to-zoom list, with a cover header, an owner header,
 * paged loading and an entry point for adding new photos or notes. The host first hands in the
 * first page and the album through setPhotoItem; onCreateView builds the views once and
 * loadLocalData fills them, then the load-more handler calls loadFooterData for older pages, using
 * the last item's date as the cursor. The add button opens a dialog whose camera branch stores
 * photoPath, which onActivityResult later passes to the photo editor and onResume uses to delete
 * an empty capture file. The album fields are also copied into the shared Variable.album_item
 * before capture or album picking.
 */
package zone.yes.view.fragment.ysuser.album.me.photo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.control.response.ysalbum.YSAlbumHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yscamera.notes.YSAddNoteFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;
import zone.yes.view.widget.dialog.MoreDialog;
import zone.yes.view.widget.listview.parallax.ParallaxListView;
import zone.yes.view.widget.listview.pulltozoom.PullToZoomListView;

/**
 * Description:用户空间 图片回忆
 */
public class YSMeAlbumPhotoGalleryFragment extends YSAbstractMainFragment {

    /**
     * Returned by getFragmentTag, so the host can identify this fragment by its class name.
     */
    public static final String TAG = YSMeAlbumPhotoGalleryFragment.class.getName();
    /**
     * Request code for the camera intent; onActivityResult only reacts to this value.
     */
    private final static int RESULT_CAMERA = 0x1023;
    private PullToZoomListView listView;
    private LoadMoreListViewContainer loadMore;
    private YSItemLiteGalleryAdapter adapter;
    private TextView txtAlbumCover;
    private TextView txtNickname;
    private ImageView imgAvatar, imgAlbumCover;
    private TextView txtAdd;

    private boolean loadMoreInit;

    /**
     * First page of items handed in by setPhotoItem; while it is null, loadLocalData does nothing.
     */
    private List itemLiteList;
    /**
     * Starts as an empty entity so the click listeners and dialog can read its fields before
     * setPhotoItem supplies the real album.
     */
    private YSAlbumEntity albumEntity = new YSAlbumEntity();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across view re-creation, so inflation, listeners and the first data
        // fill run only the first time.
        if (contentView == null) {
            // 保存布局加载器
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_user_album_photo_style, container, false);
            initView(contentView);
            initViewData();
            initParallaxView();
            initListener();
            loadLocalData();

            // On KitKat and later the status bar height is added to the navigation height, so the
            // header stops below both bars instead of only the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int mNavigationHeight = (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight);
                mNavigationHeight = CommonConstant.MOBSTATUSHEIGHT + mNavigationHeight;
                listView.setHeaderFixedHeight(mNavigationHeight);
            } else {
                int mNavigationHeight = (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight);
                listView.setHeaderFixedHeight(mNavigationHeight);
            }
        }
        return contentView;
    }

    private void initView(final View view) {
        // 绑定布局
        listView = (PullToZoomListView) view.findViewById(R.id.user_album_photo_gallery_listview);
        loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.user_album_photo_gallery_loadmore);
    }

    private void initViewData() {
        // Inflated without a parent because PullToZoomListView adopts it as its zoomable header.
        View zoomView = mInflater.inflate(R.layout.album_detail_zoom, null, false);
        imgAlbumCover = (ImageView) zoomView.findViewById(R.id.album_detail_zoom_img);
        txtAlbumCover = (TextView) zoomView.findViewById(R.id.album_detail_zoom_txt);
        // Resting alpha of the cover, matching the value the header-move formula gives at
        // percentage 1.0.
        imgAlbumCover.setAlpha(0.5f);

        // The header is sized to the full screen width and 120dp high; the zoom effect stretches
        // it from there.
        listView.setHeaderViewSize(CommonConstant.MOBSCREENWIDTH, DisplayUtil.dp2px(120f));
        listView.setHeaderView(zoomView);

        View headView = mInflater.inflate(R.layout.album_detail_head, null, false);
        imgAvatar = (ImageView) headView.findViewById(R.id.album_photo_user_avatar);
        txtAdd = (TextView) headView.findViewById(R.id.album_photo_user_add);
        txtNickname = (TextView) headView.findViewById(R.id.album_photo_user_nickname);
        listView.addHeaderView(headView);

        adapter = new YSItemLiteGalleryAdapter(mContext, YSMeAlbumPhotoGalleryFragment.this);
        listView.setAdapter(adapter);

        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
        // Image loading pauses while the list is scrolled or flung and resumes when it stops.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initParallaxView() {
        listView.setTransformItem(new ParallaxListView.ListTransformer() {
            @Override
            public void transformItem(View view, float percentage) {
                // Parallax is applied only once the first visible row is past position 3, so the
                // top rows near the headers stay still.
                if (listView.getFirstVisiblePosition() > 3) {
                    adapter.parallaxView(view, percentage, listView.getHeight());
                }
            }
        });

        listView.setOnHeaderMoveListener(new PullToZoomListView.OnHeaderMoveListener() {
            @Override
            public void onMove(float percentage) {
                // Maps header stretch to cover alpha: percentage 1.0 gives 0.5, 1.5 gives 0.75,
                // 2.0 gives 1.0.
                imgAlbumCover.setAlpha(0.5f + (percentage - 1.0f) * (0.5f));
                // Caption fades in faster than the cover: percentage 0.5 gives 0, 0.65 gives about
                // 0.5, 0.8 gives about 0.99.
                txtAlbumCover.setAlpha((percentage - 0.5f) * (3.3f));
            }
        });
    }

    private void initListener() {
        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoToAlbum();
            }
        });

        // The avatar opens the owner's user space only when the album has a user with a non-zero
        // id; otherwise the tap does nothing.
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入更多用户空间 -----》
                if (albumEntity.user != null && albumEntity.user.id != 0) {
                    YSUserFragment userFragment = new YSUserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userEntity", albumEntity.user);
                    bundle.putInt("entity_id", albumEntity.user.id);
                    userFragment.setArguments(bundle);
                    mCallback.addContent(userFragment, R.anim.next_right_in);
                }
            }
        });
    }

    private void loadFooterData() {
        // With no items yet the current time is the cursor; otherwise the last item's cdate is
        // converted and used, so the next page continues from the oldest item shown.
        String date = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            String strDate = ((YSItemLiteEntity) adapter.getLastObject()).cdate;
            date = DateUtil.strToDateLong(strDate);
        }
        // The handler is built for the ALBUM_ITEM_LITE_INDEX response type, so only
        // onSuccessAlbumItemLiteIndex receives the parsed list.
        albumEntity.loadAlbumItemLiteIndex(date, new YSAlbumHttpResponseHandler(YSAlbumHttpResponseHandler.ALBUM_RESPONSE_TYPE.ALBUM_ITEM_LITE_INDEX) {
            @Override
            public void onSuccessAlbumItemLiteIndex(int statusCode, List list) {
                adapter.addFooterItem(list);
                // A page shorter than 24 items is taken as the last one, so the footer stops
                // offering more; a full page leaves paging open.
                if (list.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = false;
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the footer shows the refresh message, keeping the items already
                // shown.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // Runs from onCreateView and from setPhotoItem once the adapter exists, so data may arrive
        // before or after the views are built.
        if (itemLiteList != null) {
            adapter.addHeaderItem(itemLiteList, true);
            if (albumEntity.user != null && !TextUtils.isEmpty(albumEntity.user.avatar)) {
                // 用户头像
                String avatarUrl;
                // compareAvatarFlag decides whether the size suffix is appended to the avatar
                // address or the plain address is used.
                if (StringUtil.compareAvatarFlag(albumEntity.user.avatarFlag)) {
                    avatarUrl = albumEntity.user.avatar + "!240";
                } else {
                    avatarUrl = albumEntity.user.avatar;
                }
                ImageLoader.getInstance().displayImage(avatarUrl, new ImageLoaderViewAware(imgAvatar), new YSImageLoadingRoundListener(300));
                // The add button is shown only when the album owner's id equals Variable.ME_ID.
                txtAdd.setVisibility(albumEntity.user.id == Variable.ME_ID ? View.VISIBLE : View.GONE);
                txtNickname.setText(albumEntity.user.nickname);
            }
            if (!TextUtils.isEmpty(albumEntity.cover)) {
                // 相册封面
                ImageLoader.getInstance().displayImage(albumEntity.cover + "!640f", new ImageLoaderViewAware(imgAlbumCover));
                txtAlbumCover.setText(albumEntity.intro);
            }
            // Same page-size rule as loadFooterData: fewer than 24 local items means there are no
            // further pages to request.
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
                loadMoreInit = false;
            } else {
                loadMore.loadMoreFinish(false, true);
            }
        }
    }

    public void setPhotoItem(List itemLiteList, YSAlbumEntity albumEntity) {
        // The album is replaced when the current list is null or has no first item, or when a
        // different list instance arrives; passing the same non-empty list again is ignored.
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null || itemLiteList != this.itemLiteList) {
            this.albumEntity = albumEntity;
            this.itemLiteList = itemLiteList;
            // Before onCreateView the adapter is null, so filling is deferred to the loadLocalData
            // call made there.
            if (adapter != null) {
                loadLocalData();
            }
        }
    }

    public void removeItem(YSObjectEntity objectEntity) {
        adapter.removeItem(objectEntity);
    }

    public void orderItem() {
        // Reverses the list handed in through setPhotoItem in place, then notifies the adapter so
        // the rows are redrawn in the new order.
        Collections.reverse(this.itemLiteList);
        adapter.notifyDataSetChanged();
    }

    // 改变相册对象
    public void updateAlbum() {
        if (!TextUtils.isEmpty(albumEntity.cover)) {
            // Runs only when a cover is set; the local detail is updated before the host prefix is
            // added to cover and banner.
            albumEntity.updateLocalAlbumDetail();
            albumEntity.cover = "http://photo-cdn.example/" + albumEntity.cover;
            albumEntity.banner = "http://photo-cdn.example/" + albumEntity.banner;
            // The freshly prefixed cover is reloaded into the header, and the caption is refreshed
            // from intro.
            ImageLoader.getInstance().displayImage(albumEntity.cover + "!640f", new ImageLoaderViewAware(imgAlbumCover));
            txtAlbumCover.setText(albumEntity.intro);
        }
    }

    /**
     * Absolute path of the file the camera was asked to write; read by onActivityResult and
     * onResume.
     */
    private String photoPath;

    private void addPhotoToAlbum() {
        // The album title fills the dialog prompt; the four arrays below are parallel, index i
        // describing button i.
        String dialog_model_content = String.format(mContext.getResources().getString(R.string.camera_photo_album_add_content), albumEntity.title);
        int dialog_content[] = {R.string.camera_photo, R.string.camera_album, R.string.camera_text};
        int dialog_con_drawable[] = {R.drawable.show_menu_camera, R.drawable.show_menu_album, R.drawable.show_menu_text};
        int dialog_con_drawable_l[] = {Color.WHITE, Color.WHITE, Color.WHITE};
        int dialog_drawable[] = {R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03};
        MoreDialog.getInstance(null).resetHorizontalDialogButton(dialog_model_content, dialog_content, dialog_con_drawable, dialog_con_drawable_l, dialog_drawable).show();
        // MoreDialog is shared through getInstance, so the listener is set again here on each open
        // and replaces the previous one.
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        // 拍摄照片
                        MoreDialog.getInstance(null).dismiss();
                        try {
                            Intent intent = new Intent();
                            // MediaStore.EXTRA_OUTPUT makes the camera write the full-size image
                            // to the new file instead of returning a thumbnail.
                            intent.setAction("android.media.action.IMAGE_CAPTURE");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            File photoSaveTargetPathName = FileUtil.createCameraImgFile(mContext);
                            photoPath = photoSaveTargetPathName.getAbsolutePath();
                            Uri mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
                            // 指定存储路径，这样就可以保存原图了
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            intent.putExtra("return-data", false);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                            // The request goes through the grandparent fragment, so the result
                            // comes back to the camera request code handled in onActivityResult.
                            getParentFragment().getParentFragment().startActivityForResult(intent, RESULT_CAMERA);
                            // Stores this album as the target before leaving the screen; an
                            // IOException from creating the file skips both the launch and this
                            // step.
                            addAlbumData();
                        } catch (IOException e) {
                            YSLog.i(TAG, e.toString());
                        }
                        break;
                    case R.id.id_morelayout_user_data_02:
                        // 相册
                        MoreDialog.getInstance(null).dismiss();
                        // The album picker is started without a result; the target album reaches
                        // it only through Variable.album_item.
                        Intent intent = new Intent(mContext, AlbumActivity.class);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_null);
                        addAlbumData();
                        break;
                    case R.id.id_morelayout_user_data_03:
                        // 文字
                        MoreDialog.getInstance(null).dismiss();
                        YSAddNoteFragment fragment = new YSAddNoteFragment();
                        Bundle bundle = new Bundle();
                        // The note screen receives id, cover and title of this album in its
                        // arguments.
                        bundle.putInt("album_id", albumEntity.id);
                        bundle.putString("album_cover", albumEntity.cover);
                        bundle.putString("album_title", albumEntity.title);
                        fragment.setArguments(bundle);
                        mCallback.addContent(fragment, R.anim.next_bottom_in);
                        break;
                }
            }
        });
    }

    private void addAlbumData() {
        // Index 0 holds the id as a string, 1 the title and 2 the cover address.
        Variable.album_item[0] = Integer.toString(albumEntity.id);
        Variable.album_item[1] = albumEntity.title;
        Variable.album_item[2] = albumEntity.cover;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAMERA:
                // Cancelled captures are ignored; only RESULT_OK opens the editor.
                if (resultCode == mContext.RESULT_OK) {
                    // photoPath is a plain file path, so the Uri carries no scheme.
                    Uri imageUri = Uri.parse(photoPath);
                    File pictureDir = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(), FileUtil.IMAGE_ADOBE_PATH);
                    Intent newIntent = new Intent(LoadDialog.getInstance(null).getOwnContext(), FeatureActivity.class);
                    newIntent.setData(imageUri);
                    // The edited image is directed into a cache directory named by
                    // FileUtil.IMAGE_ADOBE_PATH, with normalizeScheme lowering the scheme's case.
                    newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(pictureDir + FileUtil.IMAGE_ADOBE_PICTURE[0]).normalizeScheme());
                    // Each enabled editor tool is sent by its enum name, in this order, under the
                    // tools-list extra.
                    ToolLoaderFactory.Tools[] mTools = {ToolLoaderFactory.Tools.EFFECTS, ToolLoaderFactory.Tools.CROP, ToolLoaderFactory.Tools.ORIENTATION, ToolLoaderFactory.Tools.ENHANCE, ToolLoaderFactory.Tools.SHARPNESS, ToolLoaderFactory.Tools.LIGHTING, ToolLoaderFactory.Tools.COLOR, ToolLoaderFactory.Tools.SPLASH};
                    String[] toolsList = new String[mTools.length];
                    for (int i = 0; i < mTools.length; i++) {
                        toolsList[i] = mTools[i].name();
                    }
                    newIntent.putExtra("tools-list", toolsList);
                    mContext.startActivity(newIntent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from the camera, a capture file that exists but has length 0 holds no
        // image and is deleted.
        if (!TextUtils.isEmpty(photoPath)) {
            File mVideo = new File(photoPath);
            // 判断File存在
            if (mVideo.exists() && mVideo.length() == 0) {
                // 删除文件
                mVideo.delete();
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
