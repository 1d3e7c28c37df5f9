/*
 * Reuses the parent grid's image scan, folder grouping and folder switching, but a tapped photo is
 * sent out as a MeProfileMessage holding only its path. initViewData repeats the parent's setup: a
 * single-select adapter, a scan delayed by 300 ms, an immediate-finish refresh and the handler for
 * folder choices.
 */
package zone.yes.view.fragment.ysphoto;

import android.text.TextUtils;
import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import zone.yes.R;
import zone.yes.control.adapter.ysphoto.YSPhotoLocalSingleAdapter;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysphoto.PhotoLocalParentMessage;
import zone.yes.modle.event.message.ysuser.MeProfileMessage;

public class YSPhotoLocalSingleTabMeFragment extends YSPhotoLocalSingleFragment {

    public static final String TAG = YSPhotoLocalSingleTabMeFragment.class.getName();
    @Override
    protected void initViewData() {
        // The false flag matches the parent class; the multi-select subclass passes true and
        // relies on the adapter's chosen list.
        adapter = new YSPhotoLocalSingleAdapter(mContext, this,false);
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
        this.eventHandler = new EventHandler() {
            // Same as the parent: pops the folder list, then after 200 ms shows the chosen folder.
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
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    @Override
    public void onCallBack(int position) {
        // mList is whatever setGroupGridView last set, so the position refers to the folder
        // currently shown.
        String path = mList.get( position);
        // The path is the fifth constructor argument; the other four are null.
        MeProfileMessage message=new MeProfileMessage(null,null,null,null,path);
        EventCenter.getInstance().post(message);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
