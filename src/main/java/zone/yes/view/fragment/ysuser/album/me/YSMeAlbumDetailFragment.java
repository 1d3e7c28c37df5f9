/*
 * Shows one album of the current user as a pager with a single photo page, titled in the nav bar
 * with the album title in corner brackets. Creation runs initView, then initViewData, then
 * initData. initData shows any locally cached album detail at once and requests fresh detail from
 * the server 300 ms later. The right nav button opens a chain of shared MoreDialog menus: a
 * display-style menu, then a manager menu with edit, sort, move and delete actions. albumEntity is
 * the shared state that every menu action reads and that loads replace. Most actions run in a
 * Runnable posted on the pager 200 ms after the dialog is dismissed.
 */
package zone.yes.view.fragment.ysuser.album.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysalbum.YSAlbumHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.viewpager.PagerAdapterTxtWrapper;
import zone.yes.mclibs.widget.viewpager.PagerInfo;
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.mclibs.widget.viewpager.view.scroll.ScrollPagerSlidingTabStrip;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysuser.MeAlbumMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysuser.album.me.photo.YSMeAlbumPhotoFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * Album detail screen hosted through mCallback, which adds child screens such as the edit and move
 * fragments on top of it.
 */
public class YSMeAlbumDetailFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMeAlbumDetailFragment.class.getName();

    private ScrollPagerSlidingTabStrip mIndicator;
    private FilngPagerView mViewPager;

    private List<PagerInfo> albumFunction;
    /**
     * Starts as an empty entity so the field is never null before initData. It is later replaced
     * by the argument, by a local cache hit, or by a server response that has a user.
     */
    private YSAlbumEntity albumEntity = new YSAlbumEntity();

    private TextView txtTitle;
    /**
     * Set when the move screen is opened. onResume clears it and reloads album info once when this
     * screen shows again.
     */
    private boolean albumMoveInBack = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView is cached, so a recreated view reuses the first inflated layout and the init
        // steps run only once per fragment instance.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_user_album_detail, container,
                    false);

            // The order matters: initViewData needs mViewPager from initView, and initData may
            // call showAlbumValue, which needs txtTitle and the photo page from the first two
            // steps.
            initView(contentView);
            initViewData();
            initData();

            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    // 初始化变量
    private void initView(View view) {
        mIndicator = (ScrollPagerSlidingTabStrip) view.findViewById(R.id.user_album_detail_indicator);
        mViewPager = (FilngPagerView) view.findViewById(R.id.user_album_detail_fragment);

        LinearLayout mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        TextView mLeft = (TextView) mNav.findViewById(R.id.nav_btn_left);
        // The left nav button gets a transparent background.
        mLeft.setBackgroundColor(mContext.getResources().getColor(
                android.R.color.transparent));
        TextView mRight = (TextView) mNav.findViewById(R.id.nav_btn_right);
        // setCompoundDrawables draws a drawable within its bounds, so the intrinsic size is set
        // first; without it the icon would have no visible size.
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.ic_scope_public);
        drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
        mRight.setCompoundDrawables(drawableLeft, null, null, null);
        txtTitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
        // The title view is made visible here; its text is set later by showAlbumValue or by the
        // event handler.
        txtTitle.setVisibility(View.VISIBLE);
    }

    // 初始化变量数据
    private void initViewData() {
        albumFunction = new ArrayList<>();
        // The only page. Every albumFunction.get(0) cast to YSMeAlbumPhotoFragment below relies on
        // this page staying at index 0.
        PagerInfo albumPager = new PagerInfo("专辑照片",new YSMeAlbumPhotoFragment());
        albumFunction.add(albumPager);

        PagerAdapterTxtWrapper adapter = new PagerAdapterTxtWrapper(
                getChildFragmentManager(), albumFunction);
        mViewPager.setAdapter(adapter);
        // The indicator is bound only after the pager has its adapter, so it can read the page
        // titles.
        mIndicator.setViewPager(mViewPager);

        eventHandler = new EventHandler() {
            public void onEvent(MeAlbumMessage message) {
                // Acts only on messages with no entity and the update flag set. It closes the
                // screen on top with a bottom-out animation, restores the title from the current
                // albumEntity and asks the photo page to refresh. A message that carries an album
                // entity, like the one deleteAlbum posts, is ignored here.
                if (message.albumEntity == null && message.update) {
                    onBack(R.anim.next_bottom_out);
                    txtTitle.setText("「" + albumEntity.title + "」");

                    ((YSMeAlbumPhotoFragment)albumFunction.get(0).getFragment()).updateAlbum();
                }
            }
        };

        // Binds the handler to this context and registers it only if it is not already registered,
        // so a repeated call does not add a second registration.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    // 初始化变量数据
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The caller passes the album under the key "albumEntity". Without arguments nothing
            // loads and the empty default entity stays.
            albumEntity = bundle.getParcelable("albumEntity");
            loadLocalData();

            // The network request is deferred 300 ms, so the cached values from loadLocalData
            // appear first.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAlbumInfo();

                }
            },300);
        }
    }


    private void loadLocalData() {
        // A cached record counts only when it is non-null and has a non-zero id. Otherwise the
        // argument entity stays until the server answers.
        YSAlbumEntity album = albumEntity.getLocalAlbumDetail(null);
        if (album != null && album.id != 0) {
            albumEntity = album;
            showAlbumValue();
        }
    }

    private void loadAlbumInfo() {
        // The handler is built for the ALBUM_INFO response type, so results arrive through
        // onSuccessAlbumInfo with an already parsed entity.
        albumEntity.loadAlbumDetail(new YSAlbumHttpResponseHandler(YSAlbumHttpResponseHandler.ALBUM_RESPONSE_TYPE.ALBUM_INFO) {
            @Override
            public void onSuccessAlbumInfo(int statusCode, YSAlbumEntity album) {
                // A response without a user is ignored and the earlier values stay, so the
                // settings dialog keeps telling the owner by albumEntity.user.id.
                if (album.user != null) {
                    albumEntity = album;
                    showAlbumValue();
                }
            }
        });
    }

    private void showAlbumValue() {
        if (albumEntity != null) {
            txtTitle.setText("「" + albumEntity.title + "」");

            // A null items list is replaced with an empty one, so the photo page always gets a
            // list object. The replacement also stays on albumEntity for later style switches.
            if (albumEntity.items == null) {
                albumEntity.items = new ArrayList<>();
            }
            ((YSMeAlbumPhotoFragment)albumFunction.get(0).getFragment()).setPhotoItem(albumEntity.items,albumEntity);
        }
    }

