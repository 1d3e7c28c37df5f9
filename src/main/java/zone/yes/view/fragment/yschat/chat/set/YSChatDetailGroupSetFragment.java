/*
 * Shows and edits the settings of one group chat. The arguments give the target id and
 * conversation type. The group card (name, intro, member count, avatar) comes from a locally
 * cached group entity, or from a server summary fetched after a short delay when nothing is
 * cached. The pin and do-not-disturb switches start from the IM client's conversation state, and
 * their listeners are attached only after that state has been read. Owner edits go to the server
 * first; on success the local cache is refreshed and a group notification message is inserted into
 * the chat. Results from child screens (picked photo, edited intro, new background, member count)
 * come back through an event handler that this screen registers.
 */
package zone.yes.view.fragment.yschat.chat.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMContext;
import io.rong.imkit.message.YSGroupNotifyMessage;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.Event;
import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import zone.yes.R;
import zone.yes.control.YSApplication;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.manager.upload.UploadManager;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysgroup.YSIMGroupLiteHttpResponseHandler;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.button.SwitchButton;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewScaleFragment;

/**
 * 群聊天设置
 */
public class YSChatDetailGroupSetFragment extends YSAbstractMainFragment {

	/**
	 * Returned by getFragmentTag and used as the log tag in insertDataMessage.
	 */
	public static final String TAG = YSChatDetailGroupSetFragment.class.getName();

	/**
	 * Filled in from getFragmentPosition() inside the delayed task in initViewData, so it stays 0
	 * for the first 200 ms. Photo and background events carry a position and are handled only when
	 * it equals this value, which ties each result to the screen that asked for it.
	 */
	private int fragmentPosition = 0;

	private ImageView ivAvatar;
	private TextView tvName, tvIntro, tvMember;

	private LinearLayout mNav;
	private ImageView mImgChatBg, mImgChatArrow;
	private SwitchButton mSbtnChatGroupPlace, mSbtnChatGroupDistrub;

	/**
	 * mTargetId is expected to be "YSG" followed by the numeric group id, for example "YSG42"; the
	 * summary fetch strips the prefix and parses the rest as the id.
	 */
	private String mTargetId, nickName;
	private Conversation.ConversationType mConversationType;
	/**
	 * Null until the cache lookup or the summary fetch supplies it, so each click path that reads
	 * it checks for null first. Once set, it is kept in step with every successful server edit.
	 */
	private YSIMGroupLiteEntity groupLiteEntity;
	/**
	 * Replaced by the locally stored profile in initViewData; its nickname is the actor named in
	 * every notification message this screen inserts.
	 */
	private YSMeEntity meEntity = new YSMeEntity();

	/** 会话 */
	private Conversation conversation;

