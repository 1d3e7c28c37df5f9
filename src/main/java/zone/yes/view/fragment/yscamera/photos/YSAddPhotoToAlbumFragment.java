/*
 * Shows the current user's albums in a pull-to-refresh list so a photo can be filed into one.
 * Choosing an album posts a PhotoMultipleMessage carrying that album, item_id and the position one
 * below this fragment. Choosing the album the photo is already in (album_id) instead posts the
 * entity with its id zeroed and title emptied, after a confirmation dialog when show_dialog is
 * set. The list loads 300 ms after setup and again on each pull. The right nav button opens album
 * creation, and a MeAlbumMessage for a newly created album puts that album at the top of the list.
 */
package zone.yes.view.fragment.yscamera.photos;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.yscamera.YSAddPhotoToAlbumAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yscamera.PhotoMultipleMessage;
import zone.yes.modle.event.message.ysuser.MeAlbumMessage;
import zone.yes.view.activity.yscamera.PhotoActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumCreateFragment;

public class YSAddPhotoToAlbumFragment extends YSAbstractMainFragment {
    public static final String TAG = YSAddPhotoToAlbumFragment.class.getName();

    private LinearLayout       mNav;
    private PtrClassicYesFrameLayout ptrFrame;
    private ListView listView;
    private YSAddPhotoToAlbumAdapter adapter;
    private YSMeEntity meEntity = new YSMeEntity();

    /**
     * Album the photo is in now. It is passed to the adapter and compared with the tapped album to
     * choose between filing the photo and taking it out.
     */
    private int album_id;
    /**
     * Photo id forwarded unchanged in every posted PhotoMultipleMessage.
     */
    private int item_id;
    /**
     * When true, taking a photo out of its current album needs a confirmation dialog; when false,
     * the message is posted at once.
     */
    private boolean show_dialog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup runs only on the first call and later calls return
        // the same view. initData must run before initViewData because the adapter is built with
        // album_id.
        if(contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_camera_add_photo_to_album, container, false);
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // With no arguments, album_id and item_id stay 0 and show_dialog stays false. A missing
        // key also reads as 0 or false.
        if(bundle != null) {
            album_id = bundle.getInt("album_id");
            item_id = bundle.getInt("item_id");
            show_dialog = bundle.getBoolean("show_dialog");
        }
    }

    private void initView(View view) {
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.camera_add_photo_album_frame);
        listView = (ListView) view.findViewById(R.id.camera_add_photo_album_listview);
        mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        // Removing the back arrow drawable leaves the left button as a plain cancel label.
        back.setCompoundDrawables(null, null, null, null);
        back.setText(R.string.dialog_btn_cancel);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_camera_add_album);
        TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        Drawable drawableRight = mContext.getResources().getDrawable(R.drawable.nav_explore_plus);
        // Compound drawables are drawn only once they have bounds, so the plus icon gets its
        // intrinsic minimum size.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        nextBtn.setCompoundDrawables(null, null, drawableRight, null);
        // The left container and its label are both made twice the nav height wide. For example, a
        // 48 px dimension gives 96 px.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams)navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {
        adapter = new YSAddPhotoToAlbumAdapter(mContext, album_id);
        listView.setAdapter(adapter);

        // The user id must be set before either load path, the pull handler or the delayed first
        // load, calls loadMeAlbum.
        meEntity.id = Variable.ME_ID;
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh can start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final YSAlbumEntity albumEntity = (YSAlbumEntity) adapter.getItem(position);
                // A null row or an album with id 0 is ignored, so no message is posted for it.
                if(albumEntity == null || albumEntity.id == 0) return;
                if(album_id == albumEntity.id) {
                    if(show_dialog) {
                        String title = mContext.getResources().getString(R.string.me_album_move_out_title);
                        ButtonDialog.getInstance(null).setTitleText(
                                String.format(title, albumEntity.title));
                        ButtonDialog.getInstance(null).setContentText(R.string.me_album_move_out_info);
                        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                        ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
                        ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                            @Override
                            public void setLeftBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();
                            }

                            @Override
                            public void setRightBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();
                                // The tapped entity is changed in place. A zero id with an empty
                                // title is what gets posted for the photo's current album.
                                albumEntity.id = 0;
                                albumEntity.title = "";
                                // The target position is one less than this fragment's position;
                                // for example, position 3 gives 2.
                                PhotoMultipleMessage message = new PhotoMultipleMessage(albumEntity, item_id, mCallback.getFragmentPosition() - 1);
                                EventCenter.getInstance().post(message);
                            }
                        });
                    } else {
                        albumEntity.id = 0;
                        albumEntity.title = "";
                        PhotoMultipleMessage message = new PhotoMultipleMessage(albumEntity, item_id, mCallback.getFragmentPosition() - 1);
                        EventCenter.getInstance().post(message);
                    }
                } else {
                    PhotoMultipleMessage message = new PhotoMultipleMessage(albumEntity, item_id, mCallback.getFragmentPosition() - 1);
                    EventCenter.getInstance().post(message);
                }
            }
        });
        // The first load waits 300 ms after setup instead of running inside onCreateView.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHeaderData();
            }
        }, 300);

        eventHandler = new EventHandler() {
            public void onEvent(MeAlbumMessage message) {
                // Only a new album with a non-zero id and a non-empty banner is handled. Updates
                // and deletes are skipped.
                if (message.albumEntity.id != 0 && !TextUtils.isEmpty(message.albumEntity.banner)
                        && !message.update && !message.delete) {
                    // When the shared load dialog belongs to PhotoActivity, this screen also
                    // closes. The album is added to the front of the list in either case.
                    if (LoadDialog.getInstance(null).getOwnContext() instanceof PhotoActivity) {
                        onBack(R.anim.next_bottom_out);
                    }
                    adapter.addFrontItem(message.albumEntity);
                }
            }
        };
        // The handler is bound to mContext so it can receive MeAlbumMessage events.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    private void loadHeaderData() {
        // Requests the user's albums with the current date-time. On success it stops the refresh
        // indicator and passes the returned list to the adapter as header items.
        meEntity.loadMeAlbum(
                DateUtil.getDateTime(),
                new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_ALBUM) {
                    @Override
                    public void onSuccessMeAlbum(int statusCode, List albums) {
                        ptrFrame.refreshComplete();
                        adapter.addHeaderItem(albums, true);
                    }
                }
        );
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back-key event closes the screen, so key repeats and the keyBack flag
        // both block it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            case R.id.nav_layout_right:
                YSMeAlbumCreateFragment fragment = new YSMeAlbumCreateFragment();
                Bundle bundle = new Bundle();
                // album_num is the adapter count minus one, or 0 for an empty list. For example, 5
                // rows give 4.
                bundle.putInt("album_num", (adapter.getCount() > 0) ? (adapter.getCount() -1) : 0);
                fragment.setArguments(bundle);
                mCallback.addContent(fragment, R.anim.next_bottom_in);
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