///////Show Act////////////////////////////////////////////////////////////////////////////////////

    private void initMoreSetDialog(){
        // Gallery and timeline are always enabled. Settings is enabled only when the album owner
        // is the current user. It stays disabled while albumEntity.user is not known.
        boolean[] bols = new boolean[]{true, true, albumEntity.user != null && albumEntity.user.id == Variable.ME_ID};
        // Checks mark the current style: for a TIMELINE album they are false, true, false. The
        // settings entry is never shown as checked.
        boolean[] checks = new boolean[]{albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY,
                albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE, false};
        String[] names = new String[]{"画廊", "时间流", "设置"};
        // The first two entries are white and settings is gold, matching the gold settings icon.
        int[] colors = new int[]{android.graphics.Color.WHITE, android.graphics.Color.WHITE,
                android.graphics.Color.parseColor("#e1b700")};
        int[] ress = new int[]{R.drawable.as_item_gallery, R.drawable.as_item_timeline, R.drawable.as_setting_gold};

        // The arrays are parallel by index: entry i uses names[i], ress[i], colors[i], the i-th
        // view id, bols[i] and checks[i]. A click comes back as that view id.
        MoreDialog.getInstance(null).resetMenuDialogButton(
                mContext.getResources().getString(R.string.more_dialog_album_set),
                names, ress, colors,
                new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02,
                        R.id.id_morelayout_user_data_03}, bols, checks
        ).show();
        // MoreDialog is one shared instance, so each menu installs its own listener and replaces
        // the previous one. The ids 01 to 03 here mean gallery, timeline and settings.
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        MoreDialog.getInstance(null).dismiss();
                        // Picking the style already in use only closes the menu.
                        if (albumEntity.style != YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY) {
                            mViewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The style is changed before setPhotoItem, so the photo page
                                    // redraws the same items in the new layout.
                                    albumEntity.style = YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY;

                                    ((YSMeAlbumPhotoFragment)albumFunction.get(0).getFragment()).setPhotoItem(albumEntity.items,albumEntity);

                                    // Every user sees the new layout, but only the owner saves it,
                                    // first to the local detail cache and then to the server.
                                    if(albumEntity.user != null && albumEntity.user.id == Variable.ME_ID){
                                        albumEntity.updateLocalAlbumDetail("style", YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY.styleOrdinal);

                                        // A plain handler is passed, so the server result is not
                                        // checked and the local change is not rolled back on
                                        // failure.
                                        albumEntity.loadAlbumRefreshShowStyle(YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY.styleOrdinal,new YSJsonHttpResponseHandler());

                                    }
                                }
                            }, 200);
                        }

                        break;
                    case R.id.id_morelayout_user_data_02:
                        MoreDialog.getInstance(null).dismiss();
                        // Same flow as the gallery case, with TIMELINE saved instead.
                        if (albumEntity.style != YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE) {
                            mViewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    albumEntity.style = YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE;

                                    ((YSMeAlbumPhotoFragment)albumFunction.get(0).getFragment()).setPhotoItem(albumEntity.items,albumEntity);

                                    if(albumEntity.user != null && albumEntity.user.id == Variable.ME_ID){
                                        albumEntity.updateLocalAlbumDetail("style", YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE.styleOrdinal);

                                        albumEntity.loadAlbumRefreshShowStyle(YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE.styleOrdinal,
                                                new YSJsonHttpResponseHandler());
                                    }
                                }
                            }, 200);
                        }
                        break;
                    case R.id.id_morelayout_user_data_03:
                        MoreDialog.getInstance(null).dismiss();
                        // Opens the manager menu after the settings menu has been dismissed.
                        mViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initMoreManagerDialog();
                            }
                        }, 200);

                        break;
                }
            }
        });
    }

    private void initMoreManagerDialog(){
        String[] names = new String[]{"编辑", "排序", "移入", "删除"};
        int[] colors = new int[]{
                android.graphics.Color.parseColor("#e1b700"),
                android.graphics.Color.parseColor("#e1b700"),
                android.graphics.Color.parseColor("#e1b700"),
                android.graphics.Color.parseColor("#e1b700")};
        int[] ress = new int[]{R.drawable.as_update, R.drawable.as_descending, R.drawable.as_item_shift,R.drawable.as_remove_gold};

        // This overload takes a string resource title and no checks array. All four entries are
        // enabled, so no entry can be shown as checked.
        MoreDialog.getInstance(null).resetMenuDialogButton(
                R.string.more_dialog_album_manager,names, ress, colors,
                new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_shift, R.id.id_morelayout_user_data_03,R.id.id_morelayout_delete},
                new boolean[]{true, true, true, true}
        ).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // The ids here mean edit, sort, move and delete, unlike in the style menu.
                    // Each action dismisses the dialog itself.
                    case R.id.id_morelayout_user_data_01:
                        editAlbum();
                        break;
                    case R.id.id_morelayout_shift:
                        sortAlbum();
                        break;
                    case R.id.id_morelayout_user_data_03:
                        moveToAlbum();
                        break;
                    case R.id.id_morelayout_delete:
                        deleteAlbum();
                        break;
                }
            }
        });
    }


    private void editAlbum(){
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                YSMeAlbumCreateFragment fragment = new YSMeAlbumCreateFragment();
                Bundle bundle = new Bundle();
                // The create screen is reused for editing. It gets the current entity along with
                // an album_num of -1.
                bundle.putParcelable("albumEntity",albumEntity);
                bundle.putInt("album_num", -1);
                fragment.setArguments(bundle);
                mCallback.addContent(fragment,R.anim.next_bottom_in);
            }
        }, 200);
    }

    private void moveToAlbum(){
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                YSMeAlbumMoveFragment fragment = new YSMeAlbumMoveFragment();

                Bundle bundle = new Bundle();
                // The move screen gets only the album id, not the entity.
                bundle.putInt("album_id",albumEntity.id);
                fragment.setArguments(bundle);

                mCallback.addContent(fragment, R.anim.next_bottom_in);
                // Set after the move screen is added. When this fragment resumes, onResume reloads
                // the album, since photos may have moved.
                albumMoveInBack = true;
            }
        }, 200);
    }

    private void sortAlbum(){
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean[] bols = new boolean[]{true, true};
                // The checks show the current order: DESCENDING gives true, false.
                boolean[] checks = new boolean[]{albumEntity.order == YSAlbumEntity.ALBUM_ORDER_ENUM.DESCENDING,
                        albumEntity.order == YSAlbumEntity.ALBUM_ORDER_ENUM.ASCENDING};
                String[] names = new String[]{"倒序","正序"};
                int[] colors = new int[]{android.graphics.Color.WHITE,android.graphics.Color.WHITE};
                int[] ress = new int[]{R.drawable.as_descending_white,R.drawable.as_ascending_white};

                // The sort menu reuses the shared dialog with two entries, ids 01 and 02, for
                // descending and ascending order.
                MoreDialog.getInstance(null).resetMenuDialogButton(
                        mContext.getResources().getString(R.string.more_dialog_album_order),
                        names,ress, colors,
                        new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02},
                        bols, checks).show();

                MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.id_morelayout_user_data_01:
                                MoreDialog.getInstance(null).dismiss();

                                // The shared LoadDialog blocks the screen during the request. Both
                                // onSuccess and onFailure dismiss it.
                                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                                albumEntity.loadAlbumRefreshOrder(YSAlbumEntity.ALBUM_ORDER_ENUM.DESCENDING.orderOrdinal,
                                        new YSJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        LoadDialog.getInstance(null).dismiss();
                                        // albumEntity.order changes only after the server reports
                                        // success. orderItem then reorders the photo page, which
                                        // shares this entity through setPhotoItem.
                                        boolean success = response.optBoolean("success");
                                        String message = response.optString("message");
                                        if (success) {
                                            albumEntity.order = YSAlbumEntity.ALBUM_ORDER_ENUM.DESCENDING;
                                            ((YSMeAlbumPhotoFragment)albumFunction.get(0).getFragment()).orderItem();

                                        } else {
                                            // On a rejected request the server message is shown
                                            // and the order stays as it was.
                                            ToastDialog.getInstance(null).setToastText(message).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        LoadDialog.getInstance(null).dismiss();
                                        // The base handler still runs its own failure handling
                                        // after the loading dialog closes.
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                    }
                                });
                                break;
                            case R.id.id_morelayout_user_data_02:
                                MoreDialog.getInstance(null).dismiss();

                                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                                // Mirror of the descending case, with ASCENDING saved and applied.
                                albumEntity.loadAlbumRefreshOrder(YSAlbumEntity.ALBUM_ORDER_ENUM.ASCENDING.orderOrdinal,
                                        new YSJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        LoadDialog.getInstance(null).dismiss();
                                        boolean success = response.optBoolean("success");
                                        String message = response.optString("message");
                                        if (success) {
                                            albumEntity.order = YSAlbumEntity.ALBUM_ORDER_ENUM.ASCENDING;
                                            ((YSMeAlbumPhotoFragment)albumFunction.get(0).getFragment()).orderItem();
                                        } else {
                                            ToastDialog.getInstance(null).setToastText(message).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        LoadDialog.getInstance(null).dismiss();
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        }, 200);
    }


    private void deleteAlbum(){
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ButtonDialog is also a shared instance: it is given the delete title, the text
                // and the two button labels, then shown. Its listener is replaced right after.
                ButtonDialog.getInstance(null).setTitleText(R.string.dialog_album_delete_title);
                ButtonDialog.getInstance(null).setContentText(R.string.dialog_album_delete_intro);
                ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
                ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {

                    @Override
                    public void setLeftBtnClickListener() {
                        // Cancel only closes the confirmation.
                        ButtonDialog.getInstance(null).dismiss();
                    }

                    @Override
                    public void setRightBtnClickListener() {
                        ButtonDialog.getInstance(null).dismiss();
                        // The delete runs only after confirmation. No loading dialog is shown, and
                        // failures go to the default handler because onFailure is not overridden.
                        albumEntity.loadAlbumDelete(new YSJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                boolean success = response.optBoolean("success");
                                String message = response.optString("message");

                                if (success) {
                                    // The event carries the deleted entity, the server message and
                                    // the fragment position one below this screen, from
                                    // mCallback.getFragmentPosition() - 1. Because the entity is
                                    // non-null, this screen's own handler skips it.
                                    MeAlbumMessage event = new MeAlbumMessage(albumEntity, message,
                                                    mCallback.getFragmentPosition() - 1);
                                    EventCenter.getInstance().post(event);
                                } else {
                                    // On a rejected delete the server message is shown and the
                                    // album stays.
                                    ToastDialog.getInstance(null).setToastText(message).show();
                                }
                            }
                        });

                    }
                });
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then covers the nav buttons on the
        // left and right.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:// nav 返回
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:// nav 设置
                initMoreSetDialog();
                break;
        }
    }

    /***
     * 接收数据的路由
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded, and only to the photo page. Cancelled or failed
        // results are dropped here.
        if (resultCode == Activity.RESULT_OK) {
            albumFunction.get(0).getFragment().onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(albumMoveInBack){
            // The flag is cleared before the reload, so each return from the move screen triggers
            // exactly one reload.
            albumMoveInBack = false;
            loadAlbumInfo();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