	/**
	 * The inflated view is kept in contentView, so inflation, the reads from the arguments, the
	 * event registration and the IM queries run only once. Later calls return the same view
	 * without adding more listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_chat_detail_group_set, container, false);
			initData();
			initView(contentView);
			initViewData();

			resetNavHeight(R.dimen.layout_scroll_navigationHeight);

		}

		return contentView;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * valueOf throws if "conversationTypeStr" is missing or is not a ConversationType name. With
	 * no arguments at all, the target id and type stay null and the later IM calls get nulls.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			nickName = bundle.getString("nickName");
			mTargetId = bundle.getString("targetId");
			mConversationType = Conversation.ConversationType.valueOf(bundle.getString("conversationTypeStr"));
		}
	}

	private void initView(View view) {
		tvName = (TextView) view.findViewById(R.id.tv_group_set_name);
		tvIntro = (TextView) view.findViewById(R.id.tv_group_set_intro);
		tvMember = (TextView) view.findViewById(R.id.tv_group_set_member);
		ivAvatar = (ImageView) view.findViewById(R.id.iv_group_set_avatar);
		mSbtnChatGroupPlace = (SwitchButton) view.findViewById(R.id.sbtn_chat_group_place);
		mSbtnChatGroupDistrub = (SwitchButton) view.findViewById(R.id.sbtn_chat_group_disturb);
		mImgChatBg = (ImageView) view.findViewById(R.id.iv_group_set_bg);
		mImgChatArrow = (ImageView) view.findViewById(R.id.iv_group_set_arrow);

		// 导航栏
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
		title.setText(R.string.nav_bar_chat_set);
		title.setVisibility(View.VISIBLE);
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.dialog_btn_back);
		TextView mRight = (TextView) mNav.findViewById(R.id.nav_btn_right);
		mRight.setVisibility(View.GONE);

		// The back button and its container both get twice the navigation height as width, so the
		// tap area matches the widened label; both layout params must change because the parent
		// caps the child.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);

	}

	private void initViewData() {

		// The cached entity fills the card at once; only on a cache miss does the delayed task
		// below fetch from the server.
		groupLiteEntity = RongCloudEvent.getInstance().getYSImGroupLiteEntity(mTargetId);

		if (groupLiteEntity != null) {
			refreshViewUi();
		}

		GroupEntity groupEntity = RongIMContext.getInstance().getGroupEntity(mTargetId);
		if (groupEntity != null && (!TextUtils.isEmpty(groupEntity.getChatbackground()))) {
			mImgChatBg.setVisibility(View.VISIBLE);
			mImgChatArrow.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("file://" + groupEntity.getChatbackground(), new ImageLoaderViewAware(mImgChatBg), new YSImageLoadingListener(0));
		}

		meEntity = meEntity.getLocalMe(null);

		// Runs 200 ms after creation. fragmentPosition is read here, and the server summary is
		// fetched only if the cache gave no entity.
		mNav.postDelayed(new Runnable() {
			@Override
			public void run() {

				fragmentPosition = getFragmentPosition();
				if (groupLiteEntity == null) {
					groupLiteEntity = new YSIMGroupLiteEntity();
					// The id is parsed from mTargetId with "YSG" removed, e.g. "YSG42" gives 42.
					// Any other non-digit text would make parseInt throw.
					groupLiteEntity.id = Integer.parseInt(mTargetId.replace("YSG", ""));
					groupLiteEntity.loadSummaryImGroup(new YSIMGroupLiteHttpResponseHandler(YSIMGroupLiteHttpResponseHandler.IM_GROUP_LITE_RESPONSE_TYPE.IM_GROUP_LITE_SUMMARY) {
						@Override
						public void onSuccessIMGroupSummary(int statusCode, String jsonStr, YSIMGroupLiteEntity group) {
							if (group != null) {
								// The summary is also saved as an IM group record so later lookups
								// by "YSG"+id find it. The member count is wrapped in parentheses,
								// e.g. 8 becomes "(8)", and the raw JSON is kept as the summary.
								GroupEntity groupEntity = new GroupEntity();
								groupEntity.setGroupname(group.name);
								groupEntity.setGroupid("YSG" + group.id);
								groupEntity.setPortrait(group.avatar);
								groupEntity.setStatus("0");
								groupEntity.setMember("(" + group.member + ")");
								groupEntity.setSummary(jsonStr);
								//保存群组信息到融云消息数据库表
								RongIMContext.getInstance().insertOrReplaceGroupInfos(groupEntity);

								groupLiteEntity = group;
								refreshViewUi();
							}
						}
					});
				}
			}
		}, 200L);

		eventHandler = new EventHandler() {

			/**
			 * 刷新头像
			 * @param message
             */
			public void onEvent(PhotoLocalSingleMessage message) {
				// A photo picked on this screen's own picker is uploaded through setGroupAvatar,
				// and the picker is closed with the bottom-out animation that matches how it was
				// opened.
				if (message.fragmentPosition == fragmentPosition && !TextUtils.isEmpty(message.path)) {
					// update img and sava to local
					setGroupAvatar(message.path);
					onBack(R.anim.next_bottom_out);
				}
			}

