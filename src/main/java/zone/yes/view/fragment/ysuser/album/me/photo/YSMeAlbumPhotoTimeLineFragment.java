/*
 * Shows one album of the current user as a photo timeline: a list that zooms its header, with a
 * cover header and an owner header above rows from YSUserPhotoTimeAdapter. Data comes in two ways.
 * The host pushes a ready list and album through setPhotoItem, and loadLocalData binds it.
 * Scrolling to the end runs loadFooterData, which pages older items from the server by date. The
 * "add" header button opens a three-choice dialog for camera, gallery or text note. A camera shot
 * returns through onActivityResult into an editor activity, and photoPath links that capture step
 * to the cleanup in onResume.
 */
package zone.yes.view.fragment.ysuser.album.me.photo;

import android.annotation.TargetApi;
import android.app.Activity;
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
import zone.yes.control.adapter.ysuser.photo.YSUserPhotoTimeAdapter;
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
import zone.yes.view.widget.listview.pulltozoom.PullToZoomListView;

public class YSMeAlbumPhotoTimeLineFragment extends YSAbstractMainFragment {
    public final static String      TAG = YSMeAlbumPhotoTimeLineFragment.class.getName();
    /**
     * Request code passed to startActivityForResult for the camera intent, and the only code that
     * onActivityResult acts on.
     */
    private final static int        RESULT_CAMERA   = 4131;
    private ImageView imgAvatar;
    private ImageView               imgAlbumCover;
    private TextView                txtNickname;
    private TextView                txtAlbumCover;
    private TextView                txtAdd;
    private PullToZoomListView      listView;
    private LoadMoreListViewContainer   loadMore;

    /**
     * The list last given to setPhotoItem. It stays null until then, and loadLocalData binds
     * nothing while it is null.
     */
    private List                    itemLiteList;
    private YSUserPhotoTimeAdapter  adapter;
    /**
     * Starts as an empty entity, so the avatar click handler and loadLocalData can read its fields
     * before setPhotoItem replaces it.
     */
    private YSAlbumEntity           albumEntity = new YSAlbumEntity();

