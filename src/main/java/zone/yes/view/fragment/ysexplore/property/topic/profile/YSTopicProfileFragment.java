/*
 * Shows the profile panel for one topic and handles the actions the panel offers. The panel opens
 * on the entity passed in the arguments, then refreshes it from the network. showTopicInfo
 * rebuilds every row from the shared topicDetail. Network callbacks, incoming events and deletions
 * change that entity and then call showTopicInfo again. Changing the avatar spans three steps: the
 * avatar click opens a photo picker, the picked path comes back as a PhotoLocalSingleMessage
 * event, and after the user confirms, uploadPhoto stores the file and then tells the server the
 * new picture path. Event handlers are registered while the view is built and unregistered in
 * onDestroy.
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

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
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.control.share.YSOneKeyShare;
import zone.yes.control.share.YSShareBackAction;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.textview.EllipsizeTextView;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysexplore.focus.FocusEventMessage;
import zone.yes.modle.event.message.ysexplore.property.TopicProfileEvent;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileFollowerFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileIntroFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileMemberFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileOpsFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileSearchFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * Fragment that builds its rows in code inside mProflieLayout rather than from a layout file. Each
 * row's click behaviour is chosen by the string resource id of the row's title.
 */
public class YSTopicProfileFragment extends YSAbstractMainFragment {

    public static final String TAG = YSTopicProfileFragment.class.getName();

    private TextView mTitle;
    private LinearLayout mNav;
    /**
     * Container that showTopicInfo empties and refills. Every row, divider and related-topic entry
     * added by the add* methods goes here.
     */
    private LinearLayout mProflieLayout;
    /**
     * Header avatar of the topic. A click on it opens the photo picker, and the event handler
     * previews the picked file here before the upload is confirmed.
     */
    private ImageView imgAvatar;
    /**
     * Hidden by showTopicInfo when the current user is not an operator of the topic.
     */
    private ImageView imgOpMove;
    private TextView topicIntro;

    /**
     * Used only to send the report request from reportTopic.
     */
    private YSTicketEntity ticketEntity = new YSTicketEntity();
    /**
     * Shared model for the whole panel. It is filled from the "topicDetail" argument, partly
     * overwritten by loadTopicInfo and changed by the event handlers and by successful requests.
     * Most methods dereference it without a null check, so they rely on initData having found the
     * argument.
     */
    private YSTopicEntity topicDetail;
    /**
     * Used only to send the request that turns operator notifications on or off.
     */
    private YSMeEntity meEntity = new YSMeEntity();


    /**
     * Arrow drawable scaled to 65% of its intrinsic size in initView.
     */
    private Drawable arrowDraw;

    /**
     * Receives the photo path chosen in the picker that the avatar click opens.
     */
    private EventHandler eventPhotoHandler;
    /**
     * Receives intro edits and newly linked topics for the topic being shown.
     */
    private EventHandler eventIntroHandler;
    /**
     * Flag shared by the two callbacks of an upload. The progress dialog's finish listener acts
     * only after the server has confirmed the new picture and this flag is set to true.
     */
    private boolean createSuccess = false;


