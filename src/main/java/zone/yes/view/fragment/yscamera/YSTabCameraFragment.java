/*
 * Runs the camera tab: it shows a daily card image behind a blur overlay and starts photo capture,
 * album picking and a photo editor. onCreateView builds the view once, then initData loads a
 * locally stored card and, if that card is missing or stale, fetches one over the network. The
 * result goes through loadCardImage into the zoomable image. A tap toggles the blur hover, and
 * each show or hide also triggers a network refresh check. Captured photos, and paths posted as
 * PhotoLocalSingleMessage events, both end in openPhotoEdit. onResume deletes a capture file that
 * was left empty.
 */
package zone.yes.view.fragment.yscamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler;
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.TouchImageView;
import zone.yes.mclibs.widget.imageview.TouchImageView.TouchListener;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysphoto.PhotoLocalSingleMessage;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yscamera.cards.YSItemCardFragment;
import zone.yes.view.fragment.yscamera.notes.YSAddNoteFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.widget.blur.BlurLayout;
import zone.yes.view.widget.blur.BlurLayout.AppearListener;
import zone.yes.view.widget.blur.BlurLayout.DisappearListener;

/**
 * Fields used here but not declared, such as contentView, mContext, mCallback, mInflater and
 * eventHandler, come from YSAbstractMainFragment.
 */
public class YSTabCameraFragment extends YSAbstractMainFragment {
	public static final String TAG = YSTabCameraFragment.class.getName();
	private BlurLayout blurLayout;
	private TouchImageView showImg;
	private LinearLayout mNav;
	private RadioGroup mTabRadio;
	private TextView txtTitle;
	/**
	 * The active icon is shown while the hover is hidden, and titleDraw replaces it once the hover
	 * has appeared, as set in the blur listeners.
	 */
	private Drawable titleDrawActive;// 文字的左边的图标
	private Drawable titleDraw;
	
	/**
	 * Set before the camera starts, then read by onActivityResult to open the editor and by
	 * onResume to remove an empty file.
	 */
	private String photoPath;
	
	/**
	 * Request code passed when the camera intent is started and matched again in onActivityResult.
	 */
	private static final int RESULT_CAMERA = 2;
	
	/**
	 * Starts as an empty instance so loadLocalImageCard has an object to call getLocalItemCard on.
	 * It is then replaced by that result, which may be null, so every reader checks for null.
	 */
	private YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();
	/**
	 * Read once when the view is created and compared with the position carried by incoming photo
	 * events.
	 */
	private int fragmentPosition = 0;

	
	/**************************** createView start ****************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The view and every init step, including event registration and the blur listeners, run
		// only the first time. Later calls return the cached view. initView must run first because
		// the later steps use blurLayout, showImg and txtTitle.
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_camera, container,false);
			fragmentPosition = getFragmentPosition();
			initView(contentView);
			initData();
			initViewData();
			initListener();
			
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
			
		}

		return contentView;
	}

	private void initView(View convertView) {
		//初始化图片
		blurLayout = (BlurLayout) convertView.findViewById(R.id.camera_show_blur);
		showImg = (TouchImageView) convertView.findViewById(R.id.camera_show_img);
		   
		//初始化nav
		mNav = (LinearLayout) convertView.findViewById(R.id.nav_layout);
		txtTitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
		txtTitle.setVisibility(View.VISIBLE);
		
		// setCompoundDrawables draws with the drawable's bounds, so each icon gets explicit bounds
		// before it is attached.
		titleDrawActive = mContext.getResources().getDrawable(R.drawable.yes_show_active);
		titleDrawActive.setBounds(0, 0, titleDrawActive.getIntrinsicWidth(), titleDrawActive.getIntrinsicHeight());
		titleDraw = mContext.getResources().getDrawable(R.drawable.yes_show);
		titleDraw.setBounds(0, 0, titleDraw.getIntrinsicWidth(), titleDraw.getIntrinsicHeight());
		txtTitle.setCompoundDrawables(titleDrawActive, null, null, null);
		
		TextView rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);	
		Drawable drawableRight = mContext.getResources().getDrawable( R.drawable.img_list);
		// Scales the icon to 90% of its minimum size; for example, a 40 by 40 icon is drawn at 36
		// by 36.
		drawableRight.setBounds(0, 0, (int)(1 * drawableRight.getMinimumWidth()*0.9f),
				(int)(1 * drawableRight.getMinimumHeight()*0.9f));
		rightBtn.setCompoundDrawables(null, null, drawableRight, null);
		
		TextView leftBtn = (TextView) mNav.findViewById(R.id.nav_btn_left);
		leftBtn.setBackgroundResource(0);
		Drawable drawableLeft = mContext.getResources().getDrawable( R.drawable.img_info);
		drawableLeft.setBounds(0, 0, (int)(1 * drawableLeft.getMinimumWidth()*0.9f),
				(int)(1 * drawableLeft.getMinimumHeight()*0.9f));
		leftBtn.setCompoundDrawables(drawableLeft, null, null, null);
		
		mTabRadio = (RadioGroup) convertView.findViewById(R.id.main_radio);
		RadioButton mTabCamera = (RadioButton) mTabRadio.findViewById(R.id.radio_camera);
		// This tab's own radio button always shows the selected camera icon.
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.tab_camera_selected);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTabCamera.setCompoundDrawables(null, drawable, null, null);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	/******************************* createView end **********************************************/
	

