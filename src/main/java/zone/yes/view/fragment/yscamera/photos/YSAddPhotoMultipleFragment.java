/*
 * Shows an ordered, draggable list of pictures for a multi-photo item, filled from the "items"
 * argument list without its last entry. Pictures can be added from the camera (request 3 appends
 * the saved file) or from a local album fragment, whose PhotoLocalSingleMessage is accepted only
 * when its fragment position matches and whose paths are then appended. Tapping a row opens the
 * Aviary editor, and request 2 points that row at the edited file. The title count is refreshed
 * after each add or removal, and the right navigation layout posts the adapter's list as a
 * PhotoMultipleMessage. fragmentPosition and img_position link these asynchronous replies to this
 * fragment and to the edited row.
 */
package zone.yes.view.fragment.yscamera.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.yscamera.YSAddPhotoDragListAdapter;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.listview.drag.DividerItemDecoration;
import zone.yes.mclibs.widget.listview.drag.OnItemFocusListener;
import zone.yes.mclibs.widget.listview.drag.SimpleItemTouchHelperCallback;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yscamera.PhotoMultipleMessage;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleTotalFragment;

// 多图
public class YSAddPhotoMultipleFragment extends YSAbstractMainFragment implements OnItemFocusListener {
    /**
     * Returned by getFragmentTag and used as the log tag.
     */
    public static final String TAG = YSAddPhotoMultipleFragment.class.getName();
    private RecyclerView recyclerView;
    private YSAddPhotoDragListAdapter adapter;
    private LinearLayout mNav;
    private TextView titleTxt;
    private String titleStr;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Absolute path of the latest camera target file. The camera result reads it to append a row,
     * and onResume reads it to remove a zero-length file.
     */
    private String photoPath;

    // aciton
    private static final int RESULT_MULTIPLE_PHOTO = 2;
    /**
     * The two request codes route onActivityResult: 2 is an editor result, 3 is a camera result.
     */
    private static final int RESULT_MULTIPLE_CAMERA = 3;
    /**
     * Filled in 200 ms after the list is set up. Until then it stays 0, so album messages are
     * compared against 0.
     */
    private int fragmentPosition = 0;
    /**
     * Row being edited. It is set just before the editor starts and picks both the output file
     * name and the row to update.
     */
    private int img_position = 0;
    /**
     * initView and initViewData call size() on this list with no null check, so the arguments must
     * carry a non-null "items" list.
     */
    private List<YSItemEntity.Pic> mItems;

    /**
     * 初始化视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per instance. Later calls return the cached view without
        // running initialisation again.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_camera_add_photo_multiple, container, false);
            // initData must run before initView, because the title reads mItems.size().
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initData() {
        Bundle extras = getArguments();
        if (extras != null) {
            mItems = extras.getParcelableArrayList("items");
        }
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.add_photo_multiple_recycleview);

        mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        // back
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setCompoundDrawables(null, null, null, null);
        back.setText(R.string.nav_bar_set_cancel);
        // title
        titleTxt = (TextView) mNav.findViewById(R.id.nav_content_txt);
        titleStr = mContext.getResources().getString(R.string.nav_bar_camera_add_photo_multiple_title);
        titleTxt.setVisibility(View.VISIBLE);
        // The count excludes the last argument entry, e.g. 4 items show 3. Later updates use the
        // adapter size, which matches because the adapter got the same size-1 entries.
        titleTxt.setText(String.format(
                titleStr,
                mItems.size() - 1
        ));


        // done
        TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        Drawable nabNextBtn = mContext.getResources().getDrawable(R.drawable.as_done);
        nabNextBtn.setBounds(0, 0, nabNextBtn.getIntrinsicWidth(), nabNextBtn.getIntrinsicHeight());
        nextBtn.setCompoundDrawables(nabNextBtn, null, null, null);
        nextBtn.setVisibility(View.VISIBLE);

        // reset btn
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {
        // init adapter
        adapter = new YSAddPhotoDragListAdapter(mContext, this);
        // While swiping, only the inner cell_layout view is moved by dX. Dragging keeps the
        // default drawing.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter) {

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    final View view = viewHolder.itemView.findViewById(R.id.cell_layout);
                    view.setTranslationX(dX);
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags;
                // A grid allows drag in all four directions with no swipe. The linear manager used
                // here takes the other branch: vertical drag plus swipe toward the start edge.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    return makeMovementFlags(dragFlags, 0);
                }
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.START;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        };

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Setting a LinearLayoutManager decides which getMovementFlags branch runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final Drawable divider = getResources()
                .getDrawable(R.drawable.view_item_divider);
        recyclerView.addItemDecoration(new DividerItemDecoration(divider));


        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // 图片数据
        int len = mItems.size() - 1;
        for (int i = 0; i < len; i++) {
            adapter.addItem(mItems.get(i), i);
        }

        // fragmentPosition is read after a 200 ms delay rather than during setup.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentPosition = getFragmentPosition();
            }
        }, 200);


        // init event bus
        eventHandler = new EventHandler() {

            /**
             *	单张图片更改的事件
             */
            public void onEvent(final PhotoLocalSingleMessage message) {
                // Replies addressed to another fragment position are ignored.
                if (message.fragmentPosition == fragmentPosition) {
                    // A message with null paths changes nothing and does not call onBack.
                    if (message.paths != null) {
                        // Appending is deferred 200 ms, while onBack below runs immediately, so
                        // the rows and title update after navigating back starts.
                        titleTxt.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // 添加多组数据
                                int size = message.paths.size();

                                for (int i = 0; i < size; i++) {
                                    YSItemEntity.Pic img = new YSItemEntity.Pic(message.paths.get(i));
                                    // Using the current size as the index appends each path in
                                    // message order.
                                    adapter.addItem(img, adapter.getItemData().size());
                                }
                                titleTxt.setText(String.format(
                                        titleStr,
                                        adapter.getItemData().size()
                                ));

                            }
                        }, 200);

