/*
 * Shows a user's profile: a header with avatar, badge, banner, nickname and signature sits above a
 * scrolling layout whose pager holds album, photo and focus tabs. onCreateView builds the view
 * once and runs initView, initListener, initData and initViewData in that order. initData shows
 * the user from the arguments and locally stored data, then fetches the user 300 ms later and
 * renders again through showUserValue. The local me-entity's sssui style picks the scroll layout's
 * item page and can be changed from a dialog opened by clicking the photo tab again. Two
 * preference counters control when hint prompts appear.
 */
package zone.yes.view.fragment.ysuser;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMContext;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.LinearLineScrollLayout;
import zone.yes.mclibs.widget.viewpager.PagerAdapterTxtWrapper;
import zone.yes.mclibs.widget.viewpager.PagerChangeListener;
import zone.yes.mclibs.widget.viewpager.PagerInfo;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.mclibs.widget.viewpager.view.scroll.ScrollPagerSlidingTabStrip;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewScaleFragment;
import zone.yes.view.fragment.ysuser.album.user.YSUserAlbumFragment;
import zone.yes.view.fragment.ysuser.focus.YSUserFocusFragment;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoFragment;
import zone.yes.view.fragment.ysuser.user.YSUserDataFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSUserFragment extends YSAbstractMainFragment {
    /**
     * Returned by getFragmentTag and used as the prefix of log messages.
     */
    public static final String TAG = YSUserFragment.class.getName();

    protected ImageView imgAvatar;
    protected ImageView imgBadge;
    protected ImageView imgBanner;
    protected ImageView imgBannerMask;
    protected TextView txtNickname;
    protected TextView txtSignature;
    protected LinearLineScrollLayout scrollLayout;
    protected PagerView mViewPager;
    protected RadioGroup mTabRadio;
    protected ScrollPagerSlidingTabStrip mIndicator;
    protected LinearLayout mNav;

    /**
     * The order is fixed: index 0 is the album tab, 1 the photo tab and 2 the focus tab.
     * showUserValue casts each entry by this index, so reordering the list breaks those casts.
     */
    protected List<PagerInfo> userFunction;

    private YSUserEntity userEntity;
    /**
     * Starts as an empty instance and is replaced in loadLocalData by the locally stored one. Its
     * sssui field is read when choosing the scroll page and written by the style dialog.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    /**
     * Position of the last selected tab, set in onPageSelected and checked against userFunction
     * when a tab is clicked.
     */
    protected int pagerIndex;
    /**
     * Filled 200 ms after view creation from getFragmentPosition. Only ItemLiteMessage events
     * carrying this same position are handled.
     */
    protected int fragmentPosition = 0;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in contentView, so inflation and all init steps run only
        // once per fragment instance. Later calls return the same view.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_user, container, false);
            initView(contentView);
            initListener();
            initData();
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
            // On KitKat and later, the avatar's top margin becomes the dimension value plus
            // CommonConstant.MOBSTATUSHEIGHT, pushing the avatar further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams relayoutParams = (RelativeLayout.LayoutParams) imgAvatar.getLayoutParams();
                relayoutParams.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.user_img_avatar_marginTop) + CommonConstant.MOBSTATUSHEIGHT, 0, 0);
                imgAvatar.setLayoutParams(relayoutParams);
            }
        }
        return contentView;
    }

    /**
     * Must run before initListener and initData, because both use the views and the userFunction
     * list created here.
     */
    protected void initView(View view) {
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mIndicator = (ScrollPagerSlidingTabStrip) view.findViewById(R.id.id_scrolllayout_indicator);
        mViewPager = (PagerView) view.findViewById(R.id.id_scrolllayout_viewpager);
        scrollLayout = (LinearLineScrollLayout) view.findViewById(R.id.scrolllinear_user_layout);
        txtSignature = (TextView) view.findViewById(R.id.txt_user_signature);
        txtNickname = (TextView) view.findViewById(R.id.nav_content_txt);
        imgAvatar = (ImageView) view.findViewById(R.id.img_user_avatar);
        imgBadge = (ImageView) view.findViewById(R.id.img_user_badge);
        imgBanner = (ImageView) view.findViewById(R.id.img_user_banner);
        imgBannerMask = (ImageView) view.findViewById(R.id.img_user_banner_mask);

        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        // The nav bar starts fully transparent. The scroll listener raises the alpha as the layout
        // scrolls.
        mNav.getBackground().setAlpha(0);

        txtNickname.setVisibility(View.VISIBLE);
        userFunction = new ArrayList<PagerInfo>();
        PagerInfo albumPager = new PagerInfo("专辑", new YSUserAlbumFragment());
        PagerInfo photoPager = new PagerInfo("照片", new YSUserPhotoFragment());
        PagerInfo focusPager = new PagerInfo("关注", new YSUserFocusFragment());
        userFunction.add(albumPager);
        userFunction.add(photoPager);
        userFunction.add(focusPager);
        // Uses the child fragment manager because the tab pages are fragments nested inside this
        // one.
        PagerAdapterTxtWrapper adapter = new PagerAdapterTxtWrapper(getChildFragmentManager(), userFunction);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setTabTextViewColor(0);


        mTabRadio = (RadioGroup) view.findViewById(R.id.main_radio);
        // The radio group inside this layout is hidden on this screen.
        mTabRadio.setVisibility(View.GONE);
    }

    protected void initListener() {
        // onPageSelected colors the new tab white, returns the previous tab to light gray and
        // records the new position in lastPosition.
        mIndicator.setOnPageChangeListener(new PagerChangeListener(0) {
            @Override
            public void onPageSelected(int position, LinearLayout tabsContainer) {
                pagerIndex = position;
                TextView tv = (TextView) tabsContainer.getChildAt(position);
                tv.setTextColor(mContext.getResources().getColor(R.color.ys_white));
                // The previous tab is only recolored when its index is inside the list and differs
                // from the new one. Reselecting the same tab therefore keeps it white.
                if (lastPosition < userFunction.size() && lastPosition != position) {
                    tv = (TextView) tabsContainer.getChildAt(lastPosition);
                    tv.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
                }

                lastPosition = position;
                // The photo tab draws a tab background and moves the scroll layout to the page for
                // the current style. If sssui matches none of the three styles, the page is left
                // as it was. Every other tab uses page 1.
                if (userFunction.get(position).getFragment() instanceof YSUserPhotoFragment) {
                    mIndicator.setCanDrawTabBg(true);
                    if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                        scrollLayout.setCurrentItemPage(1);
                    } else if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
                        scrollLayout.setCurrentItemPage(2);
                    } else if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
                        scrollLayout.setCurrentItemPage(3);
                    }
                } else {
                    mIndicator.setCanDrawTabBg(false);
                    scrollLayout.setCurrentItemPage(1);
                }
            }

            @Override
            public void onPageClickListener(int position, View pagerView) {
                // A click moves the pager when pagerIndex is not a valid list index or the clicked
                // tab is not the selected one. Clicking the already selected tab instead opens the
                // style dialog, which acts only for the photo tab, and advances the tab hint
                // counter.
                if (CollectionUtil.getObjectAt(pagerIndex, userFunction) == null || lastPosition != position) {
                    if (mViewPager.getAdapter() != null) {
                        mViewPager.setCurrentItem(position);
                    }
                } else {
                    switchUserItemShowStyle(position);
                    setTabHindPrompt(false);
                }
            }
        });
        scrollLayout.setScrollChangeListener(new LinearLineScrollLayout.ScrollChangeListener() {
            @Override
            public void onLayoutScroll(float yScroll, float maxScroll) {
                // Maps scroll progress onto alpha 0..255. For example, yScroll 150 with maxScroll
                // 300 gives (int)(0.5 * 255) = 127; full scroll gives 255, a fully opaque nav.
                int value = (int) (yScroll / maxScroll * 255);
                mNav.getBackground().setAlpha(value);
            }
        });
    }

    /**
     * Does nothing without arguments. With arguments, it first shows local data right away, then
     * asks the network for fresh data after a 300 ms delay.
     */
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userEntity = bundle.getParcelable("userEntity");
            entity_id = userEntity.id;
            loadLocalData();

            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            }, 300);
        }
    }

    /**
     * After 100 ms the pager jumps to page 1, the photo tab, with no animation. After 200 ms it
     * records this fragment's position for event matching.
     */
    protected void initViewData() {
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(1, false);
            }
        }, 100);
        mNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 计算fragment在ViewPager中的位置, 以便更新心的时候回调
                fragmentPosition = getFragmentPosition();
            }
        }, 200);
        // Reacts only to BACK_TO_HEART messages addressed to this fragment's position. A nonzero
        // diffPosition, for example -2, or a currentPosition of 1 or more scrolls the layout by
        // the top view height so the header is collapsed. The message is then forwarded if the
        // current page is the photo fragment.
        eventHandler = new EventHandler() {
            public void onEvent(ItemLiteMessage itemLiteMessage) {
                if (itemLiteMessage.fragmentPosition == fragmentPosition && itemLiteMessage.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_HEART) {
                    Fragment fragment = ((PagerAdapterTxtWrapper) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                    if (Math.abs(itemLiteMessage.diffPosition) > 0 || itemLiteMessage.currentPosition >= 1) {
                        scrollLayout.scrollTo(0, scrollLayout.getTopViewHeight());
                    }
                    if (fragment instanceof YSUserPhotoFragment) {
                        ((YSUserPhotoFragment) fragment).onScrollPosition(itemLiteMessage);
                    }
                }
            }
        };
        // Registers the handler for this context only if it is not already registered.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    /**
     * Replaces meEntity with the locally stored one and sets the scroll page from its style (1 for
     * gallery, 2 for timeline, 3 for grid-nine). It then renders whatever user came from the
     * arguments.
     */
    protected void loadLocalData() {
        meEntity = meEntity.getLocalMe(null);
        if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
            scrollLayout.setCurrentItemPage(1);
        } else if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
            scrollLayout.setCurrentItemPage(2);
        } else if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
            scrollLayout.setCurrentItemPage(3);
        }
        showUserValue();
    }

    /**
     * On success, the response entity replaces userEntity. The header is rendered again and the
     * chat library's cached name and portrait are updated.
     */
    private void loadUserInfo() {
        userEntity.loadUser(new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_INFO) {
            @Override
            public void onSuccessUserInfo(int statusCode, YSUserEntity userEntity) {
                YSUserFragment.this.userEntity = userEntity;
                showUserValue();
                refreshConversationListInfo(userEntity);
            }
        });
    }

    /**
     * 更新融云 用户信息
     *
     * @param user
     */
    private void refreshConversationListInfo(YSUserEntity user) {
        // Only users the chat context already knows are touched, looked up by "YSU" followed by
        // the user id.
        if (RongIMContext.getInstance().hasUserId("YSU" + user.id)) {
            UserInfo user_info = RongIMContext.getInstance().getUserInfoById("YSU" + user.id);
            // Writes only when the stored name or portrait URI differs from the user's nickname or
            // avatar. For example, a changed nickname triggers both the stored-info replace and
            // the in-memory cache refresh.
            if (!user_info.getName().equals(user.nickname) || !user_info.getPortraitUri().toString().equals(user.avatar)) {
                UserEntity ue = new UserEntity();
                ue.setUsername(user.nickname);
                // makes sure the RongCloud event singleton exists
                RongCloudEvent.getInstance();
                ue.setUserid("YSU" + user.id);
                ue.setPortrait(user.avatar);
                ue.setStatus("0");
                RongIMContext.getInstance().insertOrReplaceUserInfos(ue);
                RongCloudEvent.getInstance();
                UserInfo userInfo = new UserInfo("YSU" + user.id, user.nickname, Uri.parse(user.avatar));
                RongIM.getInstance().refreshUserInfoCache(userInfo);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showUserValue() {
        // Skips rendering until a user exists, and also when keyBack is set. The delayed runnable
        // below checks keyBack again, because the 300 ms wait can outlast the fragment.
        if (userEntity == null || keyBack) {
            return;
        }
        txtSignature.setText(userEntity.signature);
        txtNickname.setText("@" + userEntity.nickname);
        // A suffix is appended to the avatar URL only when compareAvatarFlag accepts avatarFlag;
        // otherwise the raw URL is loaded.
        String avatarUrl = StringUtil.compareAvatarFlag(userEntity.avatarFlag) ? userEntity.avatar + "!240" : userEntity.avatar;
        // A failed avatar load is only logged; the view is left unchanged.
        ImageLoader.getInstance().displayImage(avatarUrl, new ImageLoaderViewAware(imgAvatar), new YSImageLoadingRoundListener(200) {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
            }
        });

        // An empty or null badge hides the badge view; otherwise a suffixed badge URL is loaded
        // into it.
        if (!TextUtils.isEmpty(userEntity.badge)) {
            imgBadge.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(userEntity.badge + "!60", new
                    ImageLoaderViewAware(imgBadge), new YSImageLoadingListener(200));
        } else {
            imgBadge.setVisibility(View.GONE);
        }

        // The banner URL suffix depends on bannerBlur, and the mask is shown only for a blurred
        // banner. With an empty banner, both views keep their previous state.
        if (!TextUtils.isEmpty(userEntity.banner)) {
            ImageLoader.getInstance().displayImage(userEntity.banner + (userEntity.bannerBlur ? "!640fb" : "!640f"),
                    new ImageLoaderViewAware(imgBanner), new YSImageLoadingListener(200));
            imgBannerMask.setVisibility(userEntity.bannerBlur ? View.VISIBLE : View.GONE);
        }

        // The tab lists come from the locally stored user, not from the entity just received. Null
        // lists are replaced with empty ones, so every child fragment always gets a non-null list.
        final YSUserEntity user = userEntity.getLocalUser();
        if (user != null) {
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!keyBack) {
                        if (user.albums == null) {
                            user.albums = new ArrayList<>();
                        }
                        ((YSUserAlbumFragment) userFunction.get(0).getFragment()).setAlbumItem(user.albums, userEntity.id);

                        if (user.items == null) {
                            user.items = new ArrayList<>();
                        }
                        ((YSUserPhotoFragment) userFunction.get(1).getFragment()).setPhotoItem(user.items, userEntity.id, meEntity.sssui);

                        if (user.topics == null) {
                            user.topics = new ArrayList<>();
                        }
                        ((YSUserFocusFragment) userFunction.get(2).getFragment()).setTopicItem(user.topics, userEntity.id);
                    }
                }
            }, 300);
        }
    }

    /**
     * Acts only when the clicked tab holds the photo fragment. The bools array marks the current
     * style as checked among the three dialog buttons, in the same order as the button names,
     * icons and ids.
     */
    private void switchUserItemShowStyle(final int position) {
        if (userFunction.get(position).getFragment() instanceof YSUserPhotoFragment) {
            boolean[] bools = new boolean[3];
            bools[0] = meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GALLERY;
            bools[1] = meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.TIMELINE;
            bools[2] = meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GRIDNINE;
            String[] buttons = new String[]{"画廊", "时间流", "九宫格"};
            int[] bgColors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE};
            int[] btnIds = new int[]{R.drawable.as_item_gallery, R.drawable.as_item_timeline, R.drawable.as_item_grid_nine};
            MoreDialog.getInstance(null).resetMenuDialogButton(mContext.getResources().getString(R.string.item_like_style_title), buttons, btnIds, bgColors, new
                    int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03}, new boolean[]{true, true, true}, bools).show();
            // Every choice closes the dialog. Picking the current style changes nothing. Any other
            // style switches the scroll page at once. After 200 ms it calls onCallBack on the tab
            // with the style's ordinal and stores the style in meEntity, so sssui still holds the
            // old style during that wait.
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.id_morelayout_user_data_01:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssui != YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                                scrollLayout.setCurrentItemPage(1);
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) userFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal);
                                        meEntity.sssui = YSMeEntity.ME_SHOW_STYLE.GALLERY;
                                    }
                                }, 200);
                            }
                            break;
                        case R.id.id_morelayout_user_data_02:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssui != YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
                                scrollLayout.setCurrentItemPage(2);
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) userFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal);
                                        meEntity.sssui = YSMeEntity.ME_SHOW_STYLE.TIMELINE;
                                    }
                                }, 200);
                            }
                            break;
                        case R.id.id_morelayout_user_data_03:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssui != YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
                                scrollLayout.setCurrentItemPage(3);
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) userFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal);
                                        meEntity.sssui = YSMeEntity.ME_SHOW_STYLE.GRIDNINE;
                                    }
                                }, 200);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The base class handles the click first. Each branch then opens a fragment through
     * mCallback.addContent with its own arguments and animation.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
            // The nav bar's right button and the signature both advance the nav hint counter, then
            // open the data screen with the current userEntity.
            case R.id.txt_user_signature:
                showHintPrompt(false);
                YSUserDataFragment dataFrg = new YSUserDataFragment();
                Bundle dataBundle = new Bundle();
                dataBundle.putParcelable("userEntity", userEntity);
                dataFrg.setArguments(dataBundle);
                mCallback.addContent(dataFrg, R.anim.next_right_in);
                break;
            case R.id.img_user_avatar:
                YSPhotoViewScaleFragment photoFrg = new YSPhotoViewScaleFragment();
                Bundle photoBundle = new Bundle();
                // Passes the unsuffixed avatar URL to the full-size photo viewer.
                photoBundle.putString("imgUrl", userEntity.avatar);
                photoFrg.setArguments(photoBundle);
                mCallback.addContent(photoFrg, R.anim.next_bottom_in);
                break;
            case R.id.img_user_badge:
                // 进入介绍界面
                YSAboutFragment aboutFrg = new YSAboutFragment();
                Bundle aboutBundle = new Bundle();
                // Opens a fixed web page in the about fragment, with a back icon, back animation
                // and title taken from the bundle.
                aboutBundle.putBoolean("showBackIcon", true);
                aboutBundle.putInt("backAnim", R.anim.next_right_out);
                aboutBundle.putInt("backRes", R.string.dialog_btn_back);
                aboutBundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                aboutBundle.putString("urlStr", "http://static.example/community/user-intro-character.html");
                aboutFrg.setArguments(aboutBundle);
                mCallback.addContent(aboutFrg, R.anim.next_right_in);
                break;
            default:
                break;
        }
    }

    /**
     * The counter in "prompt_hint_user_more" starts at 1 and is tracked only while below 5. It
     * increases on every call except when it is 2 and isPagerPrompt is true. Trace: 1 with false
     * hides the prompt and saves 2. Then 2 with true shows it and keeps 2. Then 2 with false shows
     * it, saves 3 and hides it again.
     */
    @Override
    public void showHintPrompt(boolean isPagerPrompt) {
        int index = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_user_more", 1);
        if (index < 5) {
            View navPrompt = mNav.findViewById(R.id.nav_hint_prompt);
            // the prompt is visible only while the stored count is 2
            if (index == 2) {
                navPrompt.setVisibility(View.VISIBLE);
            } else {
                navPrompt.setVisibility(View.GONE);
            }
            if (index != 2 || !isPagerPrompt) {
                PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_user_more", ++index);
                if (!isPagerPrompt && index == 3) {
                    navPrompt.setVisibility(View.GONE);
                }
            }
        }
        // A pager prompt also sets the tab prompt position to 1 (the photo tab) and runs the tab
        // hint with the same flag.
        if (isPagerPrompt) {
            mIndicator.setShowPromptPos(1);
            setTabHindPrompt(isPagerPrompt);
        }
    }

    /**
     * Uses the same counting scheme as showHintPrompt with its own key, toggling the tab strip's
     * prompt instead of a view. Once the count reaches 5, calls change nothing.
     */
    private void setTabHindPrompt(boolean isPagerPrompt) {
        int index = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_user_tab_photo", 1);
        if (index < 5) {
            // the prompt is visible only while the stored count is 2
            if (index == 2) {
                mIndicator.setShowPrompt(true);
            } else {
                mIndicator.setShowPrompt(false);
            }
            if (index != 2 || !isPagerPrompt) {
                PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_user_tab_photo", ++index);
                if (!isPagerPrompt && index == 3) {
                    mIndicator.setShowPrompt(false);
                }
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