	private void initData() {
		// Local data loads first because the network check uses the local card's tcdate to decide
		// whether to fetch.
		loadLocalImageCard();
		loadNetImageCard();
	}
	
	
	/******************************* initViewData start **********************************************/
	private void initViewData() {
		
		eventHandler = new EventHandler() {
			public void onEvent(PhotoLocalSingleMessage event) {
				// An empty path is ignored. A negative fragmentPosition targets any instance;
				// otherwise it must equal this fragment's position.
				if (!TextUtils.isEmpty(event.path) && (event.fragmentPosition < 0 || event.fragmentPosition == fragmentPosition)) {
					openPhotoEdit(event.path);
				}
			}
		};
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
		
		// An empty LinearLayout serves as the hover content, so showing the hover only blurs the
		// background.
		View hover = new LinearLayout(mContext);
		blurLayout.setHoverView(hover);
		blurLayout.setBlurZoomRatio(1.00f); 
		blurLayout.enableZoomBackground(true);
		blurLayout.setBlurDuration(150);
		
		// Both the appear and disappear transitions start a network freshness check and end by
		// swapping the title icon.
		blurLayout.addAppearListener(new AppearListener() {
			
			@Override
			public void onStart() {
				loadNetImageCard();	
			}
			
			@Override
			public void onEnd() {
				txtTitle.setCompoundDrawables(titleDraw, null, null, null);
			}
		});
		
		blurLayout.addDisappearListener(new DisappearListener() {
			
			@Override
			public void onStart() {
				loadNetImageCard();	
			}
			
			@Override
			public void onEnd() {
				txtTitle.setCompoundDrawables(titleDrawActive, null, null, null);
			}
		});
		
		// Displays the locally loaded card straight away; a later network result replaces it
		// through loadCardImage.
		loadCardImage();
	}
	/******************************* initViewData end **********************************************/
	
    /******************************* initListener start **************************************/
	private void initListener() {
		showImg.setTouchListener(new TouchListener()
		{
			@Override
			public void onScrollTouchUp() {
				// Swipe gestures only act when the host reports position 0.
				if(mCallback.getFragmentPosition() == 0 ) {
					YSAddNoteFragment fragment = new YSAddNoteFragment();
					mCallback.addContent(fragment, R.anim.next_bottom_in);
				}
			}
			@Override
			public void onScrollTouchLeft() {
				if (mCallback.getFragmentPosition() == 0 && contentView != null) {
					// Reuses the detail button's click handling, so a left swipe passes through
					// the same null and thumb checks as a tap on that button.
					contentView.findViewById(R.id.camera_detail_img).performClick();
				}
			}
			@Override
			public void onSingleTapUp() {
				blurLayout.toggleHover();
			}
		});
		
    }
	