                        onBack(R.anim.next_bottom_out);
                    }
                }
            }
        };
        // The handler is registered only if it is not already registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_right:
                // Posts the adapter's current list, including any reordering done by dragging.
                PhotoMultipleMessage message = new PhotoMultipleMessage(adapter.getItemData());
                EventCenter.getInstance().post(message);
                break;
            case R.id.add_photo_multiple_camera:
                try {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    // If creating the file throws IOException, the camera is not started and the
                    // error is only logged.
                    File photoSaveTargetPathName = FileUtil.createCameraImgFile(mContext);
                    photoPath = photoSaveTargetPathName.getAbsolutePath();

                    Uri mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // No bitmap is requested back. The camera result is taken from photoPath, not
                    // from the returned intent.
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

                    startActivityForResult(intent, RESULT_MULTIPLE_CAMERA);

                } catch (IOException e) {
                    YSLog.i(TAG, e.toString());
                }

                break;
            case R.id.add_photo_multiple_album:
                // The album opens only while there are fewer than 10 pictures, and it receives the
                // current count as "itemNum". At 10 or more a toast is shown instead.
                if (adapter.getItemData().size() < 10) {
                    YSPhotoLocalSingleTotalFragment photoLocalSingleTotalFragment = new YSPhotoLocalSingleTotalFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("itemNum", adapter.getItemData().size());
                    photoLocalSingleTotalFragment.setArguments(bundle);

                    mCallback.addContent(photoLocalSingleTotalFragment, R.anim.next_bottom_in);
                } else {
                    ToastDialog.getInstance(null).setToastText(R.string.dialog_photo_full).show();
                }
                break;
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Reacts only to the first back press (repeat count 0) and only when keyBack is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_MULTIPLE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The edited file name is taken from IMAGE_ADOBE_PICTURE at img_position, the
                    // same index used for the editor output in onItemClick. The row keeps its
                    // object and only its u field changes.
                    String savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + FileUtil.IMAGE_ADOBE_PATH + FileUtil.IMAGE_ADOBE_PICTURE[img_position];
                    YSItemEntity.Pic img = adapter.getItemData().get(img_position);
                    img.u = savePath;
                    adapter.notifyItemChanged(img_position);
                }
                break;

            case RESULT_MULTIPLE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned intent is not read. The photo is the file whose path was saved
                    // before the camera started.
                    YSItemEntity.Pic img = new YSItemEntity.Pic(photoPath);
                    adapter.addItem(img, adapter.getItemData().size());
                    titleTxt.setText(String.format(
                            titleStr,
                            adapter.getItemData().size()
                    ));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 删除拍照取消后留下的空文件
        if (!TextUtils.isEmpty(photoPath)) {
            File photo = new File(photoPath);
            if (photo.exists()) {
                if (photo.length() == 0) {
                    photo.delete();
                }
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onItemClick(View view, Object obj, int position) {
        // A null item object starts nothing.
        if (obj != null) {

            YSItemEntity.Pic image = (YSItemEntity.Pic) obj;
            // The picture's u field is parsed as a URI and passed to the editor as its input.
            Uri selectImg = Uri.parse(image.u);
            // cache dir
            File fileDir = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(), FileUtil.IMAGE_ADOBE_PATH);
            // output
            Uri imgUri = Uri.parse(fileDir + FileUtil.IMAGE_ADOBE_PICTURE[position]);
            // tools
            ToolLoaderFactory.Tools[] tools = new ToolLoaderFactory.Tools[]{
                    ToolLoaderFactory.Tools.EFFECTS,
                    ToolLoaderFactory.Tools.CROP,
                    ToolLoaderFactory.Tools.ORIENTATION,
                    ToolLoaderFactory.Tools.ENHANCE,
                    ToolLoaderFactory.Tools.SHARPNESS,
                    ToolLoaderFactory.Tools.LIGHTING,
                    ToolLoaderFactory.Tools.COLOR,
                    ToolLoaderFactory.Tools.SPLASH
            };
            Intent newIntent = new AviaryIntent.Builder(mContext)
                    .setData(selectImg)
                    .withOutput(imgUri)
                    .withToolList(tools)
                    .build();

            // The position is stored before launching the editor, so the result can find the row
            // again.
            img_position = position;
            this.startActivityForResult(newIntent, RESULT_MULTIPLE_PHOTO);
        }
    }

    @Override
    public void onItemRemove(int position) {
        // Refreshes the title count from the adapter after a row is removed.
        titleTxt.setText(String.format(
                titleStr,
                adapter.getItemData().size()
        ));
    }
}
