/*
 * Drives the signed-in user's own profile tab: a collapsible header with signature, nickname,
 * avatar, badge and banner sits above a three-page pager of album, photo and mine child fragments.
 * Profile data is first drawn from the local copy, then replaced by a server load posted 100 ms
 * later. Both paths end in showMeValue, which also hands the album and photo lists to the child
 * fragments by their fixed pager indexes. The event handler, tab listeners and dialogs all read
 * and write the shared meEntity, chiefly its photo display style, which picks the header layout
 * page. Banner changes go through a dialog that either opens the local photo picker or resets the
 * banner on the server, and a profile message carrying a file path starts the banner upload.
 */
package zone.yes.view.fragment.ysuser;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonUpYunSaveKey;
import zone.yes.common.taker.CommonUpYunResponseTaker;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.LinearLineScrollLayout;
import zone.yes.mclibs.widget.viewpager.PagerAdapterTxtWrapper;
import zone.yes.mclibs.widget.viewpager.PagerChangeListener;
import zone.yes.mclibs.widget.viewpager.PagerInfo;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.mclibs.widget.viewpager.view.scroll.ScrollPagerSlidingTabStrip;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.modle.event.message.ysuser.MeProfileMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleTabMeFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewScaleFragment;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumFragment;
import zone.yes.view.fragment.ysuser.me.YSMeMineFragment;
import zone.yes.view.fragment.ysuser.photo.me.YSMePhotoFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSTabMeFragment extends YSUserFragment {
    public static final String TAG = YSTabMeFragment.class.getName();
    /**
     * Starts as an empty entity only so that getLocalMe can be called on it in initData; after
     * that it is replaced by the local copy, then by the server result in loadMeInfo.
     */
    private YSMeEntity meEntity = new YSMeEntity();
    /**
     * Shared between uploadPhoto's progress-finished listener and its banner-refresh callback, so
     * that whichever runs second shows the result toast; reset to false at the start of each
     * upload.
     */
    private boolean bannerUpdateSuccess = false;

    /**
     * Renders local data at once so the header is not blank, then posts the network refresh for
     * 100 ms later on the pager's queue, so mViewPager must already be bound by initView.
     */
    @Override
    protected void initData() {
        // The result replaces meEntity, and showMeValue skips rendering if it is null.
        meEntity = meEntity.getLocalMe(null);//首先从本地读取资料信息
        loadLocalData();
        /*延迟加载，从服务器更新个人中心*/
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMeInfo();
            }
        },100);
    }

    @Override
    protected void initView(View layout) {
        // Every view looked up here is used by the listeners and by showMeValue, so this must run
        // before initListener and initData.
        mNav = (LinearLayout) layout.findViewById(R.id.nav_layout);

        mIndicator = (ScrollPagerSlidingTabStrip) layout.findViewById(R.id.id_scrolllayout_indicator);
        mViewPager = (PagerView) layout.findViewById(R.id.id_scrolllayout_viewpager);
        scrollLayout = (LinearLineScrollLayout) layout.findViewById(R.id.scrolllinear_user_layout);
        txtSignature = (TextView) layout.findViewById(R.id.txt_user_signature);
        txtNickname = (TextView) layout.findViewById(R.id.nav_content_txt);
        imgAvatar = (ImageView) layout.findViewById(R.id.img_user_avatar);
        imgBadge = (ImageView) layout.findViewById(R.id.img_user_badge);
        imgBanner = (ImageView) layout.findViewById(R.id.img_user_banner);
        //背景模糊图标
        imgBannerMask = (ImageView) layout.findViewById(R.id.img_user_banner_mask);

        /*背景*/
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        // Alpha 0 makes the black nav bar fully transparent until the header is scrolled;
        // onLayoutScroll raises it from there.
        mNav.getBackground().setAlpha(0);
        txtNickname.setVisibility(View.VISIBLE);
        scrollLayout.setTabViewHeight(mContext.getResources().getDimensionPixelSize(R.dimen.tab_height));

        /*个人中心*/
        userFunction = new ArrayList<>();
        // The order album, photo, mine is relied on elsewhere: showMeValue and the add-photo event
        // cast index 0 and 1 directly, and showHintPrompt points the prompt at index 2.
        PagerInfo infoAlbum = new PagerInfo("专辑", new YSMeAlbumFragment());
        PagerInfo infoPhoto = new PagerInfo("照片", new YSMePhotoFragment());
        PagerInfo infoSet = new PagerInfo("我的", new YSMeMineFragment());
        userFunction.add(infoAlbum);
        userFunction.add(infoPhoto);
        userFunction.add(infoSet);

        PagerAdapterTxtWrapper adapter = new PagerAdapterTxtWrapper(getChildFragmentManager(), userFunction);
        mViewPager.setAdapter(adapter);
        // Binding the indicator to the pager after setAdapter lets it build one text tab per
        // PagerInfo title.
        mIndicator.setViewPager(mViewPager);
        //设置初始字体颜色
        mIndicator.setTabTextViewColor(0);

        mTabRadio = (RadioGroup) layout.findViewById(R.id.main_radio);
        RadioButton meButton = (RadioButton) mTabRadio.findViewById(R.id.radio_me);
        //重新设定属性，使其获得焦点
        Drawable tabMe = mContext.getResources().getDrawable(R.drawable.tab_me_selected);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its own minimum
        // size is applied first.
        tabMe.setBounds(0, 0, tabMe.getMinimumWidth(), tabMe.getMinimumHeight());
        meButton.setCompoundDrawables(null, tabMe, null, null);

        TextView navBtnRight = (TextView) layout.findViewById(R.id.nav_btn_right);
        LinearLayout navLayoutLeft = (LinearLayout) layout.findViewById(R.id.nav_layout_left);
        // The profile tab has no left or right nav actions, so both are hidden.
        navBtnRight.setVisibility(View.GONE);
        navLayoutLeft.setVisibility(View.GONE);
    }


    @Override
    protected void initListener() {
        // The listener is built with 0, the same first position as the initial tab colour.
        mIndicator.setOnPageChangeListener(new PagerChangeListener(0) {
            @Override
            public void onPageSelected(int position, LinearLayout tabsContainer) {
                // pagerIndex is the index that onClick and the click listener later use to reach
                // the current child fragment.
                pagerIndex = position;

                //切换个人中心标题
                ((TextView) tabsContainer.getChildAt(position)).setTextColor(mContext.getResources().getColor(R.color.ys_white));
                // Guards getChildAt against a lastPosition outside the tab range; when it is the
                // same tab, the white colour set just above is kept.
                if (lastPosition < userFunction.size()) {
                    if (lastPosition != position) {
                        ((TextView) tabsContainer.getChildAt(lastPosition)).setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
                    }
                }
                lastPosition = position;

                // Only the photo tab has several layouts: GALLERY, TIMELINE and GRIDNINE map to
                // header pages 1, 2 and 3, and every other tab forces page 1 with no tab
                // background.
                if (userFunction.get(position).getFragment() instanceof YSMePhotoFragment) {
                    mIndicator.setCanDrawTabBg(true);
                    //切换个人中心photo显示样式
                    if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                        scrollLayout.setCurrentItemPage(1);
                    } else if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
                        scrollLayout.setCurrentItemPage(2);
                    } else if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
                        scrollLayout.setCurrentItemPage(3);
                    }
                } else {
                    mIndicator.setCanDrawTabBg(false);
                    scrollLayout.setCurrentItemPage(1);
                }
            }

            @Override
            public void onPageClickListener(final int currentPosition, View view) {
                // Tapping the tab that is already selected opens the display-style dialog, which
                // only acts on the photo tab. Tapping any other tab switches to it and counts one
                // step of the hint prompt.
                if (CollectionUtil.getObjectAt(pagerIndex, userFunction) != null && lastPosition == currentPosition) {
                    switchMeItemShowSStyle(currentPosition);
                } else if (mViewPager.getAdapter() != null) {
                    mViewPager.setCurrentItem(currentPosition);
                    setTabHintPrompt(false);
                }
            }
        });

        scrollLayout.setScrollChangeListener(new LinearLineScrollLayout.ScrollChangeListener() {
            @Override
            public void onLayoutScroll(float currentHeadY, float topViewHeight) {
                // Maps header scroll to nav opacity, e.g. a head offset of 150 with a top view
                // height of 300 gives 150 / 300 × 255 = 127.
                int alpha = (int) ((currentHeadY / (topViewHeight )) * 255);
                mNav.getBackground().setAlpha(alpha);
            }
        });
    }

    @Override
    protected void initViewData() {
        // The tab position is read 200 ms later; until then ItemLiteMessage events are compared
        // with the earlier value of fragmentPosition.
        mNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取到Fragment所在在Tab中位置
                fragmentPosition = getFragmentPosition();
            }
        }, 200);
        //eventbus实例化
        eventHandler = new EventHandler() {
            // Acts only on messages aimed at this tab's position, and only when they return to the
            // heart view while the saved last-tapped main tab is the me tab.
            public void onEvent(ItemLiteMessage msg) {
                /*当Fragment处于最新状态，该Fragment接收到消息才去处理*/
                if (msg.fragmentPosition == fragmentPosition) {
                    /*处理返回到心页，停留在该Fragment时需要继续向上移动Photo*/
                    if (msg.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_HEART  && PreferenceUtil.getValue(mContext, "main_set", "main_last_tap", R.id.radio_heart)==R.id.radio_me) {
                        // Reads the child fragment currently showing, so the scroll is forwarded
                        // only if that fragment is the photo page.
                        Fragment fragment = ((PagerAdapterTxtWrapper) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                        /*滑动至底端*/
                        if (Math.abs(msg.diffPosition) > 0 || msg.currentPosition>=1) {
                            // Any position change, or a current position of 1 or more, collapses
                            // the header by scrolling by its full top-view height so the photo
                            // list has room to move.
                            scrollLayout.scrollTo(0,scrollLayout.getTopViewHeight());
                        }

                        if (fragment instanceof YSMePhotoFragment) {
                            ((YSMePhotoFragment) fragment).onScrollPosition(msg);
                        }
                    }
                }
            }

            // Each field is applied only when present. Signature is checked just for null, so an
            // empty string clears it, while nickname, avatar and path must be non-empty.
            public void onEvent(final MeProfileMessage meProfileMessage) {
                if (meProfileMessage.signature != null) {
                    txtSignature.setText(meProfileMessage.signature);
                    // Both the view and the locally stored profile are updated, so the next local
                    // read in initData shows the same value.
                    meEntity.updateLocalMeDetail("signature", meProfileMessage.signature);
                }
                if (!TextUtils.isEmpty(meProfileMessage.nickname)) {
                    txtNickname.setText("@" + meProfileMessage.nickname);
                    meEntity.updateLocalMeDetail("nickname", meProfileMessage.nickname);
                }
                if (!TextUtils.isEmpty(meProfileMessage.avatar)) {
                    //上传后返回到此界面，更新此值
                    meEntity.avatar = meProfileMessage.avatar;
                    meEntity.avatarFlag = meProfileMessage.avatarFlag;
                    // Here the avatar is always loaded with the "!240" suffix, while showMeValue
                    // adds it only when compareAvatarFlag accepts avatarFlag.
                    ImageLoader.getInstance().displayImage(meEntity.avatar + "!240", new ImageLoaderViewAware(imgAvatar), new YSImageLoadingRoundListener(200));
                    // The full URL stays in memory, but the stored copy drops the leading
                    // image-host part by cutting off that prefix's length.
                    meEntity.updateLocalMeDetail("avatar", meEntity.avatar.substring("http://img.example/".length()));
                    meEntity.updateLocalMeDetail("avatarFlag", meProfileMessage.avatarFlag);
                }
                if (!TextUtils.isEmpty(meProfileMessage.path)) {
                    // Closes the top content first; the upload is posted 200 ms later on the
                    // banner view's queue.
                    onBack(R.anim.next_bottom_out);
                    imgBanner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPhoto(meProfileMessage.path);
                        }
                    }, 200);
                }
            }

            //添加了照片后，刷新照片数据
            public void onEvent(MeEventMessage.MeAddPhotoRefreshMessage msg) {
                // Refreshes the photo fragment from page 1, reached by its fixed index 1, whenever
                // the message carries an item.
                if (msg.itemLiteEntity != null) {
                    ((YSMePhotoFragment) userFunction.get(1).getFragment()).callBackPage(1);
                }
            }

        };

        // Registers the handler built above with this context so that the onEvent methods start
        // receiving messages.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    /**
     * Picks the header page from the stored photo style with the same 1, 2, 3 mapping used in
     * onPageSelected, then draws the profile. If sssmi matches none of the three, the page is left
     * as it is.
     */
    @Override
    protected void loadLocalData() {
            /*切换个人中心photo显示样式*/
        if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
            scrollLayout.setCurrentItemPage(1);
        } else if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
            scrollLayout.setCurrentItemPage(2);
        } else if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
            scrollLayout.setCurrentItemPage(3);
        }
        /*显示我的个人信息*/
        showMeValue();
    }

    /*加载个人信息*/
    private void loadMeInfo() {
        // On success the server entity replaces meEntity wholesale, so any style or banner set
        // locally before the reply arrives is overwritten.
        meEntity.loadMe(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_INFO) {
            @Override
            public void onSuccessMeInfo(int statusCode, YSMeEntity meItem) {
                meEntity = meItem;
                showMeValue();
            }
        });
    }

    //显示个人信息
    private void showMeValue() {
        if (meEntity!=null) {
            txtSignature.setText(meEntity.signature);
            txtNickname.setText("@" + meEntity.nickname);

            //显示头像

            String imageUrl;
            // The "!240" suffix is added only when compareAvatarFlag accepts avatarFlag; otherwise
            // the raw avatar URL is loaded.
            if (StringUtil.compareAvatarFlag(meEntity.avatarFlag)) {
                imageUrl = meEntity.avatar + "!240";
            } else {
                imageUrl = meEntity.avatar;
            }
            ImageLoader.getInstance().displayImage(imageUrl, new ImageLoaderViewAware(imgAvatar), new YSImageLoadingRoundListener(200) {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed avatar load is only logged, leaving the view as it was.
                    YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                }
            });
            //是否显示勋章
            if (!TextUtils.isEmpty(meEntity.badge)) {
                // The badge is shown only when the entity has one, and hidden otherwise so an
                // earlier badge does not linger.
                imgBadge.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(meEntity.badge + "!60", new ImageLoaderViewAware(imgBadge), new YSImageLoadingListener(200));
            } else {
                imgBadge.setVisibility(View.GONE);
            }
            //显示背景
            if (!TextUtils.isEmpty(meEntity.banner)) {
                ImageLoader.getInstance().displayImage(meEntity.banner + (meEntity.bannerBlur ? "!640fb" : "!640f"), new ImageLoaderViewAware(imgBanner), new YSImageLoadingListener(200));
                imgBannerMask.setVisibility(meEntity.bannerBlur ? View.VISIBLE : View.GONE);
            }
            //显示个人主页的专辑
            if (meEntity.albums == null) {
                meEntity.albums = new ArrayList<>();
            }
            ((YSMeAlbumFragment) userFunction.get(0).getFragment()).setAlbumItem(meEntity.albums, meEntity.id);
            //显示我的photo
            if (meEntity.items == null) {
                meEntity.items = new ArrayList<>();
            }
            ((YSMePhotoFragment) userFunction.get(1).getFragment()).setPhotoItem(meEntity.items, meEntity.id,meEntity.sssmi);
        }
    }

    //切换ITEM样式背景
    private void switchMeItemShowSStyle(final int position) {
        // Only the photo tab has display styles; for any other position the method does nothing.
        if (userFunction.get(position).getFragment() instanceof YSMePhotoFragment) {
            // Exactly one entry is true when sssmi is one of the three styles, which marks the
            // current style in the dialog.
            boolean isItemShowStyleChecks[] = new boolean[3];
            isItemShowStyleChecks[0] = meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GALLERY;
            isItemShowStyleChecks[1] = meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.TIMELINE;
            isItemShowStyleChecks[2] = meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GRIDNINE;
            String name[] = new String[]{
                    "画廊",
                    "时间流",
                    "九宫格"};
            // Colour values and icons line up by index with the three names and the three button
            // ids passed below.
            int nameColor[] = new int[]{-1, -1, -1};
            int nameIcon[] = new int[]{R.drawable.as_item_gallery, R.drawable.as_item_timeline, R.drawable.as_item_grid_nine};
            // MoreDialog is used through getInstance, so the listener set next replaces the one
            // from any earlier dialog, including setTabBackground's.
            MoreDialog.getInstance(null).resetMenuDialogButton(
                    mContext.getResources().getString(R.string.item_like_style_title),
                    name,
                    nameIcon,
                    nameColor,
                    new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03},
                    new boolean[]{true, true, true},
                    isItemShowStyleChecks).show();
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Each choice closes the dialog. Picking the current style does nothing
                        // more; another style switches the header page at once and, 200 ms later,
                        // tells the photo fragment and saves the new style.
                        case R.id.id_morelayout_user_data_01:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssmi!= YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                                scrollLayout.setCurrentItemPage(1);
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) userFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal);
                                        // sssmi changes only after the 200 ms delay, so a second
                                        // pick inside that window still compares against the old
                                        // style.
                                        meEntity.sssmi = YSMeEntity.ME_SHOW_STYLE.GALLERY;
                                    }
                                }, 200);
                            }
                            break;
                        case R.id.id_morelayout_user_data_02:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssmi!= YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
                                scrollLayout.setCurrentItemPage(2);
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) userFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal);
                                        meEntity.sssmi = YSMeEntity.ME_SHOW_STYLE.TIMELINE;
                                    }
                                }, 200);
                            }
                            break;
                        case R.id.id_morelayout_user_data_03:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssmi!= YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
                                scrollLayout.setCurrentItemPage(3);
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) userFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal);
                                        meEntity.sssmi = YSMeEntity.ME_SHOW_STYLE.GRIDNINE;
                                    }
                                }, 200);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * 设置Tab背景
     */
    private void setTabBackground() {
        // Two entries: pick a banner from the local album, or reset to the default.
        String name[] = new String[]{"相册", "默认"};
        int nameColor[] = new int[]{-1, -1};
        int nameIcon[] = new int[]{R.drawable.ic_album, R.drawable.as_undo};
        MoreDialog.getInstance(null).resetMenuDialogButton(
                R.string.me_tab_background,
                name,
                nameIcon,
                nameColor,
                new int[]{
                        R.id.id_morelayout_user_data_01,
                        R.id.id_morelayout_user_data_02,
                },
                new boolean[]{
                        true,
                        true,
                }).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    //相册
                    case R.id.id_morelayout_user_data_01:
                        // Opening the picker is delayed 200 ms after the dialog is dismissed.
                        MoreDialog.getInstance(null).dismiss();
                        //延缓打开本地相册
                        imgBanner.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //从本地获取图片
                                YSPhotoLocalSingleTabMeFragment fragment = new YSPhotoLocalSingleTabMeFragment();
                                mCallback.addContent(fragment, R.anim.next_bottom_in);
                            }
                        }, 200);
                        break;
                    //恢复默认
                    case R.id.id_morelayout_user_data_02:
                        MoreDialog.getInstance(null).dismiss();
                        // Resets the banner on the server; the reply's message is shown in either
                        // case, and only success swaps in the bundled default image and hides the
                        // blur mask.
                        meEntity.loadResetBanner(new YSJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // Calls the parent handler before reading success and message from
                                // the JSON reply.
                                super.onSuccess(statusCode, headers, response);
                                boolean success = response.optBoolean("success");
                                String message = response.optString("message");
                                if (success) {
                                    ToastDialog.getInstance(null).setToastText(message).show();
                                    imgBanner.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.user_bg));
                                    imgBannerMask.setVisibility(View.GONE);
                                } else {
                                    ToastDialog.getInstance(null).setToastText(message).show();
                                }
                            }
                        });
                        break;

                }
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadPhoto(String path) {
        // Progress is shown as soon as the upload starts. The dialog is dismissed on either
        // network failure, on any exception thrown while starting, or once refresh succeeds with
        // progress already at 100.
        File file = new File(path);
        //进度条
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        try {
            // Cleared before each upload so the finished listener does not show a toast left from
            // an earlier banner.
            bannerUpdateSuccess = false;
            progressDialog.setToastText(R.string.dialog_wait_to_upload);
            progressDialog.show();
            progressDialog.setOnLoadingFinishedListener(new ProgressDialog.OnLoadingFinishedListener() {
                @Override
                public void onLoadingFinished() {
                    // If the dialog finishes its progress after the refresh has already set the
                    // flag, it closes itself and shows the toast text prepared in the refresh
                    // callback.
                    if (bannerUpdateSuccess) {
                        progressDialog.dismiss();
                        ToastDialog.getInstance(null).show();
                    }
                }
            });
            CommonUpYunResponseTaker.post(CommonUpYunSaveKey.getUserBannerUrl(), file,new YSJsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    YSLog.i(TAG,response.toString());
                    // The upload reply's url is stored with blur on before the banner-refresh call
                    // is made with it.
                    final String url = response.optString("url");
                    meEntity.banner = url;
                    meEntity.bannerBlur = true;
                    //更新背景图片
                    meEntity.loadRefreshBanner(new YSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The dialog is dismissed here only if progress has reached 100;
                            // otherwise the loading-finished listener closes it later.
                            if (progressDialog.getCurrentProgress()>=100) {
                                progressDialog.dismiss();
                            }
                            // Set whether the server reports success or not, so the pending toast
                            // is shown either way.
                            bannerUpdateSuccess = true;
                            String message = response.optString("message");
                            boolean success = response.optBoolean("success");
                            if (success) {
                                // Only the toast text and icon are set here; showing it is left to
                                // the isShowing check below or to the finished listener.
                                ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message);
                                // The stored banner is turned from the returned path into a full
                                // URL and loaded blurred with the mask shown, matching bannerBlur
                                // set above.
                                meEntity.banner = ("http://img.example/" + url);
                                ImageLoader.getInstance().displayImage(meEntity.banner + "!640fb", new ImageLoaderViewAware(imgBanner), new YSImageLoadingListener(200));
                                imgBannerMask.setVisibility(View.VISIBLE);
                            } else {
                                ToastDialog.getInstance(null).setToastText(message);
                            }

                            // Shows the toast now only if the progress dialog is already gone;
                            // otherwise its finished listener shows it.
                            if (!progressDialog.isShowing()) {
                                ToastDialog.getInstance(null).show();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A failed refresh dismisses progress and only logs, so no result
                            // toast appears.
                            super.onFailure(statusCode, headers, responseString, throwable);
                            progressDialog.dismiss();
                            YSLog.i(TAG,responseString);
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failed upload dismisses progress and logs the response without a toast.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progressDialog.dismiss();
                    YSLog.i(TAG,responseString);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Percentage of bytes sent, e.g. 512 of 2048 bytes gives 512 × 1.0 / 2048 ×
                    // 100 = 25.
                    int currScoreProgress = (int) (bytesWritten * 1.0 / totalSize * 100.0);
                    progressDialog.setProgress(currScoreProgress);
                }
            });
        } catch (Exception e) {
            // Any exception while starting the upload closes the progress dialog so it does not
            // stay on screen.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the header and tab-bar clicks first; afterwards every click, whichever id it
        // has, is also passed to the current child fragment.
        switch (v.getId()) {
            case R.id.id_scrolllayout_topview:
                setTabBackground();
                break;
            case R.id.img_user_avatar:
                // Opens the avatar in the scaling viewer, passing the in-memory avatar URL under
                // "imgUrl".
                YSPhotoViewScaleFragment ysPhotoViewScaleFragment = new YSPhotoViewScaleFragment();
                Bundle args = new Bundle();
                args.putString("imgUrl", meEntity.avatar);
                ysPhotoViewScaleFragment.setArguments(args);
                mCallback.addContent(ysPhotoViewScaleFragment, R.anim.next_bottom_in);

                break;
            case R.id.img_user_badge:
                // The badge opens the about page with a back icon, back animation, button and
                // title resources and a fixed intro page address.
                YSAboutFragment ysAboutFragment = new YSAboutFragment();
                Bundle ysAboutExtras = new Bundle();
                ysAboutExtras.putBoolean("showBackIcon", true);
                ysAboutExtras.putInt("backAnim", R.anim.next_right_out);
                ysAboutExtras.putInt("backRes", R.string.dialog_btn_back);
                ysAboutExtras.putInt("titleRes", R.string.nav_bar_explore_about_title);
                ysAboutExtras.putString("urlStr", "http://static.example/community/user-intro-character.html");
                ysAboutFragment.setArguments(ysAboutExtras);
                mCallback.addContent(ysAboutFragment, R.anim.next_right_in);
                break;
            // The four other main tabs all go through switchContent with the tapped id.
            case R.id.radio_heart:
            case R.id.radio_explore:
            case R.id.radio_camera:
            case R.id.radio_chat:
                switchContent(v.getId());
                break;
            case R.id.radio_me:
                // Tapping the me tab again reloads the current child: the photo fragment from page
                // 1 through callBackPage, and any other through onCallBack(1).
                if (CollectionUtil.getObjectAt(pagerIndex,userFunction)!=null) {
                    if (userFunction.get(pagerIndex).getFragment() instanceof YSMePhotoFragment) {
                        ((YSMePhotoFragment) userFunction.get(pagerIndex).getFragment()).callBackPage(1);
                    } else {
                        ((YSAbstractMainFragment) userFunction.get(pagerIndex).getFragment()).onCallBack(1);
                    }
                }
                break;
        }
        // getObjectAt guards against a pagerIndex outside the list before the child is cast and
        // given the click.
        if (CollectionUtil.getObjectAt(pagerIndex,userFunction)!=null) {
            ((YSAbstractMainFragment) userFunction.get(pagerIndex).getFragment()).onClick(v);
        }
    }

    /**
     * Only a selected tab counts: it points the prompt at the third tab (index 2, the mine page)
     * and counts one hint step.
     */
    @Override
    public void showHintPrompt(boolean isSelectedTab) {
        if (isSelectedTab) {
            mIndicator.setShowPromptPos(2);
            setTabHintPrompt(isSelectedTab);
        }
    }

    /**
     * Shows the mine-tab hint while a stored counter, starting at 1, stays below 5. A count of 1
     * hides it and stores 2. At 2 a selected-tab call shows it and returns without counting, while
     * a tab click stores 3 and hides it. Counts 3 and 4 just step up, and from 5 on nothing
     * happens.
     */
    private void setTabHintPrompt(boolean isSelectedTab) {
        int countView = PreferenceUtil.getValue(mContext,"prompt_set","prompt_hint_me_tab_mine",1);
        if (countView<5) {
            if (countView==2) {
                mIndicator.setShowPrompt(true);
            } else {
                mIndicator.setShowPrompt(false);
            }
            if (countView==2 && isSelectedTab) {
                return;
            }
            // Written before the check below, so countView already holds the new value there.
            PreferenceUtil.saveValue(mContext,"prompt_set","prompt_hint_me_tab_mine",++countView);
            if (!isSelectedTab) {
                //消失提示
                if (countView==3) {
                    mIndicator.setShowPrompt(false);
                }
            }
        }
    }

    @Override
    public String getFragmentTag() {
        // Returns the class name held in TAG.
        return TAG;
    }

}
