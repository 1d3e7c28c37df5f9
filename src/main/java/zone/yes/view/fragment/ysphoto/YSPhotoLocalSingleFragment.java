/*
 * Scans the device's JPEG and PNG images on a background thread and groups their file paths by
 * parent folder name into mGruopMap, plus a flat mAllList. When the scan ends, mHandler on the
 * main thread reverses the lists to newest first, picks a folder and fills the grid. The left nav
 * button opens YSPhotoLocalParentFragment with the group map. Choosing a folder there posts a
 * PhotoLocalParentMessage, which this fragment's event handler uses to pop back and show that
 * folder. Tapping a photo posts a PhotoLocalSingleMessage. Subclasses override initData, initView,
 * initViewData, setGroupGridView and onCallBack to change these steps.
 */
package zone.yes.view.fragment.ysphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.ysphoto.YSPhotoLocalSingleAdapter;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.gridview.GridViewWithHeaderAndFooter;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysphoto.PhotoLocalParentMessage;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSPhotoLocalSingleFragment extends YSAbstractMainFragment {
    public static final String TAG = YSPhotoLocalSingleFragment.class.getName();
    /**
     * The only message the scan thread sends, meaning mGruopMap, mListKey and mAllList are
     * complete.
     */
    private final static int SCAN_OK = 1;

    // nav view
    protected LinearLayout mNav;
    private TextView back;
    private TextView tilte;

    // content view
    protected PtrClassicYesFrameLayout ptrFrame;
    protected GridViewWithHeaderAndFooter gridView;
    /**
     * Keyed by folder name only, so photos from two folders with the same name in different places
     * land in one group.
     */
    private HashMap<String, List<String>> mGruopMap = new HashMap<>();
    /**
     * The list currently shown in the grid; onCallBack indexes it by the tapped position.
     */
    protected List<String> mList;

    protected YSPhotoLocalSingleAdapter adapter;
    /**
     * Folder names are added in the order the scan first meets them.
     */
    private List<String> mListKey = new ArrayList<>();//只包含文件夹名称的list
    /**
     * Every non-empty scanned path across all folders, in scan order until reversed.
     */
    protected List<String> mAllList = new ArrayList<>();
    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment and
     * handleMessage runs on the UI thread, where the grid and dialog may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    String key = null;
                    // A "Camera" folder wins; otherwise the first folder met. With no images, key
                    // stays null and setGroupGridView shows the empty mAllList.
                    if (mListKey.contains("Camera")) {
                        key = "Camera";
                    } else if (mListKey.size() > 0) {
                        key = mListKey.get(0);
                    }
                    // The query sorts by DATE_MODIFIED ascending, so reversing puts the newest
                    // first: paths modified at times 1, 2, 3 become 3, 2, 1. Each group is
                    // reversed the same way.
                    Collections.reverse(mAllList);
                    for (String group_key : mGruopMap.keySet()) {
                        Collections.reverse(mGruopMap.get(group_key));
                    }
                    setGroupGridView(key);
                    // The loading dialog opened in getImages is closed 100 ms after the grid is
                    // filled.
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.getInstance(null).dismiss();
                        }
                    }, 100);
                    break;
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_photo_local_single, container, false);
            // initData runs before initView so subclasses can read arguments that their view setup
            // needs, such as the starting count on the finish button.
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    protected void initData() {
    }

    protected void initView(View view) {
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.photo_local_single_frame);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.photo_local_single_gridview);
        // nav
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_photo);
        TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        nextBtn.setCompoundDrawables(null, null, null, null);
        nextBtn.setText(R.string.nav_bar_set_cancel);
        tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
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
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
        nextParams.width = backWidth;
        nextBtn.setLayoutParams(nextParams);

        // A 7 dp blank header puts a gap above the first row of the grid.
        View headerMarginView = new View(mContext);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(7)));
        gridView.addHeaderView(headerMarginView);
    }

    protected void initViewData() {
        adapter = new YSPhotoLocalSingleAdapter(mContext, this,false);
        gridView.setAdapter(adapter);
        // The scan starts 300 ms after the adapter is attached.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getImages();
            }
        }, 300);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ptrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }
        });
        this.eventHandler = new EventHandler() {
            // The folder list posts this message with the chosen folder name; the handler pops
            // that list, then switches the grid 200 ms later.
            public void onEvent(PhotoLocalParentMessage message) {
                if (!TextUtils.isEmpty(message.parentPath)) {
                    onBack(R.anim.next_left_out);
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setGroupGridView(message.parentPath);
                        }
                    }, 200);
                }
            }
        };
        // Registers the handler with EventCenter so the folder list's message reaches it.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    protected void setGroupGridView(String key) {
        // A null or empty key shows every photo; otherwise the folder's own list is shown and its
        // name becomes the title.
        if (key != null && key.length() > 0) {
            mList = mGruopMap.get(key);
            tilte.setText(key);
        } else {
            mList = mAllList;
        }
        adapter.addPhotos(mList);
    }

    protected void getImages() {
        // The dialog is shown on the calling thread before the scan starts and is dismissed in the
        // SCAN_OK branch of mHandler.
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_load).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The selection has two placeholders joined by "or", so either MIME type matches.
                // The sort column gives oldest-modified first.
                Uri mImageUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext.getContentResolver();
                //只查询jpeg和png
                Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                // Returns without sending SCAN_OK, so nothing after the scan runs.
                if (null == mCursor) {
                    return;
                }
                mListKey.clear();
                while (mCursor.moveToNext()) {
                    // The DATA column holds the image's file path, which is used as the photo's
                    // key everywhere else.
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File photo = new File(path);
                    String parentName = photo.getParentFile().getName();
                    //文件大小为0时删除并跳过
                    if (photo.length() == 0) {
                        photo.delete();
                    } else if (!mGruopMap.containsKey(parentName)) {
                        mListKey.add(parentName);
                        List<String> chileList = new ArrayList<>();
                        chileList.add(path);
                        mAllList.add(path);
                        mGruopMap.put(parentName, chileList);
                    } else {
                        mGruopMap.get(parentName).add(path);
                        mAllList.add(path);
                    }
                }
                // The lists are written on this background thread and read in handleMessage, which
                // runs only after this message is delivered.
                mHandler.sendEmptyMessage(SCAN_OK);
                mCursor.close();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                YSPhotoLocalParentFragment fragment = new YSPhotoLocalParentFragment();
                Bundle bundle = new Bundle();
                // Hands over the whole group map, under the argument key
                // YSPhotoLocalParentFragment reads.
                bundle.putSerializable("photo-parent-group", mGruopMap);
                fragment.setArguments(bundle);
                mCallback.addContent(fragment,R.anim.next_left_in);
                keyBack=false;
                break;
            case R.id.nav_layout_right:
                // The right button, labelled cancel, leaves with the bottom-out animation, the
                // same as the back key.
                onBack(R.anim.next_bottom_out);
                break;
        }
    }

    @Override
    public void onCallBack(int position) {
        String path = mList.get( position);
        // Carries the tapped path together with getFragmentPosition() minus one.
        PhotoLocalSingleMessage message=new PhotoLocalSingleMessage(path,getFragmentPosition()-1);
        EventCenter.getInstance().post(message);
    }
    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press acts, and only while keyBack is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0&&!keyBack) {
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
