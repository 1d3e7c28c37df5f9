/*
 * Shows one user's profile details and the actions on that user. The fragment reads a user entity
 * from its arguments, fills the avatar, gender and intro, and builds one info row per filled
 * profile field. It then wires the chat button, a follow/unfollow toggle and a nav-bar menu for
 * share, report and blacklist. onCreateView builds the view only once and runs initData, initView,
 * initViewData and initListener in that order, because each step reads the entity or views set by
 * the step before. The shared userEntity is updated after successful server replies, so later taps
 * and menu labels follow the new follow and black states.
 */
package zone.yes.view.fragment.ysuser.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import io.rong.imlib.RongIMClient;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.share.YSOneKeyShare;
import zone.yes.control.share.YSShareBackAction;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSUserDataFragment extends YSAbstractMainFragment {

	/**
	 * Returned by getFragmentTag and used as the prefix of the avatar-failure log line.
	 */
	public static final String TAG = YSUserDataFragment.class.getName();

	/**
	 * Parceled from the "userEntity" argument. initViewData and every listener read its fields
	 * without a null check, so the fragment expects this argument to be supplied.
	 */
	private YSUserEntity userEntity;
	/**
	 * Used only by reportUser to send the report request.
	 */
	private YSTicketEntity ticketEntity = new YSTicketEntity();
	/**
	 * Used only for the follow and unfollow requests against userEntity.id.
	 */
	private YSMeEntity	meEntity		= new YSMeEntity();

	private ImageView imgAvatar;
	private ImageView imgSex;
	private TextView  txtIntro;
	private TextView  txtFollow;
	private TextView  txtChat;
	/**
	 * Container that addInfoLinearLayout appends rows and dividers to. Nothing removes them, so
	 * building the rows twice would duplicate them.
	 */
	private LinearLayout mInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is kept across calls, so a second onCreateView returns the built view. The
		// init steps do not rerun and the info rows are not appended again.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_user_data, container, false);

			// Order matters: initData sets userEntity, initView finds the views, and initViewData
			// and initListener use both.
			initData();
			initView(contentView);
			initViewData();
			initListener();

			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	/**
	 * Besides the nav bar, shareUser posts its delayed Runnable on this view.
	 */
	private LinearLayout mNav;
	private TextView nextBtn;

	/**
	 * Leaves userEntity null when no arguments were set.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			userEntity = bundle.getParcelable("userEntity");
		}
	}

	/**
	 * Binds the views, sets up the nav bar, and hides the function bar when the profile is the
	 * current user's own.
	 */
	private void initView(View view) {
		mInfo = (LinearLayout) view.findViewById(R.id.user_data_info);
		imgAvatar = (ImageView) view.findViewById(R.id.user_data_avatar);
		imgSex = (ImageView) view.findViewById(R.id.user_data_sex);
		txtIntro = (TextView) view.findViewById(R.id.user_data_intro);
		txtFollow = (TextView) view.findViewById(R.id.tv_user_follow);
		txtChat = (TextView) view.findViewById(R.id.tv_user_chat);

		// ScrollingMovementMethod lets a long intro scroll inside its own box. The touch listener
		// asks the parent not to intercept, so drags scroll the intro rather than the enclosing
		// container. It returns false so the TextView still handles the event.
		txtIntro.setMovementMethod(new ScrollingMovementMethod());
		txtIntro.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.nav_bar_set_back);
		nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);

		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		// Title reads "@nickname", or stays empty when no entity was passed.
		tilte.setText(userEntity != null ? "@" + userEntity.nickname : "");
		tilte.setVisibility(View.VISIBLE);

		// Back area width is twice the nav-height dimension, for example 2 × 44 px = 88 px. It is
		// applied to both the left container and the back label.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);

		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);

		// Own profile, where the id equals Variable.ME_ID: the follow/chat bar is hidden, since
		// following or chatting with yourself is not offered.
		if (userEntity != null && userEntity.id == Variable.ME_ID) {
			view.findViewById(R.id.ll_user_data_function).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the header and appends info rows in a fixed order: birth (age and zodiac), height,
	 * province, city, site, then social accounts.
	 */
	private void initViewData() {
		txtIntro.setText(userEntity.intro);

		String url ;
		// When compareAvatarFlag accepts the flag, "!240" is appended to the avatar URL, e.g.
		// ".../a.jpg" becomes ".../a.jpg!240". Otherwise the URL is used unchanged.
		if (StringUtil.compareAvatarFlag(userEntity.avatarFlag)) {
			url = userEntity.avatar + "!240";
		} else {
			url = userEntity.avatar;
		}
		// A failed load is only logged; imgAvatar keeps whatever it showed before.
		ImageLoader.getInstance().displayImage(url, new ImageLoaderViewAware(imgAvatar), new YSImageLoadingRoundListener(200) {

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
			}
		});

		// setCompoundDrawables draws nothing unless bounds are set, so bounds are given at half
		// the minimum size. One drawable instance is shared by every arrow row. Passing it to
		// addInfoLinearLayout also makes that row clickable.
		Drawable drawableRight = mContext.getResources().getDrawable(R.drawable.ic_list_arrow);
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth() / 2, drawableRight.getMinimumHeight() / 2);
		// A null gender leaves the sex icon unset. Any non-MALE value shows the female icon.
		if (userEntity.gender != null) {
			imgSex.setBackgroundResource((userEntity.gender == YSUserEntity.USER_GENDER_ENUM.MALE)
					? R.drawable.pf_male : R.drawable.pf_female);
		}

		// One birth string yields two rows, age and constellation, both derived by DateUtil.
		if (!TextUtils.isEmpty(userEntity.birth)) {
			addInfoLinearLayout(R.drawable.pf_birth, "生日", DateUtil.birthToAge(userEntity.birth), null);
			addInfoLinearLayout(R.drawable.pf_zodiac, "星座", DateUtil.birthToConstellation(userEntity.birth), null);
		}

		if (!TextUtils.isEmpty(userEntity.height)) {
			// Height is shown with a unit suffix, e.g. "175" becomes "175cm".
			addInfoLinearLayout(R.drawable.pf_height, "身高", userEntity.height + "cm", null);
		}

		if (!TextUtils.isEmpty(userEntity.province)) {
			addInfoLinearLayout(R.drawable.pf_province, "省份", userEntity.province, null);
		}

		if (!TextUtils.isEmpty(userEntity.city)) {
			addInfoLinearLayout(R.drawable.pf_city, "城市", userEntity.city, null);
		}

		// The site row gets the arrow, so tapping it opens the copy/visit menu.
		if (!TextUtils.isEmpty(userEntity.site)) {
			addInfoLinearLayout(R.drawable.pf_site, "个人站点", userEntity.site, drawableRight);
		}

		// Each non-empty social account becomes a clickable row titled with its raw key, such as
		// "weibo", with its icon from switchAppIcon. Row order follows the map's key iteration
		// order.
		if (userEntity.sns != null) {
			for (String key : userEntity.sns.keySet()) {
				if (!TextUtils.isEmpty(userEntity.sns.get(key))) {
					addInfoLinearLayout(switchAppIcon(key), key, userEntity.sns.get(key), drawableRight);
				}
			}
		}

		// FOLLOWING and FOLLOW_EACH_OTHER both show the grey "followed" label. Any other state
		// keeps the label from the layout.
		if ((userEntity.follow == YSUserEntity.USER_FOLLOW_ENUM.FOLLOWING || userEntity.follow == YSUserEntity.USER_FOLLOW_ENUM.FOLLOW_EACH_OTHER)) {
			txtFollow.setTextColor(0xffaaaaaa);
			txtFollow.setText(R.string.explore_label_focused);
		}
	}

	/**
	 * Attaches the chat and follow listeners. Both read userEntity at click time, so they see
	 * follow states changed by earlier replies.
	 */
	private void initListener() {
		txtChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongCloudEvent.getInstance().startConversation(userEntity);
			}
		});

		txtFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch uses the current follow state. Either following state leads to a
				// confirmed unfollow; any other state follows at once, without a dialog.
				if (userEntity.follow ==  YSUserEntity.USER_FOLLOW_ENUM.FOLLOWING || userEntity.follow ==  YSUserEntity.USER_FOLLOW_ENUM.FOLLOW_EACH_OTHER) {
					final String title = mContext.getResources().getString(R.string.dialog_user_un_follow_title);
					// The shared dialog is reconfigured each time, because other flows in this
					// class set different texts and listeners on it. The listener is set right
					// after show(), before any button can be tapped.
					ButtonDialog.getInstance(null).setContentText(R.string.dialog_user_un_follow_intro);
					ButtonDialog.getInstance(null).setTitleText(String.format(title, userEntity.nickname));
					ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
					ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
					ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
						@Override
						public void setLeftBtnClickListener() {
							ButtonDialog.getInstance(null).dismiss();
						}

						@Override
						public void setRightBtnClickListener() {
							// The confirm dialog closes before the loading dialog shows, so only
							// one dialog is visible during the request.
							ButtonDialog.getInstance(null).dismiss();

							LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
							meEntity.loadUserUnFollow(userEntity.id, new YSJsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									LoadDialog.getInstance(null).dismiss();
									// optBoolean returns false when "success" is missing, so a
									// reply without the flag shows the message as a failure.
									boolean success = response.optBoolean("success");
									String message = response.optString("message");
									if (success) {
										ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message + "\n").show();
										// Local state moves to FOLLOW_NONE, so the next tap takes
										// the follow branch. The label returns to "follow" in
										// teal.
										userEntity.follow = YSUserEntity.USER_FOLLOW_ENUM.FOLLOW_NONE;
										txtFollow.setTextColor(0xff1abc9c);
										txtFollow.setText(R.string.explore_label_focus);
									} else {
										ToastDialog.getInstance(null).setToastText(message).show();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
									LoadDialog.getInstance(null).dismiss();
									// The loader is dismissed first, then the base handler deals
									// with the failure.
									super.onFailure(statusCode, headers, responseString, throwable);
								}
							});
						}
					});
				} else {
					LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
					meEntity.loadUserFollow(userEntity.id, new YSJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							LoadDialog.getInstance(null).dismiss();
							boolean success = response.optBoolean("success");
							String message = response.optString("message");
							if (success) {
								ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message + "\n").show();
								// A successful follow is recorded as FOLLOWING. The grey label
								// matches the one initViewData sets for following states.
								userEntity.follow = YSUserEntity.USER_FOLLOW_ENUM.FOLLOWING;
								txtFollow.setTextColor(0xffaaaaaa);
								txtFollow.setText(R.string.explore_label_focused);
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
			}
		});
	}

	/**
	 * Builds one 40 dp row: a 22 dp icon with a 20 dp left margin, a weighted title, and the value
	 * with an optional right arrow. A 0.3 dp divider follows, indented 52 dp (20 + 22 + 10) so it
	 * lines up with the title's start. Both are appended to mInfo.
	 */
	private void addInfoLinearLayout(int icon_res, final String title, final String content, Drawable drawableRight) {

		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dp2px(40));
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView img = new ImageView(mContext);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				DisplayUtil.dp2px(22),
				DisplayUtil.dp2px(22));
		imgParams.leftMargin = DisplayUtil.dp2px(20);
		imgParams.gravity = Gravity.CENTER;
		img.setLayoutParams(imgParams);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setBackgroundResource(icon_res);

		final int padding = DisplayUtil.dp2px(10);

		TextView txt_title = new TextView(mContext);
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width 0 with weight 1 gives the title all leftover space, which pushes the value to the
		// right edge.
		txtParams.weight = 1;
		txtParams.leftMargin = DisplayUtil.dp2px(10);
		txt_title.setLayoutParams(txtParams);
		txt_title.setTextColor(0xff000000);
		// The size is given in pixels converted from 13 dp, so the text does not follow the system
		// font-scale setting as sp units would.
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
		txt_title.setPadding(padding, padding, padding, padding);
		txt_title.setText(title);

		TextView txt_content = new TextView(mContext);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txt_content.setLayoutParams(contentParams);
		txt_content.setTextColor(0xffaaaaaa);
		txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
		txt_content.setPadding(padding, padding, padding, padding);
		txt_content.setCompoundDrawables(null, null, drawableRight, null);
		txt_content.setText(content);

		layout.addView(img);
		layout.addView(txt_title);
		layout.addView(txt_content);

		mInfo.addView(layout);

		View line = new View(mContext);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dp2px(0.3f));
		lineParams.leftMargin = DisplayUtil.dp2px(52);
		line.setLayoutParams(lineParams);
		line.setBackgroundColor(0x50aaaaaa);
		mInfo.addView(line);

		// Only rows given an arrow drawable get a click listener; plain rows are inert.
		if (drawableRight != null) {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String more_title = switchAppWeb(title,content);
					String[] names = {"复制", "访问"};
					int[] colors = {0xffffffff, 0xffffffff};
					int[] ress = {R.drawable.as_text_copy, R.drawable.as_link_goto};
					MoreDialog.getInstance(null).resetMenuDialogButton(more_title, names, ress, colors,
							new int[] {R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02},
							new boolean[]{true, !("qq".equals(title) || "wechat".equals(title))}).show();
					MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
								case R.id.id_morelayout_user_data_01:
									// Copies the built string, which is the URL or the raw id,
									// then closes the menu and confirms with a toast.
									copy(more_title);
									MoreDialog.getInstance(null).dismiss();
									ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(R.string.user_data_more_copy).show();
									break;
								case R.id.id_morelayout_user_data_02:
									MoreDialog.getInstance(null).dismiss();
									// Opens the URL in YSAboutFragment with a close label, an
									// empty title and a right-slide exit. mCallback pushes it with
									// the matching enter animation.
									YSAboutFragment fragment = new YSAboutFragment();
									Bundle bundle =new Bundle();
									bundle.putBoolean("showBackIcon", true);
									bundle.putInt("backAnim", R.anim.next_right_out);
									bundle.putInt("backRes", R.string.nav_bar_set_close);
									bundle.putInt("titleRes", R.string.app_str_null);
									bundle.putString("urlStr", more_title);
									fragment.setArguments(bundle);
									mCallback.addContent(fragment, R.anim.next_right_in);
									break;
								default:
									break;
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Maps a social key to its icon. Unknown keys fall back to the QQ icon, which is also the
	 * initial value.
	 */
	private int switchAppIcon(String app) {
		int s = R.drawable.sns_qq;
		if ("weibo".equals(app)) {
			s = R.drawable.sns_weibo;
		} else if ("qq".equals(app)) {
			s = R.drawable.sns_qq;
		} else if ("wechat".equals(app)) {
			s = R.drawable.sns_wechat;
		} else if ("taobao".equals(app)) {
			s = R.drawable.sns_taobao;
		} else if ("douban".equals(app)) {
			s = R.drawable.sns_douban;
		} else if ("lofter".equals(app)) {
			s = R.drawable.sns_lofter;
		} else if ("instagram".equals(app)) {
			s = R.drawable.sns_instagram;
		} else if ("twitter".equals(app)) {
			s = R.drawable.sns_twitter;
		} else if ("facebook".equals(app)) {
			s = R.drawable.sns_facebook;
		} else if ("tumblr".equals(app)) {
			s = R.drawable.sns_tumblr;
		} else if ("flickr".equals(app)) {
			s = R.drawable.sns_flickr;
		} else if ("dribbble".equals(app)) {
			s = R.drawable.sns_dribbble;
		}
		return s;
	}

	private String switchAppWeb(String app, String name) {
		if ("weibo".equals(app)) {
			name = "http://weibo.com/n/" + name;
		} else if ("qq".equals(app)) {
			// the raw account id is kept
		} else if ("wechat".equals(app)) {
			// the raw account id is kept
		} else if ("taobao".equals(app)) {
			name = "http://" + name + ".taobao.com";
		} else if ("douban".equals(app)) {
			name = "http://www.douban.com/people/" + name;
		} else if ("lofter".equals(app)) {
			name = "http://" + name + ".lofter.com";
		} else if ("instagram".equals(app)) {
			name = "https://instagram.com/" + name;
		} else if ("twitter".equals(app)) {
			name = "https://twitter.com/" + name;
		} else if ("facebook".equals(app)) {
			name = "https://www.facebook.com/" + name;
		} else if ("tumblr".equals(app)) {
			name = "http://" + name + ".tumblr.com";
		} else if ("flickr".equals(app)) {
			name = "https://www.flickr.com/photos/" + name;
		} else if ("dribbble".equals(app)) {
			name = "https://dribbble.com/" + name;
		}
		return name;
	}

	/**
	 * Above API 11 this uses the content ClipboardManager with a plain-text clip labelled "text".
	 * API 11 and below use the older text ClipboardManager.
	 */
	public void copy(String content) {
		if (Build.VERSION.SDK_INT > 11) {
			ClipboardManager c = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setPrimaryClip(ClipData.newPlainText("text", content));
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(content);
		}
	}

	/**
	 * Closes the menu and opens a new EditDialog each time, rather than a shared one. Confirming
	 * sends the typed reason with the user's id and nickname through ticketEntity.
	 */
	private void reportUser() {
		MoreDialog.getInstance(null).dismiss();
		final EditDialog dialog = new EditDialog(mContext);
		String title = mContext.getResources().getString(R.string.edit_dialog_user_title);
		dialog.setTitleText(String.format(title, userEntity.nickname));
		dialog.setEditHint(R.string.edit_dialog_user_hint);
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {
			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();

				// The reason is read after dismiss and sent as typed, including when empty.
				String reason = dialog.getEditContent();

				LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
				ticketEntity.loadUserReport(userEntity.id, userEntity.nickname, reason, new YSJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						LoadDialog.getInstance(null).dismiss();
						boolean success = response.optBoolean("success");
						String message = response.optString("message");
						if (success) {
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
	 * Blacklisting takes two steps. The IM client blacklist goes first, and the server request is
	 * sent only if that call succeeds. An IM error dismisses the loader and shows the chat-failure
	 * toast.
	 */
	private void blackUser() {
		MoreDialog.getInstance(null).dismiss();
		String title = mContext.getResources().getString(R.string.user_chat_black_title);
		ButtonDialog.getInstance(null).setTitleText(String.format(title, userEntity.nickname));
		ButtonDialog.getInstance(null).setContentText(R.string.user_chat_black_intro);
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
				LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
				// IM ids are the user id prefixed with "YSU", e.g. id 42 becomes "YSU42".
				RongIMClient.getInstance().addToBlacklist("YSU" + userEntity.id, new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
						userEntity.loadUserBlack(userEntity.id, new YSJsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response.optBoolean("success");
								String message = response.optString("message");
								if (success) {
									// With BLACKING stored, the menu's third entry reads "已拉黑" and
									// the next tap on it goes to unBlackUser.
									userEntity.black = YSUserEntity.USER_BLACK_ENUM.BLACKING;
									ToastDialog.getInstance(null).setToastText(message).setIcon(R.drawable.ys_success).show();
								} else {
									ToastDialog.getInstance(null).setToastText(message).show();
								}
							}
						});
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						LoadDialog.getInstance(null).dismiss();
						ToastDialog.getInstance(null).setToastText(R.string.me_chat_failed).show();
					}
				});
			}
		});
	}

	/**
	 * Mirror of blackUser: first removes the user from the IM blacklist, then sends the server
	 * request, and resets the local state on success.
	 */
	private void unBlackUser() {
		MoreDialog.getInstance(null).dismiss();
		ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_prompt);
		ButtonDialog.getInstance(null).setContentText(R.string.user_chat_unblack_intro);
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
				LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
				RongIMClient.getInstance().removeFromBlacklist("YSU" + userEntity.id, new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
						userEntity.loadUserUnBlack(userEntity.id, new YSJsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response.optBoolean("success");
								String message = response.optString("message");
								if (success) {
									// BLACK_NONE makes the menu show "拉黑" again and route the next
									// tap to blackUser.
									userEntity.black = YSUserEntity.USER_BLACK_ENUM.BLACK_NONE;
									ToastDialog.getInstance(null).setToastText(message).setIcon(R.drawable.ys_success).show();
								} else {
									ToastDialog.getInstance(null).setToastText(message).show();
								}
							}
						});
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						LoadDialog.getInstance(null).dismiss();
						ToastDialog.getInstance(null).setToastText(R.string.me_chat_failed).show();
					}
				});
			}
		});
	}

	/**
	 * Dismisses the menu, then builds and shows the share panel 200 ms later on mNav's handler.
	 * All five share payloads point to the same "/user/{id}/mob" page.
	 */
	private void shareUser() {
		MoreDialog.getInstance(null).dismiss();
		mNav.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Weibo gets a single text holding the nickname, a caption and the link, since its
				// params here carry only text and an image.
				StringBuffer buffer = new StringBuffer();
				buffer.append("@" + userEntity.nickname);
				buffer.append(" 在YES的个人主页点击查看 -->");
				buffer.append("http://share.example/user/" + userEntity.id + "/mob");
				//定义分享内容
				SinaWeibo.ShareParams weibo = new SinaWeibo.ShareParams();
				weibo.setText(buffer.toString());
				weibo.setImageUrl(userEntity.avatar);

				// WeChat and Moments share a webpage card: the title and URL form the card, and
				// the signature is its text.
				Wechat.ShareParams wechat = new Wechat.ShareParams();
				wechat.setShareType(Platform.SHARE_WEBPAGE);
				wechat.setTitle("@" + userEntity.nickname + " 在YES的个人主页点击查看");
				wechat.setText(userEntity.signature);
				wechat.setUrl("http://share.example/user/" + userEntity.id + "/mob");
				wechat.setImageUrl(userEntity.avatar);

				WechatMoments.ShareParams wechatmoments = new WechatMoments.ShareParams();
				wechatmoments.setShareType(Platform.SHARE_WEBPAGE);
				wechatmoments.setTitle("@" + userEntity.nickname + " 在YES的个人主页点击查看");
				wechatmoments.setText(userEntity.signature);
				wechatmoments.setUrl("http://share.example/user/" + userEntity.id + "/mob");
				wechatmoments.setImageUrl(userEntity.avatar);

				// QQ and QZone link through the title URL, with the signature as text.
				QQ.ShareParams qq = new QQ.ShareParams();
				qq.setTitle("@" + userEntity.nickname + " 在YES的个人主页 ");
				qq.setTitleUrl("http://share.example/user/" + userEntity.id + "/mob");
				qq.setText(userEntity.signature);
				qq.setImageUrl(userEntity.avatar);

				QZone.ShareParams qzone = new QZone.ShareParams();
				qzone.setTitle("@" + userEntity.nickname + " 在YES的个人主页点击查看 ");
				qzone.setTitleUrl("http://share.example/user/" + userEntity.id + "/mob");
				qzone.setText(userEntity.signature);
				qzone.setImageUrl(userEntity.avatar);

				//显示分享面板
				YSOneKeyShare.showShareDialog(mContext, new Platform.ShareParams[]{weibo, wechat, wechatmoments, qq, qzone}, new YSShareBackAction());
			}
		}, 200);
	}

	/**
	 * The left nav area goes back with the right-slide exit animation. The right area opens the
	 * share/report/blacklist menu. Other ids fall through after the base class handles the click.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.nav_layout_left:
				onBack(R.anim.next_right_out);
				break;
			case R.id.nav_layout_right:
				final String title = "@" + userEntity.nickname + " 的YES主页";
				// The third label says "已拉黑" for both BLACKING and BLACK_BOTH, and "拉黑" otherwise.
				String[] names = new String[]{"分享", "举报", userEntity.black == YSUserEntity.USER_BLACK_ENUM.BLACKING ||
						userEntity.black == YSUserEntity.USER_BLACK_ENUM.BLACK_BOTH ? "已拉黑" : "拉黑"};
				int[] ress = {R.drawable.as_item_share, R.drawable.as_item_report, R.drawable.as_user_black};
				int[] colors = {0xffffffff, 0xffffffff, 0xffffffff};
				MoreDialog.getInstance(null).resetMenuDialogButton(title, names, ress, colors,
						new int[] {R.id.id_morelayout_share, R.id.id_morelayout_report, R.id.id_morelayout_black},
						new boolean[]{true, true, true}).show();
				MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.id_morelayout_share:
								shareUser();
								break;
							case R.id.id_morelayout_report:
								reportUser();
								break;
							case R.id.id_morelayout_black:
								// The same two states decide the action at tap time, so the label
								// and the action agree.
								if (userEntity.black == YSUserEntity.USER_BLACK_ENUM.BLACKING ||
										userEntity.black == YSUserEntity.USER_BLACK_ENUM.BLACK_BOTH) {
									unBlackUser();
								} else {
									blackUser();
								}
								break;
							default:
								break;
						}
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Reports TAG as this fragment's tag.
	 */
	@Override
	public String getFragmentTag() {
		return TAG;
	}

}