			public void onEvent(ChatEventMessage.ChatGroupRefreshIntroMessage message) {
				// The new intro is shown before the server call. If the call fails, setGroupIntro
				// puts the stored intro back, and the editor screen is closed straight away.
				if (!TextUtils.isEmpty(message.groupIntro)) {
					tvIntro.setText(message.groupIntro);
					onBack(R.anim.next_right_out);
					setGroupIntro(message.groupIntro);
				}
			}

			public void onEvent(ChatEventMessage.ChatBackGroundRefreshMessage message) {
				if (message.fragmentPosition == fragmentPosition) {

					// A non-empty path shows the new background thumbnail and hides the arrow. An
					// empty path clears the image and brings the arrow back, so resetting the
					// background is shown as well.
					if (!TextUtils.isEmpty(message.chat_background)) {
						mImgChatBg.setVisibility(View.VISIBLE);
						mImgChatArrow.setVisibility(View.GONE);

						ImageLoader.getInstance().displayImage("file://" + message.chat_background, new ImageLoaderViewAware(mImgChatBg), new YSImageLoadingListener(0) {
						});
					} else {
						mImgChatBg.setImageBitmap(null);
						mImgChatBg.setVisibility(View.GONE);
						mImgChatArrow.setVisibility(View.VISIBLE);
					}


				}
			}