    /**
     * Absolute path of the file the camera is asked to write to. It is set before the capture
     * starts, so both the result handler and onResume can find the file.
     */
    private String                  photoPath;
    private boolean                 loadMoreInit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once. Later calls return the cached contentView, so headers,
        // adapter and listeners are never attached twice.
        if (contentView == null) {
            mInflater   = inflater;
            contentView = mInflater.inflate(R.layout.fragment_user_album_photo_style, container, false);

            initView(contentView);
            initViewData();
            initListener();
            // Must run after initViewData has created the adapter, because loadLocalData writes
            // into it.
            loadLocalData();

            // From SDK 19 the fixed header height also includes CommonConstant.MOBSTATUSHEIGHT on
            // top of the navigation bar height. Below 19 it is the navigation height alone.
            if (Build.VERSION.SDK_INT >= 19) {
                int headerFixedHeight   =   (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight) + CommonConstant.MOBSTATUSHEIGHT;
                listView.setHeaderFixedHeight(headerFixedHeight);
            } else {
                int headerFixedHeight   =   (int) mContext.getResources().getDimension(R.dimen.layout_scroll_navigationHeight);
                listView.setHeaderFixedHeight(headerFixedHeight);
            }
        }
        return  contentView;
    }

    private void initView(View view) {
        listView            = (PullToZoomListView)      view.findViewById(R.id.user_album_photo_gallery_listview);
        loadMore            = (LoadMoreListViewContainer)   view.findViewById(R.id.user_album_photo_gallery_loadmore);
    }

    private void initViewData() {
        // Builds two stacked headers. The first is the zoomable cover, given a full screen width
        // and a 120dp height. The second holds the owner's avatar, nickname and add button and is
        // added as an ordinary list header.
        View headView       = mInflater.inflate(R.layout.album_detail_zoom, null, false);
        imgAlbumCover       = (ImageView)       headView.findViewById(R.id.album_detail_zoom_img);
        txtAlbumCover       = (TextView)        headView.findViewById(R.id.album_detail_zoom_txt);
        // Start value of the cover fade. It matches what onMove gives at offset 1, which is 0.5.
        imgAlbumCover.setAlpha(0.5f);

        listView.setHeaderViewSize(CommonConstant.MOBSCREENWIDTH, DisplayUtil.dp2px(120.0f));
        listView.setHeaderView(headView);

        headView            = mInflater.inflate(R.layout.album_detail_head, null, false);
        imgAvatar           = (ImageView)       headView.findViewById(R.id.album_photo_user_avatar);
        txtAdd              = (TextView)        headView.findViewById(R.id.album_photo_user_add);
        txtNickname         = (TextView)        headView.findViewById(R.id.album_photo_user_nickname);
        listView.addHeaderView(headView);

        adapter             = new YSUserPhotoTimeAdapter(mContext, this);
        listView.setAdapter(adapter);

        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
        // ImageLoader pauses image loading while the list scrolls and flings.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initListener() {
        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoToAlbum();
            }
        });

        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded owner (null user or id 0) the tap does nothing, so no profile
                // screen opens with an empty entity.
                if (albumEntity.user == null || albumEntity.user.id == 0) {
                    return;
                }
                YSUserFragment  userFragment = new YSUserFragment();
                Bundle          bundle      = new Bundle();
                bundle.putParcelable("userEntity", albumEntity.user);
                bundle.putInt("entity_id", albumEntity.user.id);
                userFragment.setArguments(bundle);
                mCallback.addContent(userFragment, R.anim.next_right_in);
            }
        });

        listView.setOnHeaderMoveListener(new PullToZoomListView.OnHeaderMoveListener() {
            @Override
            public void onMove(float offset) {
                // The cover alpha rises from 0.5 at offset 1 to 1.0 at offset 2. The caption alpha
                // is (offset − 0.5) × 3.3, so it is 0 at offset 0.5 and about 0.99 at offset 0.8.
                // The caption therefore fades in over a short pull.
                imgAlbumCover.setAlpha(0.5f + ((offset - 1) * 0.5f));
                txtAlbumCover.setAlpha((offset - 0.5f) * 3.3f);
            }
        });
    }

    /**
     * Pages by time. With an empty adapter the request uses the current date-time. Otherwise it
     * uses the cdate of the last shown item, turned by DateUtil.strToDateLong into the form the
     * request takes, so each page continues after the oldest row.
     */
    private void loadFooterData() {
        String  date = DateUtil.getDateTime();
        if (adapter.getLastObject() != null) {
            String strDate  =   ((YSItemLiteEntity) adapter.getLastObject()).cdate;
            date            =   DateUtil.strToDateLong(strDate);
        }

        albumEntity.loadAlbumItemLiteIndex(date, new YSAlbumHttpResponseHandler(YSAlbumHttpResponseHandler.ALBUM_RESPONSE_TYPE.ALBUM_ITEM_LITE_INDEX){
            @Override
            public void onSuccessAlbumItemLiteIndex(int statusCode, List items) {
                adapter.addFooterItem(items);
                // A page of fewer than 24 items counts as the last one, and the container is told
                // not to offer more. A full page of 24 leaves loading open. So a server page size
                // of 24 is assumed here and in loadLocalData.
                if (items.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = false;
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The failure is shown in the load-more footer with a refresh hint. The adapter
                // keeps its rows.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    private void loadLocalData() {
        if (itemLiteList != null) {
            // The second argument to addHeaderItem is true here. Its meaning is set inside the
            // adapter.
            adapter.addHeaderItem(itemLiteList, true);
            if (albumEntity.user != null && !TextUtils.isEmpty(albumEntity.user.avatar)) {
                String  path;
                // The "!240" suffix is added only when StringUtil.compareAvatarFlag accepts the
                // user's avatarFlag. Otherwise the raw avatar address is loaded.
                if (StringUtil.compareAvatarFlag(albumEntity.user.avatarFlag)) {
                    path    =   albumEntity.user.avatar + "!240";
                } else {
                    path    =   albumEntity.user.avatar;
                }
                ImageLoader.getInstance().displayImage(path,
                        new ImageLoaderViewAware(imgAvatar), new YSImageLoadingRoundListener(300));
                // The add button is shown only when the album owner's id equals Variable.ME_ID.
                txtAdd.setVisibility((albumEntity.user.id == Variable.ME_ID) ? View.VISIBLE : View.GONE);
                txtNickname.setText(albumEntity.user.nickname);
            }
            if (!TextUtils.isEmpty(albumEntity.cover)) {
                ImageLoader.getInstance().displayImage(albumEntity.cover + "!640f",
                        new ImageLoaderViewAware(imgAlbumCover));
                txtAlbumCover.setText(albumEntity.intro);
            }

            // Uses the same 24-item rule as loadFooterData, applied to the pushed list, so the
            // footer is set correctly before any paging.
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
                loadMoreInit = false;
            } else {
                loadMore.loadMoreFinish(false, true);
            }
        }
    }

    /**
     * Takes new data when the current list has no first element (null or empty) or when a
     * different list object is passed. If the same non-empty list is passed again, nothing is
     * rebound. Before onCreateView the adapter is null, so the data is only stored, and
     * onCreateView's own loadLocalData call binds it later.
     */
    public void setPhotoItem(List itemLiteList, YSAlbumEntity albumEntity) {
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null || itemLiteList != this.itemLiteList) {
            this.albumEntity    =   albumEntity;
            this.itemLiteList   =   itemLiteList;
            if (adapter != null) {
                loadLocalData();
            }
        }
    }

    public void removeItem(YSObjectEntity objectEntity) {
        adapter.removeItem(objectEntity);
    }

    public void orderItem() {
        // Reverses the stored list in place and then asks the adapter to redraw.
        Collections.reverse(itemLiteList);
        adapter.notifyDataSetChanged();
    }

    public void updateAlbum() {
        // Does nothing without a cover. Otherwise it saves the local album detail first. Only
        // after that does it put a fixed host prefix on cover and banner, then reload the cover
        // image and caption.
        if (!TextUtils.isEmpty(albumEntity.cover)) {
            albumEntity.updateLocalAlbumDetail();
            albumEntity.cover   =   "http://img-cdn.example/" + albumEntity.cover;
            albumEntity.banner  =   "http://img-cdn.example/" + albumEntity.banner;
            ImageLoader.getInstance().displayImage(albumEntity.cover + "!640f",
                    new ImageLoaderViewAware(imgAlbumCover));
            txtAlbumCover.setText(albumEntity.intro);
        }
    }

    private void addPhotoToAlbum() {
        String      title   = String.format(
                mContext.getResources().getString(R.string.camera_photo_album_add_content), albumEntity.title);
        // The four arrays run in parallel: entry i of names, ress, colors and ids together
        // describe dialog button i. They must keep the same length and order.
        final int[] names   = {
                R.string.camera_photo,
                R.string.camera_album,
                R.string.camera_text
        };
        final int[] ress    = {
                R.drawable.show_menu_camera,
                R.drawable.show_menu_album,
                R.drawable.show_menu_text
        };
        final int[] colors  =   {
                Color.WHITE,
                Color.WHITE,
                Color.WHITE
        };
        final int ids[]                 = {
                R.id.id_morelayout_user_data_01,
                R.id.id_morelayout_user_data_02,
                R.id.id_morelayout_user_data_03
        };

        // MoreDialog is reached through getInstance each time. The click listener is set on that
        // same instance just after show().
        MoreDialog.getInstance(null)
                .resetHorizontalDialogButton(title, names, ress, colors, ids)
                .show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01: {
                        MoreDialog.getInstance(null).dismiss();

                        try {
                            Intent          intent                      = new Intent();
                            intent.setAction("android.media.action.IMAGE_CAPTURE");
                            intent.addCategory("android.intent.category.DEFAULT");
                            // Creates the target file before the camera starts. If this throws
                            // IOException, nothing is launched, and the error is only logged.
                            File            photoSaveTargetPathName     = FileUtil.createCameraImgFile(mContext);
                            photoPath   = photoSaveTargetPathName.getAbsolutePath();
                            Uri             mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            intent.putExtra("return-data", false);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                            // Started from the grandparent fragment, so the activity result is
                            // delivered there with RESULT_CAMERA as its request code.
                            getParentFragment().getParentFragment().startActivityForResult(intent, RESULT_CAMERA);

                            // Runs right after the launch call for the camera and gallery choices,
                            // not when they finish. It puts the album's id, title and cover in the
                            // shared Variable.album_item array.
                            addAlbumData();
                        } catch (IOException e) {
                            YSLog.i(TAG, e.toString());
                        }
                        break;
                    }
                    case R.id.id_morelayout_user_data_02: {
                        MoreDialog.getInstance(null).dismiss();

                        Intent intent = new Intent(mContext, AlbumActivity.class);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.next_bottom_in,R.anim.next_null);

                        addAlbumData();
                        break;
                    }
                    case R.id.id_morelayout_user_data_03: {
                        MoreDialog.getInstance(null).dismiss();

                        // The text-note choice passes the album id, cover and title as arguments
                        // to a new YSAddNoteFragment instead of using Variable.album_item.
                        YSAddNoteFragment   fragment    = new YSAddNoteFragment();
                        Bundle              bundle      = new Bundle();
                        bundle.putInt("album_id", albumEntity.id);
                        bundle.putString("album_cover", albumEntity.cover);
                        bundle.putString("album_title", albumEntity.title);
                        fragment.setArguments(bundle);
                        mCallback.addContent(fragment, R.anim.next_bottom_in);
                        break;
                    }
                }
            }
        });
    }

    private void addAlbumData() {
        // Index 0 holds the id as a string, index 1 the title and index 2 the cover. Any code that
        // reads this shared static array depends on that order.
        Variable.album_item[0]          = Integer.toString(albumEntity.id);
        Variable.album_item[1]          = albumEntity.title;
        Variable.album_item[2]          = albumEntity.cover;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // photoPath was stored when the capture started. It is the editor's input,
                    // while the output points into the app's own cache directory under
                    // FileUtil.IMAGE_ADOBE_PATH.
                    Uri imageUri        = Uri.parse(photoPath);
                    File pictureDir     = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(),
                            FileUtil.IMAGE_ADOBE_PATH);
                    // The intent is built on the context returned by LoadDialog's getOwnContext,
                    // and mContext starts it.
                    Intent intent       = new Intent(LoadDialog.getInstance(null).getOwnContext(), FeatureActivity.class);
                    intent.setData(imageUri);
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.parse(pictureDir + FileUtil.IMAGE_ADOBE_PICTURE[0] )
                            .normalizeScheme());

                    ToolLoaderFactory.Tools tools[] = new ToolLoaderFactory.Tools[]{
                            ToolLoaderFactory.Tools.EFFECTS,
                            ToolLoaderFactory.Tools.CROP,
                            ToolLoaderFactory.Tools.ORIENTATION,
                            ToolLoaderFactory.Tools.ENHANCE,
                            ToolLoaderFactory.Tools.SHARPNESS,
                            ToolLoaderFactory.Tools.LIGHTING,
                            ToolLoaderFactory.Tools.COLOR,
                            ToolLoaderFactory.Tools.SPLASH};

                    // The editor receives the tools as their enum names, in the order listed
                    // above, through the "tools-list" extra.
                    String[] array = new String[tools.length];
                    for (int i = 0; i < tools.length; i++) {
                        array[i] = tools[i].name();
                    }

                    intent.putExtra("tools-list", array);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drop the empty file left behind when the camera capture was cancelled
        if (!TextUtils.isEmpty(photoPath)) {
            // The file is removed only when it exists and has length 0, so a real capture is kept
            // for the result handler.
            File file = new File(photoPath);
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
