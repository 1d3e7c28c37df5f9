/*
 * Shows a list of photo folder names taken from a folder-to-paths map passed in the arguments
 * under "photo-parent-group". The list is handed to YSPhotoLocalParentAdapter 300 ms after
 * creation. Tapping a row posts a PhotoLocalParentMessage with that folder name through
 * EventCenter, which the single-folder photo grid listens for to switch folders. The nav bar shows
 * a back button and title with a widened left area. Pull-to-refresh ends at once.
 */
package zone.yes.view.fragment.ysphoto;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.ysphoto.YSPhotoLocalParentAdapter;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysphoto.PhotoLocalParentMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSPhotoLocalParentFragment extends YSAbstractMainFragment {
    public static final String TAG = YSPhotoLocalParentFragment.class.getName();
    // nav view
    private LinearLayout mNav;

    // content view
    private PtrClassicYesFrameLayout ptrFrame;
    private ListView listView;
    /**
     * Folder name to photo paths, as received in the arguments; mList holds its keys in the map's
     * iteration order, so a row position maps to a folder by index.
     */
    private HashMap<String, List<String>> mGruopMap;
    private List<String> mList = new ArrayList<>();

    private YSPhotoLocalParentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView finds the list before initViewData attaches the adapter, and
        // initData runs last so the adapter already exists when its delayed addPaths call fires.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_photo_local_parent, container, false);
            initView(contentView);
            initViewData();
            initData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.photo_local_parent_frame);
        listView = (ListView) view.findViewById(R.id.photo_local_parent_listview);
        // nav
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);
        TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        nextBtn.setVisibility(View.GONE);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setText(R.string.nav_bar_photo);
        tilte.setVisibility(View.VISIBLE);
        // The left area and back button both get twice the nav height dimension; if that resolves
        // to 44 px, each becomes 88 px wide.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The cast assumes nav_layout_left sits inside a RelativeLayout; any other parent would
        // throw ClassCastException here.
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {
        adapter = new YSPhotoLocalParentAdapter(mContext,this);
        listView.setAdapter(adapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh finishes immediately, so pulling gives only the visual gesture and
                // reloads nothing.
                ptrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list cannot scroll further up, so a normal
                // upward scroll is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast of the serialized map; with no bundle or no map the list stays empty.
            mGruopMap = (HashMap<String, List<String>>) bundle.getSerializable("photo-parent-group");
            if (mGruopMap != null) {
                for (String key : mGruopMap.keySet()) {
                    mList.add(key);
                }
                // mList and mGruopMap go to the adapter together, so its rows follow the same key
                // order that onCallBack indexes.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addPaths(mList,mGruopMap);
                    }
                }, 300);
            }
        }
    }
    @Override
    public void onCallBack(int position) {
        // The position indexes mList directly, so the adapter's row order must match mList.
        String parentPath = mList.get( position);
        PhotoLocalParentMessage message=new PhotoLocalParentMessage(parentPath);
        // Listeners registered with EventCenter, such as the photo grid fragment's handler,
        // receive the folder name.
        EventCenter.getInstance().post(message);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_left_out);
                break;
        }
    }
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press acts, and only while the inherited keyBack flag
        // is false; repeats from holding the key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0&&!keyBack) {
            onBack(R.anim.next_left_out);
        }
    }
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