			public void onEvent(ChatEventMessage.ChatGroupRefreshMemberMessage message) {
				// Only the text changes here; the member count in groupLiteEntity is left as it
				// was.
				if (!TextUtils.isEmpty(message.groupMember)) {
					tvMember.setText(message.groupMember);
				}

			}

		};

		// Registers the handler for the screen's context; tryToRegisterIfNot keeps a second call
		// from adding a duplicate registration.
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();


		// Reads the conversation before the switches get listeners, so the setChecked calls that
		// restore the saved state cannot trigger server writes. If the lookup fails or returns
		// null, the switches are never wired and toggling them does nothing.
		if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
			RongIM.getInstance().getRongIMClient().getConversation(mConversationType, mTargetId, new RongIMClient.ResultCallback() {
				@Override
				public void onSuccess(Object obj) {
					conversation = (Conversation) obj;
					if (conversation != null) {
						if (conversation.isTop()) {
							mSbtnChatGroupPlace.setChecked(true);
						}

						ConversationKey conversationKey = ConversationKey.obtain(mTargetId, mConversationType);
						// Do-not-disturb is read from the IM context's status cache, not from the
						// conversation. An empty cache leaves the switch off.
						Conversation.ConversationNotificationStatus cachedStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(conversationKey);
						if (cachedStatus != null && cachedStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) { //屏蔽消息通知
							mSbtnChatGroupDistrub.setChecked(true);
						}


						initListener();
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

				}
			});
		}


	}

	private void initListener() {

		// The new state is sent 300 ms after the toggle, using the isChecked value captured when
		// the toggle happened. On success a ConversationTopEvent is posted so conversation lists
		// can re-sort; on failure only a toast is shown and the switch keeps its new position.
		mSbtnChatGroupPlace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

				mSbtnChatGroupPlace.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (conversation != null && !TextUtils.isEmpty(mTargetId) && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
							RongIMClient.getInstance().setConversationToTop(mConversationType, mTargetId, isChecked, new RongIMClient.ResultCallback() {
								@Override
								public void onSuccess(Object obj) {
									RongContext.getInstance().getEventBus().post(new Event.ConversationTopEvent(mConversationType, mTargetId, isChecked));
									ToastDialog.getInstance(null).setToastText(R.string.me_chat_set_success).setIcon(R.drawable.ys_success).show();
								}

								@Override
								public void onError(RongIMClient.ErrorCode e) {
									ToastDialog.getInstance(null).setToastText(R.string.me_chat_failed).show();
								}
							});
						}
					}
				}, 300L);


			}
		});

		//设置消息免打扰
		mSbtnChatGroupDistrub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

				mSbtnChatGroupDistrub.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (conversation != null && !TextUtils.isEmpty(mTargetId) && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {

							// Checked maps to DO_NOT_DISTURB and unchecked to NOTIFY. The value is
							// copied into a final local so the callback can use it.
							Conversation.ConversationNotificationStatus newStatus;
							if (isChecked) {
								newStatus = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
							} else {
								newStatus = Conversation.ConversationNotificationStatus.NOTIFY;
							}

							final Conversation.ConversationNotificationStatus notifyStatus = newStatus;

							RongIMClient.getInstance().setConversationNotificationStatus(mConversationType, mTargetId, newStatus, new RongIMClient.ResultCallback() {
								@Override
								public void onSuccess(Object obj) {
									// The status cache is updated as well as the server, because
									// the next opening of this screen reads the initial switch
									// state from that cache.
									RongContext.getInstance().setConversationNotifyStatusToCache(ConversationKey.obtain(mTargetId, mConversationType), notifyStatus);
									RongContext.getInstance().getEventBus().post(new Event.ConversationNotificationEvent(mTargetId, mConversationType, notifyStatus));
									ToastDialog.getInstance(null).setToastText(R.string.me_chat_set_success).setIcon(R.drawable.ys_success).show();
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									ToastDialog.getInstance(null).setToastText(R.string.me_chat_failed).show();
								}
							});
						}
					}
				}, 300L);
			}
		});

	}

	/**
	 * Requires groupLiteEntity to be set. The avatar URL gets the "!160h" suffix, and the member
	 * count is turned into text by concatenation. When the group's oid differs from the current
	 * user id, the edit arrows are hidden and the name and intro get a right margin in their
	 * place.
	 */
	private void refreshViewUi() {

		tvName.setVisibility(View.VISIBLE);
		tvIntro.setVisibility(View.VISIBLE);
		tvMember.setVisibility(View.VISIBLE);

		tvName.setText(groupLiteEntity.name);
		tvIntro.setText(groupLiteEntity.intro);
		tvMember.setText("" + groupLiteEntity.member);
		ImageLoader.getInstance().displayImage(groupLiteEntity.avatar + "!160h",
				new ImageLoaderViewAware(ivAvatar),
				new YSImageLoadingListener(100));

		if (groupLiteEntity.oid != Variable.ME_ID) { // 判断是否是群主
			contentView.findViewById(R.id.iv_group_set_name_arrow).setVisibility(View.GONE);
			contentView.findViewById(R.id.iv_group_set_intro_arrow).setVisibility(View.GONE);

			LinearLayout.LayoutParams name_layout_param = (LinearLayout.LayoutParams) tvName.getLayoutParams();
			name_layout_param.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chat_group_set_arrow_margin_right);
			tvName.setLayoutParams(name_layout_param);

			LinearLayout.LayoutParams intro_layout_param = (LinearLayout.LayoutParams) tvIntro.getLayoutParams();
			intro_layout_param.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chat_group_set_arrow_margin_right);
			tvIntro.setLayoutParams(intro_layout_param);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_group_set_name: // 群名称
				if (groupLiteEntity != null && groupLiteEntity.uid == Variable.ME_ID) { // 群主可修改群名称
					setGroupName();
				}
				break;

			case R.id.ll_group_set_avatar: // 群头像
				if (groupLiteEntity != null) {
					if (groupLiteEntity.uid == Variable.ME_ID) { // 群主
						YSPhotoLocalSingleFragment fragment = new YSPhotoLocalSingleFragment();
						// The owner gets the local photo picker; its result returns as a
						// PhotoLocalSingleMessage handled in the event handler above.
						mCallback.addContent(fragment, R.anim.next_bottom_in);
					} else {
						YSPhotoViewScaleFragment fragment = new YSPhotoViewScaleFragment();
						Bundle bundle = new Bundle();
						bundle.putString("imgUrl", groupLiteEntity.avatar);
						fragment.setArguments(bundle);
						mCallback.addContent(fragment, R.anim.next_bottom_in);
					}
				}
				break;

			case R.id.ll_group_set_intro: // 群介绍
				if (groupLiteEntity != null && groupLiteEntity.uid == Variable.ME_ID) { // 群主
					YSChatDetailGroupSetIntroFragment fragment = new YSChatDetailGroupSetIntroFragment();
					Bundle bundle = new Bundle();
					bundle.putString("intro", groupLiteEntity.intro);
					fragment.setArguments(bundle);
					mCallback.addContent(fragment, R.anim.next_right_in);
				}
				break;
			case R.id.ll_group_set_member: // 群成员
				// The member screen gets the target id under the key "mTargetId".
				YSChatDetailGroupSetMemberFragment fragment = new YSChatDetailGroupSetMemberFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mTargetId", mTargetId);
				fragment.setArguments(bundle);
				mCallback.addContent(fragment, R.anim.next_right_in);
				break;
			case R.id.ll_group_set_bg://设置聊天背景
				YSChatDetailSetBgFragment setBgFragment = new YSChatDetailSetBgFragment();
				Bundle bundleBg = new Bundle();
				// The background screen receives the target id in lower case under "_id", so the
				// same lowercase key must be used wherever that background is stored.
				bundleBg.putString("_id", mTargetId.toLowerCase());
				setBgFragment.setArguments(bundleBg);
				mCallback.addContent(setBgFragment, R.anim.next_right_in);
				break;
			case R.id.ll_group_set_clear: // 清空聊天记录
				clearRecord();
				break;
			case R.id.tv_group_set_quit: // 退出
				if (groupLiteEntity != null) {
					quitGroup();
				}
				break;
			case R.id.nav_layout_left: // back
				onBack(R.anim.next_right_out);
				break;
		}
	}

	/**
	 * Inserts the notification into the local group conversation as sent by "YSU" plus the current
	 * user id. It is marked SENT both on the returned object and in storage, and then posted on
	 * the IM event bus so an open chat shows it. A failure is only logged.
	 */
	private void insertDataMessage(YSGroupNotifyMessage notifyMessage) {


		RongIMClient.getInstance().insertMessage(Conversation.ConversationType.GROUP, mTargetId, "YSU" + Variable.ME_ID, notifyMessage, new RongIMClient.ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				Message message = (Message) obj;
				message.setSentStatus(Message.SentStatus.SENT);
				RongIM.getInstance().getRongIMClient().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT, null);
				RongContext.getInstance().getEventBus().post(message);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				YSLog.e(TAG, "insertDataMessage error：" + errorCode);
			}
		});
	}

	/**
	 * 修改群名称
	 */
	private void setGroupName() {

		// Validation runs in this order: an empty name gives a toast; an unchanged name just
		// closes; fewer than 4 characters gives a toast, so "abc" is refused and "abcd" is sent.
		// The dialog caps input at 20. The loading dialog is shown before validation, so each
		// refusal branch dismisses it too.
		final EditDialog dialog = new EditDialog(mContext);
		dialog.setEditHint("");
		dialog.setEditMaxText(20);
		dialog.setIntroTextStatus(View.GONE);
		dialog.setEditText(groupLiteEntity.name);
		dialog.setTitleText(mContext.getResources().getString(R.string.me_chat_group_set_name));
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {
			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();
				LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
				final String group_name = dialog.getEditContent();
				if (TextUtils.isEmpty(group_name)) {
					LoadDialog.getInstance(null).dismiss();
					ToastDialog.getInstance(mContext).setToastText("群名称不能为空").show();
				} else if (group_name.equals(groupLiteEntity.name)) {
					LoadDialog.getInstance(null).dismiss();
				} else if (group_name.length() < 4) {
					LoadDialog.getInstance(null).dismiss();
					ToastDialog.getInstance(mContext).setToastText("群名称最小长度4个字符").show();
				} else {
					groupLiteEntity.loadRefreshImGroupName(group_name, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
						@Override
						public void onSuccessMessage(boolean success, String message) {
							LoadDialog.getInstance(null).dismiss();
							// The label, the entity and the cache change only after the server
							// confirms the rename.
							if (!success) return;
							tvName.setText(group_name);
							groupLiteEntity.name = group_name;
							RongCloudEvent.getInstance().refreshLocalGroupLiteEntity(groupLiteEntity);

							//插入群通知消息到消息表

							String pushContent = meEntity.nickname + YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.UPDATE_NAME.imContent + "\"" + group_name + "\"";

							YSGroupNotifyMessage notifyMessage = new YSGroupNotifyMessage();

							UserEntity userEntity = new UserEntity();
							userEntity.setUserid("YSU" + Variable.ME_ID);
							userEntity.setUsername(meEntity.nickname);


							notifyMessage.setUser(userEntity);
							notifyMessage.setType(YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.UPDATE_NAME);
							notifyMessage.setData(group_name);
							notifyMessage.setContent(pushContent);


							insertDataMessage(notifyMessage);

							// Other screens get the rename as "name(member)", e.g. "Hiking(8)",
							// together with the target id.
							ChatEventMessage.ChatGroupRefreshNameMessage groupRefreshNameMessage =
									new ChatEventMessage.ChatGroupRefreshNameMessage(groupLiteEntity.name + "(" + groupLiteEntity.member
											+ ")", mTargetId);

							EventCenter.getInstance().post(groupRefreshNameMessage);


						}
					});
				}
			}
		});
		dialog.show();
	}

	/**
	 * 设置群头像
	 *
	 * @param path
	 */
	private void setGroupAvatar(final String path) {

		// The photo is uploaded first, and the returned url is then sent to the group's server
		// record. The progress dialog is dismissed only once it reports at least 100. The avatar
		// is stored as the CDN base plus the returned url.
		UploadManager.getInstance(mContext).uploadSinglePhotoToUpyun(path, new UploadManager.UploadSinglePhotoCallBack() {
			@Override
			public void uploadSuccess(final String url, final ProgressDialog progressDialog) {
				groupLiteEntity.loadRefreshImGroupAvatar(url, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS) {
					@Override
					public void onSuccessMessage(boolean success, String message) {
						if (progressDialog.getCurrentProgress() >= 100) {
							progressDialog.dismiss();
						}

						UploadManager.getInstance(mContext).setProgressFinishStatus(true);
						if (success) {
							// The toast text is set here but shown only in the block below, once
							// the progress dialog has closed.
							ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message + "\n");
							groupLiteEntity.avatar = "http://img-cdn.example/" + url;

							ImageLoader.getInstance().displayImage(groupLiteEntity.avatar + "!160h", new ImageLoaderViewAware(ivAvatar), new YSImageLoadingListener(100));

							RongCloudEvent.getInstance().refreshLocalGroupLiteEntity(groupLiteEntity);

							//插入群通知消息到消息表

							String pushContent = meEntity.nickname + YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.UPDATE_AVATAR.imContent;

							YSGroupNotifyMessage notifyMessage = new YSGroupNotifyMessage();

							UserEntity userEntity = new UserEntity();
							userEntity.setUserid("YSU" + Variable.ME_ID);
							userEntity.setUsername(meEntity.nickname);


							notifyMessage.setUser(userEntity);
							notifyMessage.setType(YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.UPDATE_AVATAR);
							notifyMessage.setContent(pushContent);

							insertDataMessage(notifyMessage);

						} else {
							ToastDialog.getInstance(null).setToastText(message);
						}
						// When the progress dialog is already gone, the keyboard is hidden, onBack
						// is called and the prepared toast is shown. Otherwise these steps wait
						// for that dialog's dismiss callback, which only hides the keyboard.
						if (!progressDialog.isShowing()) {
							hideKeyInput();
							onBack(R.anim.next_right_out);
							ToastDialog.getInstance(null).show();
						}
					}
				});
			}
		}, new UploadManager.ProgressDismissCallBack() {
			@Override
			public void dismiss() {
				hideKeyInput();
			}
		});
	}

	/**
	 * 设置群介绍
	 *
	 * @param groupIntro
	 */
	private void setGroupIntro(final String groupIntro) {

		// Sent 200 ms after the intro editor closes. On success the entity, the cache and a
		// notification (with the intro quoted in the text and kept in the data) are updated. On
		// failure the label goes back to the stored intro, undoing the early update made by the
		// event handler.
		mNav.postDelayed(new Runnable() {
			@Override
			public void run() {

				groupLiteEntity.loadRefreshImGroupIntro(groupIntro, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
					@Override
					public void onSuccessMessage(boolean success, String message) {
						if (success) {
							groupLiteEntity.intro = groupIntro;

							RongCloudEvent.getInstance().refreshLocalGroupLiteEntity(groupLiteEntity);

							//融云
							String pushContent = meEntity.nickname + YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.UPDATE_INTRO.imContent
									+ "\"" + groupIntro + "\"";

							YSGroupNotifyMessage notifyMessage = new YSGroupNotifyMessage();

							UserEntity userEntity = new UserEntity();
							userEntity.setUserid("YSU" + Variable.ME_ID);
							userEntity.setUsername(meEntity.nickname);


							notifyMessage.setUser(userEntity);
							notifyMessage.setType(YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.UPDATE_INTRO);
							notifyMessage.setContent(pushContent);
							notifyMessage.setData(groupIntro);


							insertDataMessage(notifyMessage);

						} else {
							tvIntro.setText(groupLiteEntity.intro);
						}
					}
				});
			}
		}, 200L);
	}

	/**
	 * 清空聊天记录
	 */
	private void clearRecord() {
		// Uses the shared ButtonDialog instance, so the texts and the listener replace whatever an
		// earlier caller set. Confirming clears only this conversation's stored messages through
		// the IM client.
		ButtonDialog.getInstance(null).setContentText(R.string.dialog_chat_clear_record);
		ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_prompt);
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
				if (!TextUtils.isEmpty(mTargetId) && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
					RongIM.getInstance().getRongIMClient().clearMessages(mConversationType, mTargetId, new RongIMClient.ResultCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean aBoolean) {
							ToastDialog.getInstance(null).setToastText(R.string.me_chat_clear_success).setIcon(R.drawable.ys_success).show();
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							ToastDialog.getInstance(null).setToastText(R.string.me_chat_failed).show();
						}
					});
				}
			}
		});
	}

	/**
	 * 退出群
	 */
	private void quitGroup() {
		// The loading dialog is shown before the confirm dialog is dismissed and the request is
		// made. Any server message is toasted. Only on success is the local conversation removed
		// and a removal event posted, and then onBack(-1) leaves the screen.
		ButtonDialog.getInstance(null).setContentText(R.string.me_chat_group_quit_intro);
		ButtonDialog.getInstance(null).setTitleText(R.string.me_chat_group_quit_title);
		ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
		ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
		ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
			@Override
			public void setLeftBtnClickListener() {
				ButtonDialog.getInstance(null).dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				LoadDialog.getInstance(null).show();
				ButtonDialog.getInstance(null).dismiss();
				groupLiteEntity.loadQuitGroup(new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS) {

					@Override
					public void onSuccessMessage(boolean success, String message) {
						LoadDialog.getInstance(null).dismiss();
						Toast.makeText(YSApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
						if (!success) return;

						RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, mTargetId, null);
						Event.ConversationRemoveEvent event = new Event.ConversationRemoveEvent(Conversation.ConversationType.GROUP, mTargetId);
						RongContext.getInstance().getEventBus().post(event);

						onBack(-1);
					}
				});
			}

		});
	}

}
