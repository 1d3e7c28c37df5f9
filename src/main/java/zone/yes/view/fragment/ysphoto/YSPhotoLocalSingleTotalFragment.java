/*
 * Multi-select variant that always shows every scanned photo regardless of folder. The starting
 * count comes from the "itemNum" argument and is shown on the finish button. Tapping a photo
 * toggles it in the adapter's chosen list, and the running count is capped at 10. Finish posts a
 * PhotoLocalSingleMessage with the chosen paths, or just goes back when none are chosen. No
 * folder-choice handler is registered, and the left button goes back instead of opening the folder
 * list.
 */
package zone.yes.view.fragment.ysphoto;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import zone.yes.R;
import zone.yes.control.adapter.ysphoto.YSPhotoLocalSingleAdapter;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;

/**
 * 相册全部照片
 */

public class YSPhotoLocalSingleTotalFragment extends YSPhotoLocalSingleFragment {
    /**
     * Built from the parent class's name, so getFragmentTag returns the same tag as
     * YSPhotoLocalSingleFragment.
     */
    public static final String TAG = YSPhotoLocalSingleFragment.class.getName();
    private TextView finishBtn;
    private String finishStr;
    /**
     * The count shown on the finish button, covering the starting itemNum plus toggles made here.
     */
    private int currentItemNum = 0;

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "itemNum" is absent.
            currentItemNum = bundle.getInt("itemNum");
        }
    }

    protected void initView(View view) {
        super.initView(view);
        // Replaces the parent's title and back text; the title stays fixed because
        // setGroupGridView here never sets it.
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setText(R.string.nav_bar_photo);
        tilte.setVisibility(View.VISIBLE);
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);
        finishStr = mContext.getResources().getString(R.string.nav_bar_camera_add_photo_multiple_finish);
        finishBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        finishBtn.setCompoundDrawables(null, null, null, null);
        // finishStr takes one integer, so a starting itemNum of 3 shows 3 on the button.
        finishBtn.setText(String.format(finishStr, currentItemNum));
    }

    @Override
    protected void initViewData() {
        // The true flag makes the adapter multi-select; its chosen list is what onCallBack and
        // onClick read.
        adapter = new YSPhotoLocalSingleAdapter(mContext, this,true);
        gridView.setAdapter(adapter);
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
    }

    @Override
    protected void setGroupGridView(String key) {
        // Ignores the key, so the "Camera" choice made after the scan has no effect here.
        mList = mAllList;
        adapter.addPhotos(mList);
    }

    @Override
    public void onClick(View v) {
        // Unlike the parent, super.onClick is not called.
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            case R.id.nav_layout_right:
                // If there is no first chosen path, leaves without posting anything.
                if (null == CollectionUtil.getObjectAt(0, adapter.getChoseList())) {
                    onBack(R.anim.next_bottom_out);
                    return;
                }
                PhotoLocalSingleMessage message = new PhotoLocalSingleMessage(adapter.getChoseList(), getFragmentPosition() - 1);
                EventCenter.getInstance().post(message);
                break;
        }
    }

    @Override
    public void onCallBack(int position) {
        String path = mList.get( position);
        // Toggle: tapping a chosen path removes it and lowers the count.
        if (adapter.getChoseList().contains(path)) {
            adapter.getChoseList().remove(path);
            finishBtn.setText(String.format(finishStr, --currentItemNum));
        } else if (currentItemNum < 10) {
            adapter.getChoseList().add(path);
            finishBtn.setText(String.format(finishStr, ++currentItemNum));
        }
    }

    public String getFragmentTag() {
        return TAG;
    }

}
