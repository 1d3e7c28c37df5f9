/*
 * Lets the user pick a local photo as a chat background, blur it with a seek bar, and save the
 * result for one user or group conversation. A chosen image loads into mChoseImage; when loading
 * completes, the same bitmap goes into mBlurImage and blurBitmap. Releasing the seek bar re-blurs
 * a snapshot of mChoseImage. Saving runs through mHandler: SAVE_CHAT_BG_PHOTO writes a PNG on a
 * worker thread, which then sends SAVE_CHAT_BG_SUCCESS to store the path on the entity, post a
 * refresh event and close the screen. Picked photos come back as a PhotoLocalSingleMessage event,
 * matched on fragmentPosition.
 */
package zone.yes.view.fragment.yschat.chat.set;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIMContext;
import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;
import zone.yes.view.widget.blur.tools.Blur;
import zone.yes.view.widget.blur.tools.Util;

public class YSChatDetailSetBgFragment extends YSAbstractMainFragment implements Handler.Callback {
	public static final String
			TAG = YSChatDetailSetBgFragment.class.getName();
	/**
	 * Message codes read by handleMessage. The first starts the file write, and the second stores
	 * whatever path is in blurPath.
	 */
	private static final int SAVE_CHAT_BG_PHOTO = 1;
	private static final int SAVE_CHAT_BG_SUCCESS = 2;
	//UI
	private LinearLayout mNav;
	private ImageView mBlurImage;
	private ImageView mChoseImage;
	private SeekBar mBlurSeek;

	//data
	private int fragmentPosition = 0;
	/**
	 * Created in initViewData on the thread that builds the view. Its callback is this fragment,
	 * so both message codes and postSaveFailed run on that thread.
	 */
	private Handler mHandler;
	private String id;
	/**
	 * The bitmap that gets saved. It holds the unblurred image after a load and the blurred copy
	 * after each seek-bar release.
	 */
	private Bitmap blurBitmap;
	/**
	 * Path of the written PNG, or null when saving with no image shown, which stores a null
	 * background.
	 */
	private String blurPath;
	private UserEntity userEntity;
	private GroupEntity groupEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is built once and then reused, so the setup chain and the event registration
		// run only once per fragment instance.
		if (null == contentView) {
			mInflater = inflater;
			this.contentView = inflater.inflate(R.layout.fragment_chat_detail_set_bg, container, false);
			initData();
			initView(contentView);
			initViewData();
			initListener();
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}