	/******************************* initListener end *****************************************/
	
	/******************************* load Data start ********************************/
	//加载本地的图片
	private void loadLocalImageCard() {
		itemLiteEntity = itemLiteEntity.getLocalItemCard(null);
	}

	//加载网络的图片
	private void loadNetImageCard() {
		// Fetches when there is no card, when tcdate is not today, or when tcdate is at least 12 *
		// 1000 * 3600 = 43,200,000 ms old. The values are therefore treated as milliseconds. For
		// example, a card dated 08:00 checked at 21:00 is 13 hours old and is refetched. tcdate
		// must parse as a long.
		if (itemLiteEntity == null || !DateUtil.isDateToday(Long.parseLong(itemLiteEntity.tcdate)) || 
				(Long.parseLong(DateUtil.getDateTime()) - Long.parseLong(itemLiteEntity.tcdate)) >= 12 * 1000 * 3600) {
			new YSItemLiteEntity().loadItemCard(new YSItemLiteHttpResponseHandler(ITEM_LITE_RESPONSE_TYPE.ITEM_LITE_CARD) {
				@Override
				public void onSuccessItemCard(int statusCode, YSItemLiteEntity entity) {
					// A response without tcdate is discarded, so the held card and the image stay
					// unchanged.
					if (entity != null && !TextUtils.isEmpty(entity.tcdate)) {
						itemLiteEntity = entity;
						loadCardImage();
					}
				}
			});
		}
	}
	
