package zone.yes.view.fragment.yschat.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.chat.set.YSChatDetailGroupSetFragment;
import zone.yes.view.fragment.yschat.chat.set.YSChatDetailSetFragment;

public class YSChatDetailFragment extends YSAbstractMainFragment implements RongIMClient.RealTimeLocationListener {

	public static final String TAG = YSChatDetailFragment.class.getName();

	private String mTargetId, mTitle, mTargetIds;
	private Conversation.ConversationType mConversationType;

	private TextView title;
	private LinearLayout mNav;
	private ImageView mChatImg;

	public YSChatDetailFragment() {
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so setup runs only on the first call and later calls return
		// the same view. The order matters: initData must fill mTargetId and mConversationType
		// before initView and initViewData read them.
		if(contentView == null){
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_chat_detail, container, false);
			initData();
			initView(contentView);
			initViewData();
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	private void initData() {
		Bundle bundle = getArguments();
		if(bundle != null){
			mTargetId = bundle.getString("targetId");
			mTargetIds = bundle.getString("targetIds");
			mTitle = bundle.getString("title");
			// Enum.valueOf needs the exact constant name and throws on null or any other string,
			// so callers must pass a valid "conversationTypeStr".
			mConversationType = Conversation.ConversationType.valueOf(bundle.getString("conversationTypeStr"));
		}
	}

	private void initView(View view) {
		mChatImg = (ImageView) view.findViewById(R.id.iv_chat_detail_bg);
		resetChatBackground();

		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		title = (TextView) mNav.findViewById(R.id.nav_content_txt);
		title.setVisibility(View.VISIBLE);
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.dialog_btn_back);
		// The back area is twice the navigation height, e.g. a 48 px height gives 96 px. The same
		// width is applied to both the left container and the back button so the tap target
		// matches the label.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);

		// For this one target id no conversation is embedded and the fragment goes straight back,
		// so the title is never set.
		if ("YSU152803".equals(mTargetId)) {
			onBack(R.anim.next_right_in);
		} else {
			ConversationFragment fragment = new ConversationFragment();
			Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
							.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId).build();
			fragment.setUri(uri);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.rong_conversation_detail_fragment, fragment);
			transaction.commit();
			initTitle(mConversationType, mTargetId);
		}
	}

	private void initViewData() {
		eventHandler = new EventHandler() {

			public void onEvent(ChatEventMessage.ChatBackGroundRefreshMessage message) {
				// Events are posted for any chat, so each handler ignores those whose chat_id is
				// not this conversation's target.
				if (!mTargetId.equals(message.chat_id)) {
					return;
				}

				// An empty path clears the image rather than keeping the old background.
				if (!TextUtils.isEmpty(message.chat_background)) {
					ImageLoader.getInstance().displayImage("file://" + message.chat_background, new ImageLoaderViewAware(mChatImg),
									new YSImageLoadingListener(0) {
									});
				} else {
					mChatImg.setImageBitmap(null);
				}
			}

			public void onEvent(ChatEventMessage.ChatGroupRefreshNameMessage message) {
				if (!TextUtils.isEmpty(message.groupName) && mTargetId.equals(message.chat_id)) {
					title.setText(message.groupName);
				}
			}

		};

		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
	}

	private void initTitle(Conversation.ConversationType conversationType, String targetId) {
		// With no conversation type or no connected RongIM client, the title keeps whatever the
		// layout set.
		if (conversationType == null || RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null)
			return;

		if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
			UserInfo userInfo = RongCloudEvent.getInstance().getUserInfo(targetId);
			// Falls back to the title passed in the arguments when the user is not cached yet.
			title.setText(userInfo == null ? mTitle : userInfo.getName());
		} else if (conversationType.equals(Conversation.ConversationType.GROUP)) {
			GroupEntity groupInfo = RongIMContext.getInstance().getGroupEntity(targetId);
			// The group name and the member value are joined with no separator. Conversation types
			// other than private and group leave the title unchanged.
			title.setText(groupInfo == null ? mTitle : groupInfo.getGroupname() + groupInfo.getMember());
		} else if (conversationType.equals(Conversation.ConversationType.DISCUSSION)) {

		} else if (conversationType.equals(Conversation.ConversationType.CHATROOM)) {

		} else if (conversationType.equals(Conversation.ConversationType.SYSTEM)) {

		} else if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {

		} else if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {

		} else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {

		}
	}

	private void resetChatBackground() {
		// Lookup order: ids containing "YSU" try the user entity, ids containing "YSG" try the
		// group entity, and a non-empty background there wins and returns. Otherwise the current
		// user's own background (Variable.ME_ID) is used. If none is set the image is left as it
		// is.
		if (mTargetId.contains("YSU")) {
			UserEntity user_entity = RongIMContext.getInstance().getUserEntity(mTargetId);
			if (user_entity != null && !TextUtils.isEmpty(user_entity.getChatbackground())) {
				ImageLoader.getInstance().displayImage("file://" + user_entity.getChatbackground(), new ImageLoaderViewAware(mChatImg),
								new YSImageLoadingListener(0) {
								});
				return;
			}
		} else if (mTargetId.contains("YSG")) {
			GroupEntity group_entity = RongIMContext.getInstance().getGroupEntity(mTargetId);
			if (group_entity != null && !TextUtils.isEmpty(group_entity.getChatbackground())) {
				ImageLoader.getInstance().displayImage("file://" + group_entity.getChatbackground(), new ImageLoaderViewAware(mChatImg),
								new YSImageLoadingListener(0) {
								});
				return;
			}
		}

		UserEntity totle_entity = RongIMContext.getInstance().getUserEntity(Integer.toString(Variable.ME_ID));
		if (totle_entity != null && !TextUtils.isEmpty(totle_entity.getChatbackground())) {
			ImageLoader.getInstance().displayImage("file://" + totle_entity.getChatbackground(), new ImageLoaderViewAware(mChatImg),
							new YSImageLoadingListener(0) {
							});
		}
	}

	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) counts, and only when keyBack is not set. It
		// runs through the same click path as the nav button, so the clear event is posted here
		// too.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack && contentView != null) {
			contentView.findViewById(R.id.nav_layout_left).performClick();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.nav_layout_left:
			// The clear event is posted before leaving, and the back animation only starts 200 ms
			// later on the nav view's handler.
			ChatEventMessage.ChatNotifyClearMessage message = new ChatEventMessage.ChatNotifyClearMessage(mTargetId);
			EventCenter.getInstance().post(message);
			mNav.postDelayed(new Runnable() {

				@Override
				public void run() {
					onBack(R.anim.next_right_out);
				}
			}, 200);
			break;
		case R.id.nav_layout_right:
			YSAbstractMainFragment fragment;
			// Group conversations open the group settings screen and all other types open the
			// single-chat settings screen. The current title text is passed as "nickName".
			if (mConversationType == Conversation.ConversationType.GROUP) {
				fragment = new YSChatDetailGroupSetFragment();
			} else {
				fragment = new YSChatDetailSetFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putString("nickName", title.getText().toString());
			bundle.putString("targetId", mTargetId);
			bundle.putString("conversationTypeStr", mConversationType.getName().toUpperCase());
			fragment.setArguments(bundle);
			mCallback.addContent(fragment, R.anim.next_right_in);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		// forward the result to the first message input found inside a conversation fragment
		outer:
		for(Fragment fragment : fragments){
			if(fragment instanceof ConversationFragment){
				List<Fragment> conversion_fragments = fragment.getChildFragmentManager().getFragments();
				for (Fragment conversion_fragment : conversion_fragments) {
					if (conversion_fragment instanceof MessageInputFragment) {
						// Only the low 12 bits of the request code are passed on, e.g. 0x1005
						// becomes 0x005. The labelled break stops after the first match even if
						// more conversation fragments exist.
						conversion_fragment.onActivityResult(requestCode & 0xfff, resultCode, data);
						break outer;
					}
				}
			}
		}
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns false for every touch.
		return false;
	}

	/**
	 * The real-time location callbacks below take no action on any event.
	 */
	@Override
	public void onParticipantsJoin(String userId) {

	}

	@Override
	public void onParticipantsQuit(String userId) {

	}

	@Override
	public void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode) {

	}

	@Override
	public void onReceiveLocation(double latitude, double longitude, String userId) {

	}

	@Override
	public void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status) {

	}
}