		return contentView;
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// initViewData calls id.contains right away, so this argument must be present.
			id = bundle.getString("_id");

		}
	}

	private void initView(View v) {
		mBlurImage = (ImageView) v.findViewById(R.id.iv_blur_bg);
		mChoseImage = (ImageView) v.findViewById(R.id.iv_chose_bg);
		mBlurSeek = (SeekBar) v.findViewById(R.id.seek_blur_bg);
		mNav = (LinearLayout) v.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		TextView content = (TextView) mNav.findViewById(R.id.nav_content_txt);
		content.setText(R.string.nav_bar_chat_set_bg);
		content.setVisibility(View.VISIBLE);
		TextView leftNav = (TextView) mNav.findViewById(R.id.nav_btn_left);
		leftNav.setText(R.string.nav_bar_chat_set);
		TextView rightNav = (TextView) mNav.findViewById(R.id.nav_btn_right);
		rightNav.setVisibility(View.GONE);
		// The left nav area and its button are both set to twice the navigation height in pixels.
		int left = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout leftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
		layoutParams.width = left;
		leftLayout.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) leftNav.getLayoutParams();
		para.width = left;
		leftNav.setLayoutParams(para);
	}

	private void initViewData() {
		// The id is tested for a lower-case prefix, and the entity is then looked up by the
		// upper-cased id, so "ysu12" is looked up as "YSU12". Any id without either prefix goes
		// through Integer.parseInt in the third branch.
		if (id.contains("YSU".toLowerCase())) {//用户
			userEntity = RongIMContext.getInstance().getUserEntity(id.toUpperCase());
			if (userEntity != null && !TextUtils.isEmpty(userEntity.getChatbackground()))
				setChatBackground(userEntity.getChatbackground());
		} else if (id.contains("YSG".toLowerCase())) {//群组
			groupEntity = RongIMContext.getInstance().getGroupEntity(id.toUpperCase());
			if (groupEntity != null && !TextUtils.isEmpty(groupEntity.getChatbackground()))
				setChatBackground(groupEntity.getChatbackground());
		} else if (id != null && Integer.parseInt(id) == Variable.ME_ID) {
			userEntity = RongIMContext.getInstance().getUserEntity(id.toUpperCase());
			// When no stored entity exists, a placeholder is built so a later save still has an
			// entity to persist.
			if (userEntity == null) {
				userEntity = new UserEntity();
				userEntity.setUserid(id.toUpperCase());
				userEntity.setUsername(id.toUpperCase());
				userEntity.setStatus("0");
			} else {
				setChatBackground(userEntity.getChatbackground());
			}
		}
		mHandler = new Handler(this);
		mBlurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The blur source is a snapshot of mChoseImage, which still holds the unblurred
				// photo, so repeated blurs do not stack. The progress value is passed as the blur
				// amount.
				if (mBlurImage.getDrawable() != null) {
					Bitmap b = Util.getViewBitmap(mChoseImage);
					blurBitmap = Blur.apply(getContext(), b, seekBar.getProgress());
					mBlurImage.setImageBitmap(blurBitmap);
				}
			}
		});
		// fragmentPosition is read 200 ms later instead of immediately. Until then it stays 0 for
		// the event match below.
		mChoseImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				fragmentPosition = getFragmentPosition();
			}
		}, 200);
		this.eventHandler = new EventHandler() {
			public void onEvent(PhotoLocalSingleMessage message) {
				// This only reacts to picks addressed to this fragment's position that carry a
				// non-empty path. It then closes the picker that was pushed on top.
				if (message.fragmentPosition == fragmentPosition && !TextUtils.isEmpty(message.path)) {
					setChatBackground(message.path);
					onBack(R.anim.next_bottom_out);
				}
			}
		};

		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
	}

	private void initListener() {
		mChoseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YSPhotoLocalSingleFragment photoFragment = new YSPhotoLocalSingleFragment();
				// The picker is pushed above this screen, and its result returns through the
				// PhotoLocalSingleMessage handler.
				mCallback.addContent(photoFragment, R.anim.next_bottom_in);
			}
		});
	}

	private void setChatBackground(String filePath) {
		ImageLoader.getInstance().displayImage("file://" + filePath, new ImageLoaderViewAware(mChoseImage), new YSImageLoadingListener(0) {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				mBlurSeek.setProgress(0);
				blurBitmap = loadedImage;
				mBlurImage.setImageBitmap(loadedImage);
			}
		});
	}

	/**
	 * Runs on the worker thread started by handleMessage. The timestamp in the file name makes
	 * each save a new file. Success sets blurPath before sending SAVE_CHAT_BG_SUCCESS, and either
	 * exception ends in postSaveFailed.
	 */
	private void saveChatBgPhoto() {
		FileOutputStream out = null;
		try {
			File f = FileUtil.getAppFile("chat", id + "_" + System.currentTimeMillis() + "_chat_bg.png", mContext);
			out = new FileOutputStream(f);

			blurBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			blurPath = f.getPath();
			Message message = new Message();
			message.what = SAVE_CHAT_BG_SUCCESS;
			mHandler.sendMessage(message);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			postSaveFailed();
		} catch (IOException e) {
			e.printStackTrace();
			postSaveFailed();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void postSaveFailed() {
		// The failure path runs on a worker thread, so the dialog calls are posted to mHandler's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LoadDialog.getInstance(null).dismiss();
				ToastDialog.getInstance(null).setToastText("保存失败").show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.nav_layout_left:
				onBack(R.anim.next_right_out);
				break;
			case R.id.tv_reset_bg:
				// Clearing both views makes the next save take the no-image branch and store a
				// null path.
				mChoseImage.setImageBitmap(null);
				mChoseImage.setImageDrawable(null);
				mBlurImage.setImageBitmap(null);
				mBlurImage.setImageDrawable(null);
				break;
			case R.id.tv_save_bg:
				// With an image, the file is written first. Otherwise the handler skips straight
				// to the success step, where blurPath is null.
				if (mBlurImage.getDrawable() != null && blurBitmap != null) {
					Message message = new Message();
					message.what = SAVE_CHAT_BG_PHOTO;
					mHandler.sendMessage(message);
				} else {
					blurPath = null;
					Message message = new Message();
					message.what = SAVE_CHAT_BG_SUCCESS;
					mHandler.sendMessage(message);
				}
				break;
			default:
				break;
		}

	}


	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case SAVE_CHAT_BG_PHOTO:
				// The wait dialog is shown before the worker starts, and both the success and
				// failure paths dismiss it.
				LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_save).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveChatBgPhoto();
					}
				}).start();
				break;
			case SAVE_CHAT_BG_SUCCESS:
				// Uses the same prefix test as initViewData. In the final branch, userEntity is
				// set only when the id matched Variable.ME_ID.
				if (id.contains("YSU".toLowerCase())) {//用户
					if (userEntity != null) {
						userEntity.setChatbackground(blurPath);
						RongIMContext.getInstance().insertOrReplaceUserInfos(userEntity);
					}
				} else if (id.contains("YSG".toLowerCase())) {//群组
					if (groupEntity != null) {
						groupEntity.setChatbackground(blurPath);
						RongIMContext.getInstance().insertOrReplaceGroupInfos(groupEntity);
					}
				} else {
					if (userEntity != null) {
						userEntity.setChatbackground(blurPath);
						RongIMContext.getInstance().insertOrReplaceUserInfos(userEntity);
					}
				}
				// The event carries the new path, the position one below this fragment's, and the
				// upper-cased id.
				ChatEventMessage.ChatBackGroundRefreshMessage backGroundRefreshMessage = new ChatEventMessage.ChatBackGroundRefreshMessage(blurPath, mCallback.getFragmentPosition() - 1, id.toUpperCase());
				EventCenter.getInstance().post(backGroundRefreshMessage);
				onBack(R.anim.next_right_out);
				LoadDialog.getInstance(null).dismiss();
				ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText("保存成功").show();
				break;
			default:
				break;
		}
		// Returning false lets the Handler's own handleMessage run afterwards. A Handler built
		// only from a callback has nothing to do there.
		return false;
	}


}