	@SuppressWarnings("deprecation")
	private void loadCardImage() {
		if (itemLiteEntity != null && !TextUtils.isEmpty(itemLiteEntity.thumb)) {
			ImageLoader.getInstance().displayImage(itemLiteEntity.thumb, new ImageLoaderViewAware(showImg), new YSImageLoadingListener(250) {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The mask drawable is shown while loading and again on failure or
					// cancellation, so a stale image never stays visible.
					showImg.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.show_mask));
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					showImg.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.show_mask));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					showImg.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.show_mask));
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// The blur layer is rebuilt after each new image so the blurred background
					// matches it.
					blurLayout.resetBlurImageView();
				}
			});
		}
	}
	
	
	/******************************* load Data end **********************************************/
	
	/**************************** Listener start ******************************************/
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void openPhotoEdit(String path) {
		Uri imageUri = Uri.parse(path);
		File cacheFile = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(), FileUtil.IMAGE_ADOBE_PATH); 
		// The editor intent uses LoadDialog's context rather than mContext.
		Intent newIntent = new Intent(LoadDialog.getInstance(null).getOwnContext(), FeatureActivity.class);
		newIntent.setData(imageUri);
		// The output Uri joins the cache directory path with the first entry of
		// IMAGE_ADOBE_PICTURE. Uri.normalizeScheme needs API 16, which explains the JELLY_BEAN
		// target on this method.
		newIntent.putExtra("output", Uri.parse(cacheFile + FileUtil.IMAGE_ADOBE_PICTURE[0]).normalizeScheme());
		// The editor receives the tool names as strings in the order listed, through the
		// "tools-list" extra.
		Tools[] toolList = new Tools[] { Tools.EFFECTS, Tools.CROP, Tools.ORIENTATION, Tools.ENHANCE, Tools.SHARPNESS,
				Tools.LIGHTING, Tools.COLOR, Tools.SPLASH };
		String[] toolsArray = new String[toolList.length];
		for (int i = 0; i < toolList.length; i++) {
			toolsArray[i] = toolList[i].name();
		}
		newIntent.putExtra("tools-list", toolsArray);
		mContext.startActivity(newIntent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The target file is created and its path recorded before the camera starts. If creating
		// the file throws IOException, the error is logged and no camera is launched.
		case R.id.camera_photo_camera:
			try {
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				File photoSaveTargetPathName = FileUtil.createCameraImgFile(mContext);
				photoPath = photoSaveTargetPathName.getAbsolutePath();
				Uri mImageCaptureUri = Uri.fromFile(photoSaveTargetPathName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
				// The request is started through the parent fragment, so the result first reaches
				// the parent's onActivityResult.
				getParentFragment().startActivityForResult(intent,RESULT_CAMERA);
			} catch (IOException e) {
				YSLog.i(TAG, e.toString());
			} 
			break;
			
		case R.id.camera_photo_album:
			Intent intent = new Intent(mContext, AlbumActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_null);
			break;
			
		case R.id.camera_download_img:
			// Copies the disk-cached file for the card's thumb URL into the download folder as
			// .png and shows a success or failure toast based on the copy result.
			if (itemLiteEntity != null && !TextUtils.isEmpty(itemLiteEntity.thumb)) {
				File file = ImageLoader.getInstance().getDiskCache().get(itemLiteEntity.thumb);
				boolean result = FileUtil.copyFile(file,FileUtil.DOWNLOAD_IMG, ".png", mContext);
				if (result) {
					ToastDialog.getInstance(null).setToastText(R.string.dialog_save_success).show();
				} else {
					ToastDialog.getInstance(null).setToastText(R.string.dialog_save_failed).show();
				}
			}
			break;
		case R.id.camera_detail_img:
			if (itemLiteEntity != null && !TextUtils.isEmpty(itemLiteEntity.thumb)) {
				// The detail screen gets a one-item list holding the current card, position 0, and
				// that card's id. Variable.measure_flag is cleared after the fragment is added.
				showHintPrompt(false);
				YSItemDetailWrapFragment detailFragment = new YSItemDetailWrapFragment();
				@SuppressWarnings("rawtypes")
				ArrayList<YSObjectEntity> args = new ArrayList<>();
				args.add(itemLiteEntity);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("itemLites", args);
				bundle.putInt("cellPosition", 0);
				bundle.putInt("entity_id", args.get(0).id);
				detailFragment.setArguments(bundle);
				mCallback.addContent(detailFragment, R.anim.next_right_in);
				Variable.measure_flag = false;
			}
			break;
		case R.id.nav_layout_left:
			// Opens the about page without a back icon; it uses a slide-down exit animation and
			// the close label as its back text.
			YSAboutFragment aboutFragment = new YSAboutFragment();
			Bundle aboutBundle = new Bundle();
			aboutBundle.putBoolean("showBackIcon", false);
			aboutBundle.putInt("backAnim", R.anim.next_bottom_out);
			aboutBundle.putInt("backRes", R.string.nav_bar_set_close);
			aboutBundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
			aboutBundle.putString("urlStr", "http://static.example/community/item-intro-card.html");
			aboutFragment.setArguments(aboutBundle);
			mCallback.addContent(aboutFragment, R.anim.next_bottom_in);
			break;	
		case R.id.nav_layout_right:
			YSItemCardFragment cardFragment = new YSItemCardFragment();
			mCallback.addContent(cardFragment, R.anim.next_right_in);
			break;
		// The title text and the camera tab both toggle the blur hover, the same as a single tap
		// on the image.
		case R.id.nav_content_txt:
		case R.id.radio_camera:
			blurLayout.toggleHover();
			break;
		case R.id.radio_heart:
		case R.id.radio_explore:
		case R.id.radio_chat:
		case R.id.radio_me:
			// The other tabs are handed to the base class's switchContent with the clicked view's
			// id.
			switchContent(v.getId());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// A cancelled capture skips the editor, leaving the empty file for onResume to
				// clear.
				openPhotoEdit(photoPath);
			} 
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The capture file is created before the camera runs, so a capture that produced no image
		// leaves a zero-length file. That file is deleted here, while a non-empty file is kept.
		if(!TextUtils.isEmpty(photoPath)) {
			File file = new File(photoPath);
			if (file.exists() && file.length() == 0) {
				file.delete();
			}
		}
	}
}
