/*
 * Shows the profile of one group: its avatar, the owner's avatar, the intro, the member count, and
 * a button that either opens the group conversation or sends a join request. The group is first
 * taken from the cache kept by RongCloudEvent, using the id from the arguments. A preview request
 * then replaces it and redraws the screen. The view is built once, in a fixed order: arguments,
 * views, cached data, then network.
 */
package zone.yes.view.fragment.yschat.chat.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysgroup.YSIMGroupLiteHttpResponseHandler;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.chat.set.YSChatDetailGroupSetMemberFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

public class YSChatGroupIntroFragment extends YSAbstractMainFragment {

    public final static String TAG = YSChatGroupIntroFragment.class.getName();

    private LinearLayout mNav;

    /**
     * Group conversation id, carrying the "YSG" prefix that initNetData strips.
     */
    private String mTargetId;
    private YSIMGroupLiteEntity groupLiteEntity;
    /**
     * Group owner, set only after its user info has loaded; the owner row stays inactive until
     * then.
     */
    private YSUserEntity userEntity;

    private ImageView ivAvatar;
    private ImageView ivOwnerAvatar;
    private TextView tvIntro;
    private TextView tvMember;
    private TextView tvGroupChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so returning to this fragment reuses it without loading
        // again. initView needs the entity from initData for the title, and initNetData runs last
        // so its response can redraw views that already exist.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_detail_group_intro, container, false);
            initData();
            initView(contentView);
            initViewData();
            initNetData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }

        return contentView;
    }

    private void initData() {
        Bundle extras = getArguments();
        if (extras != null) {
            mTargetId = extras.getString("mTargetId");
            // Null when the group is not cached; initNetData then builds an entity from the id.
            groupLiteEntity = RongCloudEvent.getInstance().getYSImGroupLiteEntity(mTargetId);
        }
    }

    private void initView(View view) {

        ivAvatar = (ImageView) view.findViewById(R.id.iv_group_info_avatar);
        ivOwnerAvatar = (ImageView) view.findViewById(R.id.iv_group_owner_avatar);
        tvIntro = (TextView) view.findViewById(R.id.tv_group_info_intro);
        tvMember = (TextView) view.findViewById(R.id.tv_group_member);
        tvGroupChat = (TextView) view.findViewById(R.id.tv_group_chat);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));


        TextView returnBtn = (TextView) mNav.findViewById(R.id.nav_btn_left);
        returnBtn.setText(R.string.nav_bar_set_back);

        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        // The title is first set here, from the cached entity, and is refreshed by the preview
        // response.
        title.setText(groupLiteEntity != null ? groupLiteEntity.name : "");
        title.setVisibility(View.VISIBLE);

        TextView rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        rightBtn.setVisibility(View.GONE);

        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;

        LinearLayout navLeft = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) navLeft.getLayoutParams();
        lp1.width = margin;
        navLeft.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) returnBtn.getLayoutParams();
        lp2.width = margin;
        returnBtn.setLayoutParams(lp2);
    }

    private void initViewData() {
        if (groupLiteEntity != null) {

            // The owner is fetched by the group's uid. Only its avatar is shown, as a round image,
            // once the user info arrives.
            userEntity = new YSUserEntity();
            userEntity.id = groupLiteEntity.uid;
            userEntity.loadUser(new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_INFO) {
                @Override
                public void onSuccessUserInfo(int statusCode, YSUserEntity user) {
                    userEntity = user;
                    ImageLoader.getInstance().displayImage(userEntity.avatar + "!360x360", new ImageLoaderViewAware(ivOwnerAvatar), new YSImageLoadingRoundListener(200));
                }
            });

            // "!360x360" is appended to the stored avatar URL, both here and for the owner's
            // avatar.
            ImageLoader.getInstance().displayImage(groupLiteEntity.avatar + "!360x360", new ImageLoaderViewAware(ivAvatar), new YSImageLoadingListener(100));
            tvIntro.setText(groupLiteEntity.intro);
            // Concatenating with "" turns the member count into text.
            tvMember.setText("" + groupLiteEntity.member);
            // Members see a label for sending a group message and other users see one for asking
            // to join; onClick branches on the same flag.
            tvGroupChat.setText(groupLiteEntity.isJoing ? "发群消息" : "申请入群");
        }
    }

    private void initNetData() {
        if (groupLiteEntity == null && mTargetId != null) {
            groupLiteEntity = new YSIMGroupLiteEntity();
            // For example "YSG15" gives group id 15.
            groupLiteEntity.id = Integer.parseInt(mTargetId.replace("YSG", ""));
        }

        // The preview is requested even when a cached entity exists, so the screen ends up showing
        // the server's data.
        if (groupLiteEntity != null) {
            groupLiteEntity.loadPreviewGroup(new YSIMGroupLiteHttpResponseHandler(YSIMGroupLiteHttpResponseHandler.IM_GROUP_LITE_RESPONSE_TYPE.IM_GROUP_LITE_PREVIEW) {

                @Override
                public void onSuccessGroupPreview(int statusCode, YSIMGroupLiteEntity imGroupLite) {
                    if (imGroupLite != null) {
                        // The response replaces the whole entity. Then the title and every field
                        // are redrawn, which also fetches the owner again.
                        groupLiteEntity = imGroupLite;
                        ((TextView) mNav.findViewById(R.id.nav_content_txt)).setText(groupLiteEntity.name);
                        initViewData();
                    }
                }

            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ll_group_owner:
                // The profile opens only once the owner has loaded with a non-empty avatar. The
                // activity is reached through the toast dialog's context, cast to MainActivity.
                if (groupLiteEntity != null && userEntity != null && !TextUtils.isEmpty(userEntity.avatar)) {
                    YSUserFragment userFragment = new YSUserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userEntity", userEntity);
                    bundle.putInt("entity_id", groupLiteEntity.uid);
                    userFragment.setArguments(bundle);
                    ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(userFragment, R.anim.next_right_in);
                }
                break;
            case R.id.ll_group_member:
                // Only members can open the member list.
                if (groupLiteEntity != null && groupLiteEntity.isJoing) {
                    YSChatDetailGroupSetMemberFragment setMemberFragment = new YSChatDetailGroupSetMemberFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mTargetId", mTargetId);
                    setMemberFragment.setArguments(bundle);

                    mCallback.addContent(setMemberFragment, R.anim.next_right_in);
                }
                break;
            case R.id.tv_group_chat:
                if (groupLiteEntity != null) {
                    if (groupLiteEntity.isJoing) {
                        // The conversation title is the group name with the member count in
                        // brackets, for example "name(12)".
                        RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.GROUP, mTargetId, groupLiteEntity.name + "(" + groupLiteEntity.member + ")");
                    } else {
                        LoadDialog.getInstance(null).show();
                        groupLiteEntity.loadJoinRequestGroup(new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                            @Override
                            public void onSuccessMessage(boolean success, String message) {
                                LoadDialog.getInstance(null).dismiss();
                                // After an accepted request the button is grayed out, relabelled
                                // and made unclickable, so the request cannot be sent twice from
                                // this view.
                                if (success) {
                                    tvGroupChat.setClickable(false);
                                    tvGroupChat.setText("已提交");
                                    tvGroupChat.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
        }
    }
}