    /**
     * Builds the view only the first time. Later calls return the cached contentView, so the
     * views, the data and the event registrations are not set up twice. initView has to run first,
     * because initViewData and initData use the views it looks up.
     */
    @Override
    @SuppressWarnings("all")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_topic_profile, container, false);
            initView(contentView);
            initViewData();
            initData();

            // Applied after the data is shown, using the same navigation height dimension that
            // initView doubles for the back button width.
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }

        return contentView;
    }

    /**
     * Shows the entity passed in the arguments at once, then schedules a refresh from the network.
     * With no arguments, topicDetail stays null and showTopicInfo draws nothing.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The caller has to put a parcelable entity under the key "topicDetail". Counts, name,
            // intro and the isOp flag come only from here, because loadTopicInfo does not
            // overwrite them.
            topicDetail = bundle.getParcelable("topicDetail");
            showTopicInfo();
            //联网刷新信息
            mNav.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after posting, through the navigation bar's message queue, so
                    // the first draw of the locally known data is not held up by the request.
                    loadTopicInfo();
                }
            }, 200);
        }
    }

    /**
     * Looks up the header views and sizes the navigation bar's left area. The back button and its
     * container are both set to twice the navigation height. For example, a 44 px dimension gives
     * an 88 px width.
     */
    private void initView(View view) {
        mProflieLayout = (LinearLayout) view.findViewById(R.id.topic_profile_layout);
        imgAvatar = (ImageView) view.findViewById(R.id.topic_profile_avatar);
        imgOpMove = (ImageView) view.findViewById(R.id.topic_profile_op_move);
        topicIntro = (TextView) view.findViewById(R.id.topic_profile_intro);
        // Lets a long intro scroll inside its own TextView instead of growing the panel.
        topicIntro.setMovementMethod(new ScrollingMovementMethod());
        topicIntro.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the scrolling parent not to take over this gesture, so a drag on the intro
                // scrolls the intro text. Returning false still lets the TextView handle the touch
                // itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        // The nav_layout found here is also the view that initData and shareTopic use to post
        // delayed work.
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);

        mTitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
        mTitle.setVisibility(View.VISIBLE);

        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLayoutParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navLayoutParams.width = backWidth;
        navLayout.setLayoutParams(navLayoutParams);

        LinearLayout.LayoutParams backLayoutParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backLayoutParams.width = backWidth;
        back.setLayoutParams(backLayoutParams);
        arrowDraw = mContext.getResources().getDrawable(R.drawable.ic_list_arrow);
        // Scales both sides to 65% with truncation. For example, a 40 x 40 px drawable gets bounds
        // of 26 x 26 px.
        arrowDraw.setBounds(0, 0, (int) (arrowDraw.getIntrinsicWidth() * 0.65f), (int) (arrowDraw.getIntrinsicHeight() * 0.65f));// 设置边界
    }

    /**
     * Creates and registers the two event handlers. Both closures read topicDetail and the header
     * views, so they depend on initView having run and on initData having set the entity before
     * any event arrives.
     */
    private void initViewData() {

        // 初始化选择照片事件
        eventPhotoHandler = new EventHandler() {
            // Gets the picker's result. With an empty path nothing happens. Otherwise the file is
            // previewed, the picker is closed, and a confirmation dialog follows.
            public void onEvent(PhotoLocalSingleMessage messageEvent) {
                // 展示头像
                if (!TextUtils.isEmpty(messageEvent.path)) {
                    ImageLoader.getInstance().displayImage("file://" + messageEvent.path,
                            new ImageLoaderViewAware(imgAvatar),
                            new YSImageLoadingListener(200) {
                                @Override
                                @SuppressWarnings("all")
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    YSLog.i(YSTopicProfileFragment.TAG, YSTopicProfileFragment.TAG + "------------> error photo url" + s);
                                }
                            });

                    // Closes the picker that the avatar click opened with the matching bottom-in
                    // animation.
                    onBack(R.anim.next_bottom_out);
                    // Waits 200 ms after closing the picker before showing the confirmation
                    // dialog.
                    imgAvatar.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // ButtonDialog is a shared instance from getInstance. Title, texts and
                            // listener are all reset here, so the listener from any earlier use is
                            // replaced.
                            ButtonDialog.getInstance(null).setTitleText(R.string.explore_topic_profile_avatar_title);
                            ButtonDialog.getInstance(null).setContentText(R.string.explore_topic_profile_avatar_content);
                            ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                            ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
                            // The listener is attached after show() has been called, and both
                            // buttons dismiss the dialog before doing anything else.
                            ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                                @Override
                                public void setLeftBtnClickListener() {
                                    ButtonDialog.getInstance(null).dismiss();

                                    // Cancelling puts back the server picture, with the "!360x360"
                                    // suffix that showTopicInfo also uses, so the local preview is
                                    // thrown away.
                                    ImageLoader.getInstance().displayImage(topicDetail.pic+"!360x360",
                                            new ImageLoaderViewAware(imgAvatar),
                                            new YSImageLoadingListener(200) {
                                                @Override
                                                @SuppressWarnings("all")
                                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                                    YSLog.i(YSTopicProfileFragment.TAG, YSTopicProfileFragment.TAG + "------------> error photo url" + s);
                                                }
                                            });
                                }

                                @Override
                                public void setRightBtnClickListener() {
                                    ButtonDialog.getInstance(null).dismiss();
                                    // Confirming starts the two-step upload with the picked file
                                    // path.
                                    uploadPhoto(messageEvent.path);
                                }
                            });
                        }
                    }, 200);
                }
            }
        };
        // Registration is tied to mContext. onDestroy undoes it for both handlers.
        EventCenter.bindContainerAndHandler(mContext, eventPhotoHandler).tryToRegisterIfNot();

        //修改话题简介事件
        eventIntroHandler = new EventHandler() {
            // Applies changes made on other screens to this panel, but only when the event's
            // topic_id equals this topic's id.
            public void onEvent(TopicProfileEvent messageEvent) {
                // Any other id is ignored. For example, an event for topic 12 does not change the
                // panel showing topic 7.
                if (topicDetail.id == messageEvent.topic_id) {
                    // intro
                    if (!TextUtils.isEmpty(messageEvent.intro)) {
                        // An empty intro in the event leaves the current intro as it is. Only the
                        // intro TextView is updated; the panel is not rebuilt.
                        topicDetail.intro = messageEvent.intro;
                        topicIntro.setText(messageEvent.intro);
                    }
                    // relatedTopic
                    if (messageEvent.topicLiteEntity != null) {
                        // The list may not exist yet for a topic that has no related topics, so it
                        // is created before the first insertion.
                        if (topicDetail.relatedTopics == null) {
                            topicDetail.relatedTopics = new ArrayList<YSTopicLiteEntity>();
                        }
                        // The new link goes to index 0, so it is listed first. The whole panel is
                        // then rebuilt so the count row and the entries match the list.
                        topicDetail.relatedTopics.add(0, messageEvent.topicLiteEntity);
                        showTopicInfo();
                    }
                }
            }
        };
        EventCenter.bindContainerAndHandler(mContext, eventIntroHandler).tryToRegisterIfNot();
    }

    /**
     * Fetches the topic profile and copies only picture, operators, notify state, related topics,
     * owner and member count into the existing entity. Other fields keep the values from the
     * arguments, so the isOp flag and the counts are not refreshed here.
     */
    private void loadTopicInfo() {
        topicDetail.loadTopicProfile(new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_PROFILE) {
            @Override
            public void onSuccessTopicProfile(int statusCode, YSTopicEntity detail) {
                topicDetail.pic = detail.pic;
                topicDetail.ops = detail.ops;
                topicDetail.notify = detail.notify;
                topicDetail.relatedTopics = detail.relatedTopics;
                topicDetail.owner = detail.owner;
                topicDetail.member = detail.member;

                // Rebuilds from the merged entity. No failure handling is added here, so a failed
                // request leaves the panel as it was drawn from the arguments.
                showTopicInfo();
            }
        });
    }

    /**
     * Empties the panel and adds rows again in a fixed order: type, directory, then owner and
     * member count for community topics or operators for the rest, photo count, follower count,
     * notify state for operators, and the related-topic header with its entries. Each later change
     * goes through here, so rebuilding must stay free of other side effects.
     */
    private void showTopicInfo() {
        if (topicDetail != null) {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            mProflieLayout.removeAllViews();
            // Nothing in this method makes the avatar clickable again or shows the move icon
            // again.
            if (!topicDetail.isOp) {
                imgAvatar.setClickable(false);
                imgOpMove.setVisibility(View.GONE);
            }
            // Shows the name with a leading "#", for example "#travel".
            mTitle.setText("#" + topicDetail.name);
            topicIntro.setText(topicDetail.intro);

            // Loads the server picture with the "!360x360" suffix appended to its stored URL. A
            // failure is only logged.
            ImageLoader.getInstance().displayImage(topicDetail.pic+"!360x360",
                    new ImageLoaderViewAware(imgAvatar),
                    new YSImageLoadingListener(200) {
                        @Override
                        @SuppressWarnings("all")
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            YSLog.i(YSTopicProfileFragment.TAG, YSTopicProfileFragment.TAG + "------------> error photo url" + s);
                        }
                    });

            // 话题布局
            if (topicDetail.belong != null && topicDetail.scope != null) {
                // Type row text is the scope string followed by the belong name. It is shown only
                // when both are set.
                addTopicInfoLinearLayout(R.string.explore_topic_profile_type, topicDetail.scope.scopeStr + topicDetail.belong.belongName, null);
            }

            // 目录
            if (topicDetail.classes != null) {
                // Directory entries are joined with the "、" separator, for example ["a","b"]
                // becomes "a、b".
                addTopicInfoLinearLayout(R.string.explore_topic_profile_directory, StringUtil.stringArrayToString(topicDetail.classes, "、"), null);
            }

            // Community topics show the owner and a member-count row. Other topics show the
            // operator row only when the ops list is not null.
            if (topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COMMUNITY) {
                addTopicPresidentLayout();
                addTopicInfoLinearLayout(R.string.explore_topic_profile_member, Integer.toString(topicDetail.member), null);
            } else {
                if (topicDetail.ops != null) {
                    addTopicOpsLayout();
                }
            }

            // 照片
            if (topicDetail.item >= 0) {
                // Counts below zero leave out the row. A count of 0 still shows "0".
                addTopicInfoLinearLayout(R.string.explore_topic_profile_photo, Integer.toString(topicDetail.item), null);
            }

            // 关注
            if (topicDetail.follower >= 0) {
                addTopicInfoLinearLayout(R.string.explore_topic_profile_focus, Integer.toString(topicDetail.follower), null);
            }

            // 接受动态
            if (topicDetail.isOp) {
                // The content text doubles as the state marker: addTopicInfoLinearLayout colours
                // "已开启" blue, and the notify click handler writes the same two labels.
                addTopicInfoLinearLayout(R.string.explore_topic_profile_focus_notify, (topicDetail.notify == 1 ? "已开启" : "已关闭"), null);
            }

            // 关联
            if (topicDetail.cat == YSTopicLiteEntity.TOPIC_CAT_ENUM.GROUP) {
                // The index-0 lookup from CollectionUtil is the emptiness test. When it finds
                // nothing, only the header row is added and no entries follow.
                if (CollectionUtil.getObjectAt(0, topicDetail.relatedTopics) == null) {
                    addTopicInfoLinearLayout(R.string.explore_topic_profile_group, (topicDetail.isOp ? "添加" : "暂无"), null);
                } else {
                    // Operators see the "添加" label instead of the count. For example, a
                    // non-operator with 3 related topics sees "3" followed by three entry rows.
                    addTopicInfoLinearLayout(R.string.explore_topic_profile_group, (topicDetail.isOp ? "添加" : Integer.toString(topicDetail.relatedTopics.size())), null);
                    addTopicRelateLayout();
                }
            } else {
                // Same logic as the group branch, under the topic title resource instead of the
                // group one.
                if (CollectionUtil.getObjectAt(0, topicDetail.relatedTopics) == null) {
                    addTopicInfoLinearLayout(R.string.explore_topic_profile_topic, (topicDetail.isOp ? "添加" : "暂无"), null);
                } else {
                    addTopicInfoLinearLayout(R.string.explore_topic_profile_topic, (topicDetail.isOp ? "添加" : Integer.toString(topicDetail.relatedTopics.size())), null);
                    addTopicRelateLayout();
                }
            }
        }
    }

    /**
     * Adds one 40 dp row plus a divider. The title resource id is also the row's identity: both
     * switches below use it to pick colour and click action, so a new row type needs cases there.
     * Rows whose title matches no case, such as type and directory, do nothing on click.
     */
    private void addTopicInfoLinearLayout(final int title, final String content, Drawable drawableRight) {

        LinearLayout layout = new LinearLayout(mContext);
        // dp2px converts density-independent sizes to pixels, so rows keep the same physical
        // height on every screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(40));
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final int padding = DisplayUtil.dp2px(10);

        TextView txt_title = new TextView(mContext);
        // Zero width with weight 1 makes the title take all space the content text does not use,
        // which pushes the content to the right edge.
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.weight = 1;
        txtParams.leftMargin = DisplayUtil.dp2px(10);
        txt_title.setLayoutParams(txtParams);
        txt_title.setTextColor(Color.BLACK);
        // Text size is given in pixels because dp2px has already converted it.
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
        txt_title.setPadding(padding, padding, padding, padding);
        txt_title.setText(title);

        final TextView txt_content = new TextView(mContext);
        LinearLayout.LayoutParams txtParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txt_content.setLayoutParams(txtParams2);
        txt_content.setTextColor(0xffaaaaaa);
        txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
        txt_content.setPadding(padding, padding, padding, padding);
        // Every call in this class passes null here, so no drawable appears in the current rows.
        txt_content.setCompoundDrawables(null, null, drawableRight, null);
        txt_content.setText(content);

        layout.addView(txt_title);
        layout.addView(txt_content);

        // The divider is added right after its row, so each row is followed by its own line,
        // indented 20 dp.
        mProflieLayout.addView(layout);

        View line = new View(mContext);
        // A 0.3 dp height becomes a thin line. Its half-transparent grey comes from the 0x50 alpha
        // byte.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.3f));
        lineParams.leftMargin = DisplayUtil.dp2px(20);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(0x50aaaaaa);
        mProflieLayout.addView(line);

        // Blue marks an enabled notify state and the operator's add action. All other content
        // stays the grey set above.
        switch (title) {
            case R.string.explore_topic_profile_focus_notify:
                if ("已开启".equals(content)) {
                    txt_content.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
                }
                break;
            case R.string.explore_topic_profile_topic:
            case R.string.explore_topic_profile_group:
                if ("添加".equals(content)) {
                    txt_content.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
                }
                break;
            default:
        }

        // The listener captures title, content and txt_content. The notify case updates the row in
        // place instead of rebuilding the panel.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (title) {
                    // The photo-count row closes this panel with the right-out animation.
                    case R.string.explore_topic_profile_photo:
                        onBack(R.anim.next_right_out);
                        break;
                    case R.string.explore_topic_profile_group:
                    case R.string.explore_topic_profile_topic:
                        // Only operators can open the search screen to add a link. For others the
                        // row does nothing.
                        if (topicDetail.isOp) {
                            YSTopicProfileSearchFragment fragment = new YSTopicProfileSearchFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("topic_id", topicDetail.id);
                            bundle.putString("topic_name", topicDetail.name);
                            fragment.setArguments(bundle);
                            mCallback.addContent(fragment, R.anim.next_right_in);
                        }
                        break;
                    case R.string.explore_topic_profile_focus:
                        // The follower screen gets the whole entity, while the search screen gets
                        // only the id and the name.
                        YSTopicProfileFollowerFragment fragment = new YSTopicProfileFollowerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("topicEntity", topicDetail);
                        fragment.setArguments(bundle);
                        mCallback.addContent(fragment, R.anim.next_right_in);
                        break;
                    case R.string.explore_topic_profile_focus_notify:
                        // The shared loading dialog stays up until one of the two callbacks below
                        // dismisses it.
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        // Asks for the opposite state: (notify + 1) % 2 maps 0 to 1 and 1 to 0.
                        meEntity.loadRefreshOpNotify(topicDetail.id, (topicDetail.notify + 1) % 2,
                                new YSJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        LoadDialog.getInstance(null).dismiss();
                                        // The response fields decide the toast: success adds the
                                        // smiley icon, and both cases show the server's message.
                                        boolean success = response.optBoolean("success");
                                        String message = response.optString("message");
                                        if (success) {
                                            ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
                                        } else {
                                            ToastDialog.getInstance(null).setToastText(message).show();
                                        }

                                        // The local state flips only after the server reports
                                        // success, with the same formula used for the request, so
                                        // the label and colour follow the confirmed value.
                                        if (success) {
                                            topicDetail.notify = (topicDetail.notify + 1) % 2;
                                            txt_content.setText(topicDetail.notify == 1 ? "已开启" : "已关闭");
                                            txt_content.setTextColor(topicDetail.notify == 1 ? YSTopicProfileFragment.this.mContext.getResources().getColor(R.color.ys_blue) : 0xffaaaaaa);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        // Dismisses the loading dialog first, then leaves the rest
                                        // of the failure handling to the base handler.
                                        LoadDialog.getInstance(null).dismiss();
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                    }
                                });
                        break;
                    // The member screen gets the id, the count and the owner, which loadTopicInfo
                    // may have refreshed.
                    case R.string.explore_topic_profile_member:
                        YSTopicProfileMemberFragment fragmentMember = new YSTopicProfileMemberFragment();
                        Bundle bundleMember = new Bundle();
                        bundleMember.putInt("topic_id", topicDetail.id);
                        bundleMember.putInt("topic_member", topicDetail.member);
                        bundleMember.putParcelable("topic_owner", topicDetail.owner);
                        fragmentMember.setArguments(bundleMember);
                        mCallback.addContent(fragmentMember, R.anim.next_right_in);
                        break;
                }
            }
        });
    }

    /**
     * Adds the owner row: a title plus one round 35 dp avatar that opens that user's page. Without
     * an owner nothing is added. Unlike the other rows, this one adds no divider below itself.
     */
    private void addTopicPresidentLayout() {
        // Owner may be null until loadTopicInfo fills it, so the row can appear only after the
        // refresh.
        if (topicDetail.owner != null) {
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(60));
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            final int padding = DisplayUtil.dp2px(10);

            TextView txt_title = new TextView(mContext);
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            txtParams.weight = 1;
            txtParams.leftMargin = DisplayUtil.dp2px(10);
            txtParams.gravity = Gravity.CENTER;
            txt_title.setLayoutParams(txtParams);
            txt_title.setTextColor(Color.BLACK);
            txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
            txt_title.setPadding(padding, padding, padding, padding);
            txt_title.setText(R.string.explore_topic_profile_president);

            // 组织者
            LinearLayout presidentLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams presidentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            presidentLP.gravity = Gravity.CENTER;
            presidentLayout.setLayoutParams(presidentLP);

            // Kept final so the click listener opens the owner the row was built for, even if
            // topicDetail.owner is replaced later.
            final YSUserEntity userEntity = topicDetail.owner;

            ImageView opsImg = new ImageView(mContext);
            LinearLayout.LayoutParams opsImgParam = new LinearLayout.LayoutParams(DisplayUtil.dp2px(35), DisplayUtil.dp2px(35));
            opsImgParam.rightMargin = padding;
            opsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            opsImg.setLayoutParams(opsImgParam);
            // With an empty avatar URL no load is started, and the ImageView stays blank but still
            // clickable.
            if (!TextUtils.isEmpty(userEntity.avatar)) {
                // Appends "!240" only when compareAvatarFlag accepts the user's avatarFlag.
                // Otherwise the URL is used as stored.
                String avatar = StringUtil.compareAvatarFlag(userEntity.avatarFlag) ? userEntity.avatar + "!240" : userEntity.avatar;
                ImageLoader.getInstance().displayImage(avatar,
                        new ImageLoaderViewAware(opsImg),
                        new YSImageLoadingRoundListener(200) {
                            @Override
                            @SuppressWarnings("all")
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                YSLog.i(YSTopicProfileFragment.TAG, YSTopicProfileFragment.TAG + "------------> error photo url" + s);
                            }
                        });
            }
            presidentLayout.addView(opsImg);

            // Opens the profile of the captured user with the right-in animation.
            opsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YSUserFragment fragment = new YSUserFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("userEntity", userEntity);
                    fragment.setArguments(args);
                    mCallback.addContent(fragment, R.anim.next_right_in);
                }
            });

            layout.addView(txt_title);
            layout.addView(presidentLayout);

            // Added straight into the panel, so the member-count row that showTopicInfo adds next
            // sits directly below it.
            mProflieLayout.addView(layout);
        }
    }

    /**
     * Adds the operator row: a title, one round 35 dp avatar per operator, and optionally an apply
     * button. The caller checks that ops is not null. An empty list gives a title with no avatars.
     */
    private void addTopicOpsLayout() {

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(60));
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        final int padding = DisplayUtil.dp2px(10);

        TextView txt_title = new TextView(mContext);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.weight = 1;
        txtParams.leftMargin = DisplayUtil.dp2px(10);
        txtParams.gravity = Gravity.CENTER;
        txt_title.setLayoutParams(txtParams);
        txt_title.setTextColor(Color.BLACK);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
        txt_title.setPadding(padding, padding, padding, padding);

        // Column topics label this row with the author title. All others use the operator title.
        if (topicDetail.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN) {
            txt_title.setText(R.string.explore_topic_profile_author);
        } else {
            txt_title.setText(R.string.explore_topic_profile_op);
        }

        // 管理员
        LinearLayout opsLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams opsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        opsLP.gravity = Gravity.CENTER;
        opsLayout.setLayoutParams(opsLP);

        // Each avatar captures its own user entity, so a tap opens the matching profile regardless
        // of position.
        int size = topicDetail.ops.size();
        for (int i = 0; i < size; i++) {
            final YSUserEntity userEntity = topicDetail.ops.get(i);
            ImageView opsImg = new ImageView(mContext);
            LinearLayout.LayoutParams opsImgParam = new LinearLayout.LayoutParams(DisplayUtil.dp2px(35), DisplayUtil.dp2px(35));
            opsImgParam.rightMargin = padding;
            opsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            opsImg.setLayoutParams(opsImgParam);
            // Same avatarFlag rule as the owner avatar, but there is no empty-URL check here, so
            // the loader is called for every operator.
            String avatar = StringUtil.compareAvatarFlag(userEntity.avatarFlag) ? userEntity.avatar + "!240" : userEntity.avatar;
            ImageLoader.getInstance().displayImage(avatar,
                    new ImageLoaderViewAware(opsImg),
                    new YSImageLoadingRoundListener(200) {
                        @Override
                        @SuppressWarnings("all")
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            YSLog.i(YSTopicProfileFragment.TAG, YSTopicProfileFragment.TAG + "------------> error photo url" + s);
                        }
                    });
            opsLayout.addView(opsImg);

            // Opens the profile of this operator with the right-in animation.
            opsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YSUserFragment fragment = new YSUserFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("userEntity", userEntity);
                    fragment.setArguments(args);
                    mCallback.addContent(fragment, R.anim.next_right_in);
                }
            });
        }

        //是否可以弹出申请管理员页面
        if (topicDetail.scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN &&
                topicDetail.ops.size() < 3 &&
                topicDetail.belong != YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN) {
            // The apply button is built only for open-scope topics that are not columns and have
            // fewer than 3 operators. For example, 2 operators shows it and 3 hides it.
            TextView opsApply = new TextView(mContext);
            LinearLayout.LayoutParams opsTxtParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(35), DisplayUtil.dp2px(35));
            opsTxtParams.rightMargin = padding;
            opsApply.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
            opsApply.setLayoutParams(opsTxtParams);
            opsApply.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(11));
            opsApply.setBackgroundResource(R.drawable.as_item_op_apply);
            opsApply.setGravity(Gravity.CENTER);
            opsApply.setText(R.string.explore_topic_profile_apply);
            opsLayout.addView(opsApply);

            opsApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-operators go to the application screen. Operators get an informational
                    // toast instead.
                    if (!topicDetail.isOp) {
                        YSTopicProfileOpsFragment fragment = new YSTopicProfileOpsFragment();
                        Bundle args = new Bundle();
                        args.putInt("topic_id", topicDetail.id);
                        args.putString("topic_name", topicDetail.name);
                        args.putBoolean("showBackIcon", true);
                        args.putInt("backAnim", R.anim.next_right_out);
                        args.putString("backStr", "#" + topicDetail.name);
                        args.putInt("backRes", R.string.dialog_btn_back);
                        args.putInt("titleRes", R.string.nav_bar_explore_about_title);
                        // The args above set the back arrow, back animation, back text "#name",
                        // back and title resources and a page address for the application screen
                        // to use.
                        args.putString("urlStr", "http://static.example/community/topic-op-intro.html");
                        fragment.setArguments(args);
                        mCallback.addContent(fragment, R.anim.next_right_in);
                    } else {
                        ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(R.string.explore_topic_profile_apply_info).show();
                    }
                }
            });
        }

        // Title and avatar strip go in together, and the divider added next follows the same 20 dp
        // indent as the plain rows.
        layout.addView(txt_title);
        layout.addView(opsLayout);

        mProflieLayout.addView(layout);

        View line = new View(mContext);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.3f));
        lineParams.leftMargin = DisplayUtil.dp2px(20);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(0x50aaaaaa);
        mProflieLayout.addView(line);
    }

    /**
     * Adds one 60 dp entry per related topic, with picture, name, one-line intro and arrow.
     * Tapping opens that topic, and a long press offers to remove the link. The caller adds
     * entries only when the list has an element at index 0.
     */
    private void addTopicRelateLayout() {
        // 关联
        int size = topicDetail.relatedTopics.size();
        // Loops over the current list. Each iteration captures its own entity for the listeners.
        for (int j = 0; j < size; j++) {
            // Captured as final, so the click and long-press listeners work on this entity, and
            // deleteAssociateTopic can remove exactly this object from the list.
            final YSTopicLiteEntity topicLiteEntity = topicDetail.relatedTopics.get(j);
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(60));
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            // This local variable shadows the header avatar field of the same name. Code in this
            // loop works only on the entry's own image.
            ImageView imgAvatar = new ImageView(mContext);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(45), DisplayUtil.dp2px(45));
            imgParams.gravity = Gravity.CENTER;
            imgParams.leftMargin = DisplayUtil.dp2px(20);
            imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgAvatar.setLayoutParams(imgParams);
            // Loads the picture only when it is non-empty and not equal to the bare image host
            // prefix with no path after it. Otherwise the light grey background is used instead.
            if (!TextUtils.isEmpty(topicLiteEntity.pic) && !"http://img.example/".equals(topicLiteEntity.pic)) {
                ImageLoader.getInstance().displayImage(topicLiteEntity.pic+"!360x360",
                        new ImageLoaderViewAware(imgAvatar),
                        new YSImageLoadingListener(200) {
                            @Override
                            @SuppressWarnings("all")
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                YSLog.i(YSTopicProfileFragment.TAG, YSTopicProfileFragment.TAG + "------------> error photo url" + s);
                            }
                        });
            } else {
                // Placeholder shown for topics without their own picture.
                imgAvatar.setBackgroundResource(R.color.ys_gray_light);
            }

            LinearLayout contentLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.leftMargin = DisplayUtil.dp2px(10);
            contentParams.gravity = Gravity.CENTER;
            contentParams.weight = 1;
            contentLayout.setLayoutParams(contentParams);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            TextView txtTitle = new TextView(mContext);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
            txtTitle.setText(topicLiteEntity.name);
            // One line at most, so long intros do not change the fixed 60 dp entry height.
            EllipsizeTextView txtIntro = new EllipsizeTextView(mContext);
            txtIntro.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(11));
            txtIntro.setPadding(0, DisplayUtil.dp2px(5), 0, 0);
            txtIntro.setText(topicLiteEntity.intro);
            txtIntro.setTextColor(0xffaaaaaa);
            txtIntro.setMaxLines(1);
            contentLayout.addView(txtTitle);
            contentLayout.addView(txtIntro);

            ImageView imgArrow = new ImageView(mContext);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(20), DisplayUtil.dp2px(20));
            arrowParams.gravity = Gravity.CENTER;
            arrowParams.rightMargin = DisplayUtil.dp2px(10);
            imgArrow.setLayoutParams(arrowParams);
            imgArrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgArrow.setBackgroundResource(R.drawable.ic_list_arrow);

            layout.addView(imgAvatar);
            layout.addView(contentLayout);
            layout.addView(imgArrow);

            mProflieLayout.addView(layout);

            View line = new View(mContext);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.3f));
            // The 70 dp indent lines the divider up with the text column: 20 dp margin, 45 dp
            // picture and about 10 dp gap.
            lineParams.leftMargin = DisplayUtil.dp2px(70);
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(0x50aaaaaa);
            mProflieLayout.addView(line);

            //设置各种事件
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The topic screen takes a tag entity holding only the topic id in field t,
                    // not the lite entity itself.
                    YSItemTagEntity itemTagEntity = new YSItemTagEntity();
                    itemTagEntity.t = topicLiteEntity.id;

                    YSTopicFragment fragment = new YSTopicFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("topic", itemTagEntity);
                    fragment.setArguments(bundle);
                    mCallback.addContent(fragment, R.anim.next_right_in);
                }
            });

            // Long press asks for confirmation before removing the link. The handler does not
            // check isOp.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ButtonDialog.getInstance(null).setTitleText(R.string.dialog_associate_delete_title);
                    String content = mContext.getResources().getString(R.string.dialog_associate_delete_content);
                    ButtonDialog.getInstance(null).setContentText(String.format(content, topicLiteEntity.name));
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
                            // Removal and the panel rebuild happen only in deleteAssociateTopic's
                            // success callback.
                            deleteAssociateTopic(topicLiteEntity);
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Uploads the picked image in two requests: first the file to storage, then the returned
     * relative url to the topic's picture endpoint. The progress dialog follows the first request,
     * and the final toast waits for the second.
     */
    private void uploadPhoto(final String topicURL) {
        File file = new File(topicURL);
        try {
            // Reset for each upload so a success flag from a previous upload cannot end this
            // dialog early.
            createSuccess = false;
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setToastText(R.string.dialog_wait_to_upload).show();
            // Registered before any response can arrive. The listener acts only when createSuccess
            // is already true, dismissing the dialog and showing the toast that the refresh
            // callback prepared.
            progressDialog.setOnLoadingFinishedListener(new ProgressDialog.OnLoadingFinishedListener() {
                @Override
                public void onLoadingFinished() {
                    if (createSuccess) {
                        progressDialog.dismiss();
                        ToastDialog.getInstance(null).show();
                    }
                }
            });
            // Storage key from getTopicUrl, file and handler go to the shared upload helper. Any
            // exception while starting this is caught below.
            CommonUpYunResponseTaker.post(CommonUpYunSaveKey.getTopicUrl(), file, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    YSLog.i(TAG, response.toString());
                    // A missing "url" gives an empty string from optString, which is still sent on
                    // to loadTopicRefreshPic.
                    String url = response.optString("url");
                    // The local picture is switched to the full address before the server
                    // confirms. If the second request fails, the field keeps this new value.
                    topicDetail.pic = "http://img.example/" + url;
                    // The second request sends the relative url, not the prefixed one.
                    topicDetail.loadTopicRefreshPic(url, new YSJsonHttpResponseHandler() {
                        @Override
                        @SuppressWarnings("all")
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            // Closes the dialog here only if the progress has already reached 100.
                            if (progressDialog.getCurrentProgress() >= 100) {
                                progressDialog.dismiss();
                            }
                            // Set before the toast text, so a finish callback from the progress
                            // dialog can still show the toast if the dialog is open.
                            createSuccess = true;

                            String message = response.optString("message");
                            boolean success = response.optBoolean("success");

                            // On success, an event carrying the new picture and topic id is posted
                            // for other screens. The toast text is set here but shown by one of
                            // the two paths.
                            if (success) {
                                ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message);
                                TopicProfileEvent event = new TopicProfileEvent(topicDetail.pic, "", topicDetail.id);
                                EventCenter.getInstance().post(event);
                            } else {
                                ToastDialog.getInstance(null).setToastText(message);
                            }

                            // If the dialog is already closed, the toast is shown here. If it is
                            // still open, its finish listener shows it.
                            if (!progressDialog.isShowing()) {
                                ToastDialog.getInstance(null).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // A failed refresh closes the dialog without setting createSuccess, so
                            // no success toast follows.
                            progressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progressDialog.dismiss();
                    YSLog.i(TAG, responseString);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Converts bytes to a whole percentage with truncation. For example, 512 of
                    // 2048 bytes gives 0.25 × 100 = 25.
                    int progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    progressDialog.setProgress(progress);
                }
            });
        } catch (Exception e) {
            // A failure while starting the upload is only printed, and whatever dialog state
            // exists stays.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to unlink one related topic. Only after success is the entity removed
     * locally and the panel rebuilt.
     */
    private void deleteAssociateTopic(final YSTopicLiteEntity topicLiteEntity) {
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
        // The request sends the related topic's id. The loading dialog shown just before is closed
        // by both callbacks.
        topicDetail.loadTopicUnRelate(topicLiteEntity.id, new YSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LoadDialog.getInstance(null).dismiss();
                boolean success = response.optBoolean("success");
                String message = response.optString("message");
                // A failed response leaves the list as it is and shows the server's message
                // without the smiley icon.
                if (success) {
                    ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
                    // Removes this captured object from the list, then rebuilds so the header
                    // count and the entries match.
                    topicDetail.relatedTopics.remove(topicLiteEntity);
                    showTopicInfo();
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
    }

    /**
     * Opens the menu with share, report and unfollow entries. Each entry's view id is routed to
     * its handler. Without an entity nothing is shown.
     */
    private void showMoreChose() {
        if (topicDetail != null) {
            String title = "#" + topicDetail.name;
            String[] names = {"分享", "举报", "取消关注"};
            // The third flag is the following state, so the unfollow entry is tied to whether the
            // user follows the topic. The first two flags are fixed to true.
            boolean[] bols = new boolean[]{true, true, topicDetail.following};
            int[] ress = new int[]{R.drawable.as_item_share, R.drawable.as_item_report, R.drawable.as_user_mute};
            int[] colors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE};
            int[] ids = new int[]{R.id.id_morelayout_share, R.id.id_morelayout_report, R.id.id_morelayout_user_mote};

            // The arrays are parallel: index i of names, icons, colours, ids and flags describes
            // the same entry.
            MoreDialog.getInstance(null).resetMenuDialogButton(title, names, ress, colors, ids, bols).show();
            // Each handler dismisses the shared menu itself before doing its work.
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.id_morelayout_share:
                            shareTopic();
                            break;
                        case R.id.id_morelayout_report:
                            reportTopic();
                            break;
                        case R.id.id_morelayout_user_mote:
                            cancelFocus();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Closes the menu, then 200 ms later builds one share parameter set per platform and opens the
     * share dialog with all five.
     */
    private void shareTopic() {
        MoreDialog.getInstance(null).dismiss();
        // Posted through the navigation bar, the same delayed step used elsewhere after a dialog
        // closes.
        mNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                // init share event
                String title = "#" + topicDetail.name + "# 的YES主页";
                String content = topicDetail.intro;
                // Share link and image are derived from the topic id and picture. The image gets
                // the "!640f" suffix.
                String url = "http://share.example/topic/" + topicDetail.id + "/mob";
                String imgurl = topicDetail.pic + "!640f";

                SinaWeibo.ShareParams sinaWeiboParams = new SinaWeibo.ShareParams();
                sinaWeiboParams.setText(title + " 点击查看 --> " + url);
                sinaWeiboParams.setImageUrl(imgurl);

                WechatMoments.ShareParams wechatMomentsParams = new WechatMoments.ShareParams();
                // The same share type value is set on both WeChat parameter sets, which also carry
                // title, text, link and image.
                wechatMomentsParams.setShareType(4);
                wechatMomentsParams.setTitle(title);
                wechatMomentsParams.setText(content);
                wechatMomentsParams.setUrl(url);
                wechatMomentsParams.setImageUrl(imgurl);

                QZone.ShareParams qzoneParam = new QZone.ShareParams();
                qzoneParam.setTitle(title);
                qzoneParam.setTitleUrl(url);
                qzoneParam.setText(content);
                qzoneParam.setImageUrl(imgurl);

                QQ.ShareParams qqParam = new QQ.ShareParams();
                qqParam.setTitle(title);
                qqParam.setTitleUrl(url);
                qqParam.setText(content);
                qqParam.setImageUrl(imgurl);

                Wechat.ShareParams wechatParam = new Wechat.ShareParams();
                wechatParam.setShareType(4);
                wechatParam.setTitle(title);
                wechatParam.setText(content);
                wechatParam.setUrl(url);
                wechatParam.setImageUrl(imgurl);

                // Order of this array sets the order of the platforms passed to the share dialog.
                YSOneKeyShare.showShareDialog(mContext, new Platform.ShareParams[]{sinaWeiboParams, wechatParam,
                        wechatMomentsParams, qqParam, qzoneParam}, new YSShareBackAction());
            }
        }, 200);
    }

    /**
     * Asks for a reason in an edit dialog, then sends a report with the topic's id and name and
     * that text.
     */
    private void reportTopic() {
        MoreDialog.getInstance(null).dismiss();
        // A new edit dialog is made for each report, unlike the shared instances used elsewhere.
        final EditDialog dialog = new EditDialog(mContext);
        String title = mContext.getResources().getString(R.string.edit_dialog_topic_title);
        dialog.setTitleText(String.format(title, topicDetail.name));
        dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {
                dialog.dismiss();
            }

            @Override
            public void setRightBtnClickListener() {
                dialog.dismiss();
                // The text is read after dismissing, from the same dialog object. An empty entry
                // is still sent.
                String reason = dialog.getEditContent();
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                // Uses ticketEntity, not topicDetail, to make the report request.
                ticketEntity.loadTopicReport(topicDetail.id, topicDetail.name, reason, new YSJsonHttpResponseHandler() {
                    @Override
                    @SuppressWarnings("all")
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LoadDialog.getInstance(null).dismiss();
                        boolean success = response.optBoolean("success");
                        String message = response.optString("message");
                        if (success) {
                            // The success toast appends a newline to the server message.
                            ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message + "\n").show();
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
            }
        });
        dialog.show();
    }

    /**
     * Handles unfollow. The topic's creator gets an error dialog that can only be closed. Everyone
     * else confirms, and a successful unfollow updates the local flag and posts two events.
     */
    private void cancelFocus() {
        MoreDialog.getInstance(null).dismiss();
        // Compares the topic's uid with the current user's id from Variable. A match means the
        // user created this topic and cannot unfollow it.
        if (topicDetail.uid == Variable.ME_ID) {
            ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_oops);
            ButtonDialog.getInstance(null).setContentText(R.string.dialog_unfocus_error);
            ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_back);
            ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_know).show();
            ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                @Override
                public void setLeftBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();
                }

                @Override
                public void setRightBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();
                }
            });
        } else {
            ButtonDialog.getInstance(null).setTitleText(R.string.dialog_unfocus_title);
            ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
            ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure);
            // The content depends on isOp, so operators see a different warning before
            // unfollowing.
            ButtonDialog.getInstance(null).setContentText(topicDetail.isOp ? R.string.dialog_unfocus_op_content : R.string.dialog_unfocus_normal_content).show();
            ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                @Override
                public void setLeftBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();
                }

                @Override
                public void setRightBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();
                    LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                    // Runs only after the user confirms, or directly for topic id 1 through
                    // clickRightButton below.
                    topicDetail.loadTopicUnFollow(new YSJsonHttpResponseHandler() {
                        @Override
                        @SuppressWarnings("all")
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            LoadDialog.getInstance(null).dismiss();
                            boolean success = response.optBoolean("success");
                            String message = response.optString("message");
                            if (success) {
                                ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
                                // Updated locally so the next menu build passes false for the
                                // unfollow entry.
                                topicDetail.following = false;

                                // Event for the profile listeners with -1 and the topic id, posted
                                // through the shared EventCenter.
                                TopicProfileEvent event = new TopicProfileEvent(-1, topicDetail.id);
                                EventCenter.getInstance().post(event);

                                // Tells listeners for follow changes that this topic is no longer
                                // followed, passing the entity and false.
                                FocusEventMessage.FocusAttentionEventMessage eventMessage = new FocusEventMessage.FocusAttentionEventMessage(topicDetail, false);
                                EventCenter.getInstance().post(eventMessage);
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
                }
            });
            // The listener is set above before this choice, so clickRightButton runs the same
            // unfollow path when the id is 1.
            if (topicDetail.id != 1) {
                ButtonDialog.getInstance(null).show();
            } else {
                ButtonDialog.getInstance(null).clickRightButton();
            }
        }
    }

    /**
     * Handles clicks by view id after the base handler has run. Intro, avatar, back and menu each
     * have a branch, and unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        // Calls the base handler before the switch, for every click.
        super.onClick(v);
        switch (v.getId()) {
            // Passes id, operator flag, name and intro to the intro screen. Its changes come back
            // through the TopicProfileEvent handler.
            case R.id.topic_profile_intro: {
                YSTopicProfileIntroFragment fragment = new YSTopicProfileIntroFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("topic_id", topicDetail.id);
                bundle.putBoolean("topic_op", topicDetail.isOp);
                bundle.putString("topic_name", topicDetail.name);
                bundle.putString("topic_intro", topicDetail.intro);
                fragment.setArguments(bundle);
                mCallback.addContent(fragment, R.anim.next_right_in);
            }
            break;
            // Opens the picker from the bottom. The chosen path comes back as a
            // PhotoLocalSingleMessage, whose handler closes the picker with the matching
            // bottom-out animation.
            case R.id.topic_profile_avatar: {
                YSPhotoLocalSingleFragment fragment = new YSPhotoLocalSingleFragment();
                mCallback.addContent(fragment, R.anim.next_bottom_in);
            }
            break;
            // Back closes this panel with the right-out animation.
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            // Opens the menu built by showMoreChose.
            case R.id.nav_layout_right:
                showMoreChose();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the class name as the tag.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Unregisters both handlers that initViewData registered. Without this, events could reach a
     * destroyed fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers exist only if onCreateView built the view, so each is checked before
        // unregistering.
        if (eventPhotoHandler != null) {
            eventPhotoHandler.tryToUnregister();
        }
        if (eventIntroHandler != null) {
            eventIntroHandler.tryToUnregister();
        }
    }
}
