/*
 * Shows a topic page: a header with avatar, intro and follow button, a navigation bar that darkens
 * as the header scrolls, and a two-tab pager with a photo list and a nice-photo list. onCreateView
 * builds the view once and runs initView, initListener, initData and initViewData in that order.
 * initData shows the locally cached topic detail at once, then requests fresh detail 300 ms later;
 * the response replaces topicDetail, may raise the private-topic dialog, and runs showUserValue
 * again. showUserValue fills the header, drops a tab according to the topic's column value, and
 * 300 ms later hands item lists to the child fragments. EventCenter handlers apply scroll messages
 * and profile edits, and the follow button either follows the topic or opens a camera/album menu
 * whose camera result goes on to FeatureActivity.
 */
package zone.yes.view.fragment.ysexplore.property.topic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ystopic.YSTopicLiteHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.graphic.TriangleView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.LinearLineScrollLayout;
import zone.yes.mclibs.widget.viewpager.PagerAdapterTxtWrapper;
import zone.yes.mclibs.widget.viewpager.PagerChangeListener;
import zone.yes.mclibs.widget.viewpager.PagerInfo;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.mclibs.widget.viewpager.view.scroll.ScrollPagerSlidingTabStrip;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysexplore.focus.FocusEventMessage;
import zone.yes.modle.event.message.ysexplore.property.TopicProfileEvent;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.YSTopicPhotoFragment;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.nice.YSNiceTopicPhotoFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.YSTopicProfileFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewScaleFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSTopicFragment extends YSAbstractMainFragment {
    /**
     * Fully qualified class name, used as the log tag and returned by getFragmentTag.
     */
    public static final String TAG = YSTopicFragment.class.getName();

    /**
     * Lite form built from the "topic" argument; it is only used to request the full detail from
     * the server in loadTopicInfo.
     */
    private YSTopicLiteEntity topicLite;
    /**
     * Full topic detail: first the locally cached record for the argument's id, then replaced
     * wholesale by the server response; profile events and the follow request change its fields in
     * place and write them back to local storage.
     */
    private YSTopicEntity topicDetail;

    /**
     * Tab strip bound to mViewPager; kept invisible until showUserValue has settled which tabs
     * remain.
     */
    private ScrollPagerSlidingTabStrip mIndicator;
    private PagerView mViewPager;
    private ImageView imgAvatar;
    private TriangleView imgAvatarSecret;
    private TextView topicIntro;
    private TextView topicFocus;
    private LinearLayout mNav;
    private TextView navTitle;
    private LinearLineScrollLayout scrollLayout;
    //data
    private List<PagerInfo> topicFunction;
    /**
     * Local user record; sssti is the display style for the photo tab and ssstn the style for the
     * nice tab. It is a default instance until loadLocalData replaces it with the stored one.
     */
    private YSMeEntity meEntity = new YSMeEntity();
    /**
     * Position of the most recently selected tab; onPageClickListener checks that topicFunction
     * still has an entry at it before opening the style menu.
     */
    private int pagerIndex;
    /**
     * Request code passed to startActivityForResult for the camera and matched in
     * onActivityResult.
     */
    private static final int RESULT_CAMERA = 35;
    /**
     * Absolute path of the file created for the camera to write into; read back in
     * onActivityResult and checked in onResume.
     */
    private String photoPath;

    /**
     * Position of this fragment, set 200 ms after initViewData; ItemLiteMessage events are handled
     * only when their fragmentPosition equals it, so until then it stays 0.
     */
    protected int fragmentPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView survives view re-creation, so all initialisation runs only the first time
        // and later calls return the same view with its listeners and state.
        if (null == contentView) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_topic, container, false);
            initView(contentView);
            initListener();
            initData();
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);//定位到初始高度
            // On API 19 and above the avatar, the secret marker and the intro get a top margin of
            // user_img_avatar_marginTop plus CommonConstant.MOBSTATUSHEIGHT.
            if (Build.VERSION.SDK_INT >= 19) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgAvatar.getLayoutParams();
                params.setMargins(params.leftMargin
                        , (int) mContext.getResources().getDimension(R.dimen.user_img_avatar_marginTop) + CommonConstant.MOBSTATUSHEIGHT
                        , 0
                        , 0);
                imgAvatar.setLayoutParams(params);
                // The secret marker receives the same LayoutParams object as the avatar, so the
                // two share margins and any later change to one instance affects both.
                imgAvatarSecret.setLayoutParams(params);

                // The intro keeps its own right margin, while the avatar's right margin is forced
                // to 0.
                params = (RelativeLayout.LayoutParams) topicIntro.getLayoutParams();
                params.setMargins(params.leftMargin
                        , (int) mContext.getResources().getDimension(R.dimen.user_img_avatar_marginTop) + CommonConstant.MOBSTATUSHEIGHT
                        , params.rightMargin
                        , 0);
                topicIntro.setLayoutParams(params);
            }
        }
        return contentView;
    }

    private void initView(View view) {
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mIndicator = (ScrollPagerSlidingTabStrip) view.findViewById(R.id.id_scrolllayout_indicator);
        mViewPager = (PagerView) view.findViewById(R.id.id_scrolllayout_viewpager);
        scrollLayout = (LinearLineScrollLayout) view.findViewById(R.id.scrolllinear_topic_layout);

        imgAvatar = (ImageView) view.findViewById(R.id.img_topic_avatar);
        imgAvatarSecret = (TriangleView) view.findViewById(R.id.item_topic_img_secret);
        topicIntro = (TextView) view.findViewById(R.id.txt_topic_introduce);
        navTitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
        topicFocus = (TextView) view.findViewById(R.id.txt_topic_focus);

        // The bar gets a black background whose alpha starts at 0; onLayoutScroll later raises the
        // alpha as the header scrolls up.
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        mNav.getBackground().setAlpha(0);//设置背景透明度

        // The add order fixes the tab indexes that the rest of the class relies on.
        topicFunction = new ArrayList<>();
        PagerInfo photoPager = new PagerInfo("照片", new YSTopicPhotoFragment());
        PagerInfo nicePager = new PagerInfo("精选", new YSNiceTopicPhotoFragment());
        topicFunction.add(photoPager);
        topicFunction.add(nicePager);
        // The adapter is built over topicFunction, so its items and the list start out in the same
        // order.
        PagerAdapterTxtWrapper adapter = new PagerAdapterTxtWrapper(getChildFragmentManager(), topicFunction);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setCanDrawTabBg(true);
        mIndicator.setTabTextViewColor(0);
        mIndicator.setVisibility(View.INVISIBLE);//显示与关闭
    }

    private void initListener() {
        // Selecting a tab turns its label white and the previous one gray, then scrolls the header
        // to the page that matches that tab's stored display style.
        mIndicator.setOnPageChangeListener(new PagerChangeListener(0) {//tab监听事件
            @Override
            public void onPageSelected(int position, LinearLayout tabsContainer) {
                pagerIndex = position;
                TextView textLayout = (TextView) tabsContainer.getChildAt(position);
                textLayout.setTextColor(mContext.getResources().getColor(R.color.ys_white));
                // The bound check keeps the old label lookup inside the tab list, and the
                // inequality skips recolouring when the same tab is selected again.
                if (lastPosition < topicFunction.size() && lastPosition != position) {
                    TextView textLast = (TextView) tabsContainer.getChildAt(lastPosition);
                    textLast.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
                }
                lastPosition = position;
                //根据fragment切换显示的样式
                if (topicFunction.get(position).getFragment() instanceof YSTopicPhotoFragment) {
                    mIndicator.setCanDrawTabBg(true);
                    if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                        scrollLayout.setCurrentItemPage(1);//设置该高度滚动位置
                    } else if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
                        scrollLayout.setCurrentItemPage(2);//设置高度滚动位置
                    } else if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
                        scrollLayout.setCurrentItemPage(3);//设置高度滚动位置
                    }
                } else if (topicFunction.get(position).getFragment() instanceof YSNiceTopicPhotoFragment) {
                    mIndicator.setCanDrawTabBg(true);
                    if (meEntity.ssstn == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                        scrollLayout.setCurrentItemPage(1);//设置该高度滚动位置
                    } else if (meEntity.ssstn == YSMeEntity.ME_SHOW_STYLE.GRIDFOUR) {
                        scrollLayout.setCurrentItemPage(3);//设置高度滚动位置
                    }
                }
            }

            @Override
            public void onPageClickListener(int position, View view) {
                // Tapping the tab that is already selected opens the display-style menu; tapping
                // any other tab only switches pages. For example, with tab 0 selected, tapping 0
                // opens the menu and tapping 1 calls setCurrentItem(1).
                if (null != CollectionUtil.getObjectAt(pagerIndex, topicFunction) && lastPosition == position) {
                    //切换ItemList的展示形式
                    switchTopicItemShowStyle(position);
                    // Passing false moves the stored hint counter forward, so after a tap the hint
                    // on the tab is switched off.
                    setTabHintPrompt(false);
                } else if (mViewPager.getAdapter() != null) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });

        //scrollLayout隐藏，顶部导航栏透明度
        scrollLayout.setScrollChangeListener(new LinearLineScrollLayout.ScrollChangeListener() {
            @Override
            public void onLayoutScroll(float top, float topViewHeight) {
                // Alpha scales linearly with how far the header has scrolled, e.g. top 150 of a
                // 300 px header gives (150/300)*255 = 127; a full scroll gives 255.
                int alpha = (int) ((top / topViewHeight) * 255.0f);
                mNav.getBackground().setAlpha(alpha);
            }
        });
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded, and topicLite and topicDetail stay null.
        if (null != bundle) {
            YSItemTagEntity topic = (YSItemTagEntity) bundle.getParcelable("topic");
            entity_id = topic.t;
            // topicDetail first carries only the id so that getLocalTopicDetail can look up the
            // cached record for that id; the cached record then replaces it.
            topicLite = topic.toTopic();
            topicDetail = new YSTopicEntity();
            topicDetail.id = topic.t;
            topicDetail = topicDetail.getLocalTopicDetail();
            loadLocalData();
            // The server request runs 300 ms after the cached data is shown; its handler calls
            // showUserValue a second time with the fresh detail.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTopicInfo();
                }
            }, 300);
        }
    }

    private void initViewData() {
        // fragmentPosition is read after a 200 ms delay rather than right away.
        mNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentPosition = getFragmentPosition();//标记fragmentPosition
            }
        }, 200);
        eventHandler = new EventHandler() {
            public void onEvent(ItemLiteMessage message) {
                // Only BACK_TO_HEART messages addressed to this fragment's position are handled;
                // they are forwarded to whichever tab fragment is current.
                if (message.fragmentPosition == fragmentPosition
                        && message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_HEART) {
                    Fragment fragment = ((PagerAdapterTxtWrapper) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                    // The header collapses fully when the list moved since last time or the
                    // position is at or past item 1; e.g. diffPosition 0 and currentPosition 0
                    // leave it as it is.
                    if (Math.abs(message.diffPosition) > 0 || message.currentPosition >= 1) {//比照上次滚动位置产生的偏移量大于1，或者滚动位置大于1【item】
                        scrollLayout.scrollTo(0, scrollLayout.getTopViewHeight());
                    }
                    if (fragment instanceof YSTopicPhotoFragment) {
                        ((YSTopicPhotoFragment) fragment).onScrollPosition(message);
                    } else if (fragment instanceof YSNiceTopicPhotoFragment) {
                        ((YSNiceTopicPhotoFragment) fragment).onScrollPosition(message);
                    }
                }
            }

            // Edits for the same topic id are applied to both the view and the local record: a
            // non-empty pic reloads the avatar, a non-empty intro replaces the text, and a
            // negative following value resets the button to its follow state.
            public void onEvent(TopicProfileEvent message) {
                //接受旧topic编辑更新
                if (topicDetail.id == message.topic_id) {
                    // The new avatar URL gets the same "!360x360" suffix that showUserValue uses;
                    // load failures are only logged.
                    if (!TextUtils.isEmpty(message.pic)) {
                        topicDetail.pic = message.pic;
                        ImageLoader.getInstance().displayImage(message.pic + "!360x360", new ImageLoaderViewAware(imgAvatar), new YSImageLoadingListener(200) {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                            }
                        });
                        //更新头像
                        topicDetail.updateLocalTopicDetail("pic", topicDetail.pic.substring("http://media.cdnhost1.example/".length()));
                    }
                    if (!TextUtils.isEmpty(message.intro)) {
                        topicDetail.intro = message.intro;
                        topicIntro.setText(message.intro);
                        topicDetail.updateLocalTopicDetail("intro", topicDetail.intro);
                    }
                    // A negative value means the user left the topic; zero or positive values
                    // leave the follow state unchanged here.
                    if (message.following < 0) {//退出
                        topicDetail.following = false;
                        topicFocus.setText(R.string.explore_topic_focus);
                        topicFocus.setBackgroundResource(R.color.ys_red);
                        topicDetail.updateLocalTopicDetail("following", topicDetail.following);
                    }
                }
            }
        };
        // The handler is registered against mContext, which is what lets the onEvent methods above
        // receive posted messages.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    private void loadLocalData() {
        // Loads the stored user so the photo tab's header page follows sssti with the same mapping
        // as onPageSelected, then shows whatever cached topic detail exists.
        meEntity = meEntity.getLocalMe(null);
        //根据用户类型
        if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
            scrollLayout.setCurrentItemPage(1);//设置该高度滚动位置
        } else if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
            scrollLayout.setCurrentItemPage(2);//设置高度滚动位置
        } else if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
            scrollLayout.setCurrentItemPage(3);//设置高度滚动位置
        }
        showUserValue();
    }

    private void loadTopicInfo() {
        // On success the server entity replaces topicDetail completely; the private-topic check
        // runs before the view is refilled.
        topicLite.loadTopicDetail(new YSTopicLiteHttpResponseHandler(YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_DETAIL) {
            @Override
            public void onSuccessTopicInfo(int statusCode, YSTopicEntity topic) {
                topicDetail = topic;
                judgePrivateGroup();
                showUserValue();
            }
        });
    }

    /**
     * 根据远程&本地合并topic数据进行赋值
     */
    private void showUserValue() {
        // Nothing is shown when there is no detail, when its id is 0, or when keyBack is set.
        if (topicDetail == null || topicDetail.id == 0 || keyBack) {
            return;
        }
        navTitle.setVisibility(View.VISIBLE);
        navTitle.setText("#" + topicDetail.name);
        topicIntro.setText(topicDetail.intro);
        //头像图片
        ImageLoader.getInstance().displayImage(topicDetail.pic + "!360x360", new ImageLoaderViewAware(imgAvatar), new YSImageLoadingListener(200) {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
            }
        });
        // The secret marker is visible only for SCOPE_SECRET topics.
        imgAvatarSecret.setVisibility(topicDetail.scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET ? View.VISIBLE : View.GONE);
        topicFocus.setVisibility(View.VISIBLE);
        // For a followed topic, a column topic owned by another user or any community topic gets
        // the gray "focused" label; other followed topics get the camera-style button, which
        // onClick turns into publishPhoto. When not following, the button's text and background
        // are not changed here.
        if (topicDetail.following) {
            if ((topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN && topicDetail.uid != Variable.ME_ID)
                    || topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COMMUNITY) {
                topicFocus.setText(R.string.explore_label_focused);
                topicFocus.setBackgroundResource(R.color.ys_gray_half);
            } else {
                topicFocus.setText(R.string.app_str_null);
                topicFocus.setBackgroundResource(R.drawable.bg_btn_camera);
            }
        }

        //移除掉指定title和pager
        if (topicFunction.size() > 1 && topicDetail.column == YSTopicLiteEntity.TOPIC_COLUMN_ENUM.COLUMN_ITEMS) {//精选标签移除
            ((PagerAdapterTxtWrapper) mViewPager.getAdapter()).removeItem(1);
            mViewPager.getAdapter().notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
        } else if (topicFunction.size() > 1 && topicDetail.column == YSTopicLiteEntity.TOPIC_COLUMN_ENUM.COLUMN_NICE_ITEMS) {//照片标签移除
            ((PagerAdapterTxtWrapper) mViewPager.getAdapter()).removeItem(0);
            mViewPager.getAdapter().notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
        }
        // The tab strip becomes visible only after any tab removal.
        mIndicator.setVisibility(View.VISIBLE);
        // The lists are delivered 300 ms later, and keyBack is checked again because the page may
        // be leaving by then.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!keyBack) {
                    // Null item lists become empty lists so that each child fragment receives a
                    // non-null list.
                    if (topicDetail.items == null) {
                        topicDetail.items = new ArrayList<>();
                    }
                    // The photo fragment at index 0 receives items for COLUMN_ALL_ITEMS and
                    // COLUMN_ITEMS; other column values give it nothing.
                    if (topicDetail.column == YSTopicLiteEntity.TOPIC_COLUMN_ENUM.COLUMN_ALL_ITEMS) {
                        ((YSTopicPhotoFragment) topicFunction.get(0).getFragment()).setPhotoItem(topicDetail.items, topicDetail.id, meEntity.sssti);
                    } else if (topicDetail.column == YSTopicLiteEntity.TOPIC_COLUMN_ENUM.COLUMN_ITEMS) {//0,精选路过，不展示
                        ((YSTopicPhotoFragment) topicFunction.get(0).getFragment()).setPhotoItem(topicDetail.items, topicDetail.id, meEntity.sssti);
                    }
                    if (topicDetail.niceItems == null) {
                        topicDetail.niceItems = new ArrayList<>();
                    }
                    // The nice fragment receives niceItems at index 1 for COLUMN_ALL_ITEMS and at
                    // index 0 for COLUMN_NICE_ITEMS, with the nice-tab style ssstn.
                    if (topicDetail.column == YSTopicLiteEntity.TOPIC_COLUMN_ENUM.COLUMN_ALL_ITEMS) {//1,精选展示
                        ((YSNiceTopicPhotoFragment) topicFunction.get(1).getFragment()).setPhotoItem(topicDetail.niceItems, topicDetail.id, meEntity.ssstn);
                    } else if (topicDetail.column == YSTopicLiteEntity.TOPIC_COLUMN_ENUM.COLUMN_NICE_ITEMS) {//0,精选展示
                        ((YSNiceTopicPhotoFragment) topicFunction.get(0).getFragment()).setPhotoItem(topicDetail.niceItems, topicDetail.id, meEntity.ssstn);
                    }
                }
            }
        }, 300);
    }

    /**
     * judge whether the topic is private; if i am not a member, ask to apply and leave this page.
     */
    private void judgePrivateGroup() {
        // The dialog appears only for a non-null secret topic that the user does not follow.
        if (topicDetail == null || topicDetail.following || topicDetail.scope != YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET) {
            return;
        }
        // Every ButtonDialog.getInstance(null) call is used as the same dialog: texts are set,
        // show() is called, and then the listener is attached.
        ButtonDialog.getInstance(null).setTitleText(R.string.explore_focus_group_private_column_y);
        ButtonDialog.getInstance(null).setContentText(R.string.dialog_need_following);
        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
        ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();

        ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {//不申请
                // Declining dismisses the dialog and leaves this page with the right-out
                // animation.
                ButtonDialog.getInstance(null).dismiss();
                mCallback.onBack(R.anim.next_right_out);
            }

            @Override
            public void setRightBtnClickListener() {//申请
                // Applying sends the request; the page is left only once the response handler's
                // onSuccessMessage runs, and the dialog stays up until then.
                topicDetail.loadApplyFollowPrivateRequest(new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        ButtonDialog.getInstance(null).dismiss();
                        mCallback.onBack(R.anim.next_right_out);
                    }
                });
            }
        });
    }

    /**
     * 切换话题页ItemList展示形式
     */
    private void switchTopicItemShowStyle(final int position) {
        // Opens a menu of display styles for the tapped tab, with the current style checked.
        // Choosing a different style scrolls the header to its page; after 200 ms it tells the
        // child fragment through onCallBack(styleOrdinal) and records the style in meEntity.
        // Choosing the current style only dismisses the menu.
        if (topicFunction.get(position).getFragment() instanceof YSTopicPhotoFragment) {
            //弹框菜单
            boolean[] checks = new boolean[]{meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GALLERY, meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.TIMELINE, meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GRIDNINE,};
            String[] titles = new String[]{"画廊", "时间流", "九宫格"};
            int[] ressId = new int[]{R.drawable.as_item_gallery, R.drawable.as_item_timeline, R.drawable.as_item_grid_nine};
            // One colour entry per menu item, all -1; the arrays must stay the same length as
            // titles and ressId.
            int[] colors = new int[]{-1, -1, -1};
            MoreDialog.getInstance(null).resetMenuDialogButton(mContext.getResources().getString(R.string.item_like_style_title)
                    , titles
                    , ressId
                    , colors
                    , new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03,}
                    , new boolean[]{true, true, true}
                    , checks
            ).show();
            // The view ids here must match the ids passed to resetMenuDialogButton above, or a tap
            // matches no case.
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.id_morelayout_user_data_01:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssti != YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                                scrollLayout.setCurrentItemPage(1);//切换显示
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) topicFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal);
                                        // The style is recorded only inside the delayed runnable,
                                        // so the checks and comparisons see the old style for
                                        // those 200 ms. This method changes only the in-memory
                                        // meEntity.
                                        meEntity.sssti = YSMeEntity.ME_SHOW_STYLE.GALLERY;//修改状态
                                    }
                                }, 200);
                            }
                            break;
                        case R.id.id_morelayout_user_data_02:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssti != YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
                                scrollLayout.setCurrentItemPage(2);//切换显示
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) topicFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal);
                                        meEntity.sssti = YSMeEntity.ME_SHOW_STYLE.TIMELINE;//修改状态
                                    }
                                }, 200);
                            }
                            break;
                        case R.id.id_morelayout_user_data_03:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.sssti != YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
                                scrollLayout.setCurrentItemPage(3);//切换显示
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) topicFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal);
                                        meEntity.sssti = YSMeEntity.ME_SHOW_STYLE.GRIDNINE;//修改状态
                                    }
                                }, 200);
                            }
                            break;
                    }
                }
            });
        } else if (topicFunction.get(position).getFragment() instanceof YSNiceTopicPhotoFragment) {
            //弹框菜单
            boolean[] checks = new boolean[]{meEntity.ssstn == YSMeEntity.ME_SHOW_STYLE.GALLERY, meEntity.ssstn == YSMeEntity.ME_SHOW_STYLE.GRIDFOUR};
            // The nice tab offers two styles; GRIDFOUR uses header page 3, the same mapping as
            // onPageSelected.
            String[] titles = new String[]{"画廊", "四宫格"};
            int[] ressId = new int[]{R.drawable.as_item_gallery, R.drawable.as_item_grid_four};
            int[] colors = new int[]{-1, -1};
            MoreDialog.getInstance(null).resetMenuDialogButton(mContext.getResources().getString(R.string.item_like_style_title)
                    , titles
                    , ressId
                    , colors
                    , new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02,}
                    , new boolean[]{true, true}
                    , checks
            ).show();
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.id_morelayout_user_data_01:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.ssstn != YSMeEntity.ME_SHOW_STYLE.GALLERY) {
                                scrollLayout.setCurrentItemPage(1);//切换显示
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) topicFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal);
                                        meEntity.ssstn = YSMeEntity.ME_SHOW_STYLE.GALLERY;//修改状态
                                    }
                                }, 200);
                            }
                            break;
                        case R.id.id_morelayout_user_data_02:
                            MoreDialog.getInstance(null).dismiss();
                            if (meEntity.ssstn != YSMeEntity.ME_SHOW_STYLE.GRIDFOUR) {
                                // Switching to GRIDFOUR scrolls to page 3, keeping this in line
                                // with onPageSelected.
                                scrollLayout.setCurrentItemPage(3);//切换显示
                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((YSAbstractMainFragment) topicFunction.get(position).getFragment()).onCallBack(YSMeEntity.ME_SHOW_STYLE.GRIDFOUR.styleOrdinal);
                                        meEntity.ssstn = YSMeEntity.ME_SHOW_STYLE.GRIDFOUR;//修改状态
                                    }
                                }, 200);
                            }
                            break;
                    }
                }
            });
        }
    }

    private void publishPhoto() {
        // Shows a two-button menu titled with the topic name: camera or album.
        if (topicDetail == null) {
            return;
        }
        // The format string takes the topic name as its single argument.
        String format = mContext.getResources().getString(R.string.camera_photo_topic_add_photo);
        String title = String.format(format, topicDetail.name);
        int[] names = new int[]{R.string.camera_photo, R.string.camera_album,};
        int[] ressId = new int[]{R.drawable.show_menu_camera, R.drawable.show_menu_album};
        int[] colors = new int[]{-1, -1};
        MoreDialog.getInstance(null).resetHorizontalDialogButton(title
                , names
                , ressId
                , colors
                , new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02}).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity context = mContext;
                switch (view.getId()) {
                    case R.id.id_morelayout_user_data_01:
                        MoreDialog.getInstance(null).dismiss();
                        try {
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The target file is created before the camera starts; if creating it
                            // throws IOException, the error is logged and no camera is launched.
                            File photoSaveTargetPathName = FileUtil.createCameraImgFile(context);
                            photoPath = photoSaveTargetPathName.getAbsolutePath();
                            Uri mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            // The full image is requested in the file given as EXTRA_OUTPUT rather
                            // than returned in the result intent.
                            intent.putExtra("return-data", false);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                            // The result comes back to onActivityResult under RESULT_CAMERA.
                            startActivityForResult(intent, RESULT_CAMERA);
                            // The topic is recorded as a recent tag right when the camera or album
                            // opens, whatever the user does next.
                            addTopicTagToLocal();
                        } catch (IOException e) {
                            YSLog.i(TAG, e.toString());
                        }
                        break;
                    case R.id.id_morelayout_user_data_02:
                        MoreDialog.getInstance(null).dismiss();
                        // The album is started as a plain activity on the host, so no result
                        // returns to this fragment.
                        Intent intent = new Intent(context, AlbumActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_null);
                        addTopicTagToLocal();
                        break;
                }
            }
        });
    }

    private void addTopicTagToLocal() {
        // Reads the stored tag list, puts the current topic at index 0 and saves it again; entries
        // already in the list are not removed here.
        List commonTags = topicDetail.getLocalTopicSearchTag(null);
        commonTags.add(0, topicDetail);
        topicDetail.saveLocalTopicSearchTag(commonTags);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request code is handled; any other request falls through.
        switch (requestCode) {
            case RESULT_CAMERA://choose photo [camera]
                // A cancelled capture starts no editor.
                if (resultCode == Activity.RESULT_OK) {
                    // photoPath is an absolute path with no scheme, so the parsed Uri carries the
                    // plain path.
                    Uri imageUri = Uri.parse(photoPath);
                    File pictureDir = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(), FileUtil.IMAGE_ADOBE_PATH);
                    Intent newIntent = new Intent(LoadDialog.getInstance(null).
                            getOwnContext(), FeatureActivity.class);
                    newIntent.setData(imageUri);
                    // The editor writes to the app's own cache directory plus the first entry of
                    // IMAGE_ADOBE_PICTURE; normalizeScheme needs API 16, which matches the
                    // JELLY_BEAN target annotation.
                    newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(pictureDir + FileUtil.IMAGE_ADOBE_PICTURE[0]).normalizeScheme());
                    //编辑工具列表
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
                    // The enum constant names are copied in the order listed and passed under
                    // "tools-list".
                    String[] array = new String[tools.length];
                    for (int i = 0; i < tools.length; i++) {
                        array[i] = tools[i].name();
                    }
                    newIntent.putExtra("tools-list", array);
                    mContext.startActivity(newIntent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero-length file at photoPath, e.g. one created for a capture that wrote nothing, is
        // deleted on return; photoPath itself is kept.
        if (!TextUtils.isEmpty(photoPath)) {
            File photo = new File(photoPath);
            // Non-empty files and missing files are left alone.
            if (photo.exists() && photo.length() == 0) {
                photo.delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The left nav button leaves the page with the right-out animation.
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            // The avatar opens a zoom view of the full pic URL only when the detail has a
            // non-empty pic.
            case R.id.img_topic_avatar:
                if (topicDetail != null && !TextUtils.isEmpty(topicDetail.pic)) {
                    YSPhotoViewScaleFragment selectFragment = new YSPhotoViewScaleFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("imgUrl", topicDetail.pic);
                    selectFragment.setArguments(mBundle);
                    mCallback.addContent(selectFragment, R.anim.next_bottom_in);
                }
                break;
            // The intro text and the right nav button both hide the hint and open the profile page
            // with the current detail passed as a Parcelable.
            case R.id.txt_topic_introduce:
            case R.id.nav_layout_right:
                showHintPrompt(false);
                if (topicDetail != null) {
                    YSTopicProfileFragment selectFragment = new YSTopicProfileFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("topicDetail", topicDetail);
                    selectFragment.setArguments(mBundle);
                    mCallback.addContent(selectFragment, R.anim.next_right_in);
                }
                break;
            // The button is ignored until a detail with a non-zero id is present.
            case R.id.txt_topic_focus:
                if (topicDetail != null && topicDetail.id != 0) {
                    // For a followed topic, the branch showing the "focused" label does nothing on
                    // tap and the other branch opens publishPhoto; for an unfollowed topic a
                    // follow request is sent.
                    if (topicDetail.following) {
                        if ((topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN && topicDetail.uid != Variable.ME_ID)
                                || topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COMMUNITY) {

                        } else {
                            publishPhoto();
                        }
                    } else {
                        // The loading dialog is dismissed in both the success and failure
                        // callbacks.
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        topicDetail.loadTopicFollow(new YSJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                LoadDialog.getInstance(null).dismiss();
                                // A reply can be successful over HTTP and still carry
                                // success=false, which shows its message as a toast and changes
                                // nothing.
                                boolean success = response.optBoolean("success");
                                String message = response.optString("message");
                                if (success) {
                                    ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
                                    //focus cache
                                    topicDetail.following = true;
                                    // Other screens learn about the new follow through this posted
                                    // event; the button is then restyled with the same rule as
                                    // showUserValue and the flag is stored locally.
                                    FocusEventMessage.FocusAttentionEventMessage event = new FocusEventMessage.FocusAttentionEventMessage(topicDetail);
                                    EventCenter.getInstance().post(event);
                                    //更新按钮状态
                                    if ((topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN && topicDetail.uid != Variable.ME_ID)
                                            || topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COMMUNITY) {
                                        topicFocus.setText(R.string.explore_label_focused);
                                        topicFocus.setBackgroundResource(R.color.ys_gray_half);
                                    } else {
                                        topicFocus.setText(R.string.app_str_null);
                                        topicFocus.setBackgroundResource(R.drawable.bg_btn_camera);
                                    }
                                    //更新following
                                    topicDetail.updateLocalTopicDetail("following", topicDetail.following);
                                } else {
                                    ToastDialog.getInstance(null).setToastText(message + "\n").show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // The base handler's onFailure still runs after the loading dialog
                                // is dismissed.
                                LoadDialog.getInstance(null).dismiss();
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showHintPrompt(boolean layout) {
        super.showHintPrompt(layout);
        // The tab hint is handled only when layout is true.
        if (layout) {
            setTabHintPrompt(layout);
        }
    }

    private void setTabHintPrompt(boolean layout) {
        // A counter stored in preferences, defaulting to 1, tracks the tab hint; once it reaches 5
        // nothing more happens.
        int promptCode = PreferenceUtil.getValue(mContext, "prompt_set"
                , "prompt_hint_topic_tab_photo", 1);
        // Trace: with 1, the hint is hidden and the counter saved as 2. With 2 and layout true,
        // the hint shows and the counter stays. With 2 and layout false, the counter goes to 3 and
        // the hint is hidden again. With 3 or 4, the hint is hidden and the counter moves to 4 or
        // 5.
        if (promptCode < 5) {
            if (promptCode == 2) {
                mIndicator.setShowPrompt(true);
            } else {
                mIndicator.setShowPrompt(false);
            }
            // The counter is frozen at 2 only for layout calls, so the hint keeps showing until a
            // tab tap passes false.
            if (!(promptCode == 2 && layout)) {
                PreferenceUtil.saveValue(mContext, "prompt_set"
                        , "prompt_hint_topic_tab_photo", ++promptCode);
                if (!layout && promptCode == 3) {//关闭
                    mIndicator.setShowPrompt(false);
                }
            }
        }
    }

    @Override
    public String getFragmentTag() {
        // The tag is the class name held in TAG.
        return TAG;
    }
}
