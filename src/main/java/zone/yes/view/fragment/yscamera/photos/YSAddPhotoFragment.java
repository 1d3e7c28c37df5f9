/*
 * Backs the publish screen for one or more chosen photos: it gathers a caption, album, visibility
 * scope, location, recommend and original flags and share choices into a single YSItemEntity, then
 * hands that entity to UploadManager as a new upload task. onCreateView inflates once and runs
 * initData, initView, initViewData and initListener in that order, because each later step reads
 * the arguments and views that an earlier one set up. Pictures and album choices arrive as
 * PhotoMultipleMessage events. The draggable grid reports clicks and removals back through the
 * OnItemFocusListener methods, and each switch listener writes straight into itemEntity. The
 * shared Variable.album_item array can preselect an album and is cleared when the view or the
 * fragment is destroyed.
 */
package zone.yes.view.fragment.yscamera.photos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.yscamera.YSAddPhotoDragGridAdapter;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.manager.upload.UploadManager;
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.button.SwitchButton;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.listview.drag.OnItemFocusListener;
import zone.yes.mclibs.widget.listview.drag.SimpleItemTouchHelperCallback;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yscamera.PhotoMultipleMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewFragment;
import zone.yes.view.fragment.ysuser.me.set.YSMeSetGuideFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * YSAddPhotoFragment 上传图片界面
 */
public class YSAddPhotoFragment extends YSAbstractMainFragment implements OnItemFocusListener  {
	public static final String TAG = YSAddPhotoFragment.class.getName();
	
	/**
	 * Size of the adapter's list when exactly one picture is chosen. publishItem compares against
	 * it because the list carries one trailing entry beyond the pictures, and the multiple branch
	 * drops that entry from local_pics.
	 */
	private final int PICTURE_TYPE_SIZE = 2;
	
	private RecyclerView mPhoto;
	
	private TextView niceTxt;
	private TextView locationTxt;
	private TextView originalTxt;
	private TextView albumNameTxt;
	
	private YSAddPhotoDragGridAdapter adapter;
	private ItemTouchHelper mItemTouchHelper;
	
	private EditText mEditContent;
	private EditText mEditMulitiple;
	private CheckBox shareWeibo,shareWechatMoments,shareQzone;
	private SwitchButton niceBtn;
	private SwitchButton locationBtn;
	private SwitchButton originalBtn;

	private LinearLayout mNav;

	/**
	 * Tag data from the arguments, copied unchanged into itemEntity.tagJson at publish time.
	 */
	private String tagJson;
	/**
	 * 是否受圈内发布权限限制：
	 * 为true时前端显示私享，并改变scope的图片；
	 * 点击scope只提示限制信息，不能切换到其它权限scope
	 */
	private boolean groupLimit;
	/**
	 * Text formatted into the toast that setUserScope shows instead of the scope menu when
	 * groupLimit is set.
	 */
	private String groupLimitStr;
	/**
	 * Fetched lazily on the first getCurrentLocation call and reused by getFromGps, which assumes
	 * it is already set.
	 */
	private LocationManager manager;
	/**
	 * Grid column count computed in initViewData; onItemRemove divides by it to size the grid.
	 */
	private int spanCount;
	
	private ImageView albumImg;
	private LinearLayout albumLayout;
	private ImageView scopeImg;
	private TextView scopeTxt;

	/**
	 * The item being built. The listeners, the event handler and publishItem all write into this
	 * one instance, and this is the object handed to UploadManager.
	 */
	private YSItemEntity itemEntity = new YSItemEntity();

	public YSAddPhotoFragment() {
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView lives as long as the fragment instance, so coming back to this screen reuses
		// the inflated view and keeps what the user entered instead of running the init steps
		// again.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_camera_add_photo, container, false);
			initData();
	        initView(contentView);
	        initViewData();
	        initListener();
	        resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	/**
	 * Missing arguments leave tagJson and groupLimitStr null and groupLimit false, and
	 * initViewData then treats the item as public scope.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			tagJson = bundle.getString("tag_json");
			groupLimit = bundle.getBoolean("groupLimit");
			groupLimitStr = bundle.getString("groupLimitStr");
		}
	}

	private void initView(View inflatedView) {
		mEditContent = (EditText) inflatedView.findViewById(R.id.add_photo_content_edit);
		mEditMulitiple = (EditText) inflatedView.findViewById(R.id.add_photo_multiple_title);
		mPhoto = (RecyclerView) inflatedView.findViewById(R.id.add_photo_recyclerview);
		scopeImg = (ImageView) inflatedView.findViewById(R.id.add_photo_scope_icon);
		scopeTxt = (TextView) inflatedView.findViewById(R.id.add_photo_scope_txt);
		niceBtn = (SwitchButton) inflatedView.findViewById(R.id.add_photo_nice_btn);
		niceTxt = (TextView) inflatedView.findViewById(R.id.add_photo_nice_txt);
		locationBtn = (SwitchButton) inflatedView.findViewById(R.id.add_photo_location_btn);
		locationTxt = (TextView) inflatedView.findViewById(R.id.add_photo_location_txt);
		originalBtn = (SwitchButton) inflatedView.findViewById(R.id.add_photo_original_btn);
		originalTxt = (TextView) inflatedView.findViewById(R.id.add_photo_original_txt);
		albumNameTxt = (TextView) inflatedView.findViewById(R.id.add_photo_album_txt);
		albumImg = (ImageView) inflatedView.findViewById(R.id.add_photo_album_img);
		albumLayout = (LinearLayout) inflatedView.findViewById(R.id.add_photo_album);
		
		shareWeibo = (CheckBox) inflatedView.findViewById(R.id.cb_share_weibo);
		shareWechatMoments = (CheckBox) inflatedView.findViewById(R.id.cb_share_wechatmoments);
		shareQzone = (CheckBox) inflatedView.findViewById(R.id.cb_share_qzone);
		
		mEditContent.setMovementMethod(new ScrollingMovementMethod());
		// Stops the enclosing scroll container from intercepting the gesture, so a drag inside the
		// caption scrolls its own text; returning false lets the EditText still handle the touch.
		mEditContent.setOnTouchListener(new View.OnTouchListener() {
			@Override  
			public boolean onTouch(View v, MotionEvent event) {   
				v.getParent().requestDisallowInterceptTouchEvent(true);   
				return false;   
			}
		});
		
		// onCreateView has already assigned contentView before this call, so the nav bar can be
		// looked up from it here.
		mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.nav_bar_camera_add_tag_title);
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_camera_add_photo_title);
		TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_green_sea));
		nextBtn.setText(R.string.nav_bar_camera_add_photo_publish);
		nextBtn.setCompoundDrawables(null, null, null, null);
		nextBtn.setVisibility(View.VISIBLE);
		
		// Twice the nav bar height, given alike to the left and right containers and their buttons
		// so both sides have the same width.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);
		
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);

		RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
		RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
		navRightParams.width = backWidth;
		navRightLayout.setLayoutParams(navRightParams);
		
		RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
		nextParams.width = backWidth;
		nextBtn.setLayoutParams(nextParams);
		
		// A non-empty album name in the shared album_item slots preselects that album. Slot 0 is
		// parsed as the album id, slot 1 is the name and slot 2 is the cover URL, and parseInt
		// throws if slot 0 is not numeric.
		if (!TextUtils.isEmpty(Variable.album_item[1])) {
			itemEntity.aid = Integer.parseInt(Variable.album_item[0]);
			albumNameTxt.setText("  " + Variable.album_item[1]);
			ImageLoader.getInstance().displayImage(Variable.album_item[2] + "!240",
					new ImageLoaderViewAware(albumImg), new YSImageLoadingListener(200));
			setAlbumItemHeight(R.dimen.camera_album_layout_high_height, R.dimen.camera_album_img_high_height);
		}
	}
	
	private void initViewData() {
		adapter = new YSAddPhotoDragGridAdapter(mContext,this);
		mPhoto.setHasFixedSize(true);
        mPhoto.setAdapter(adapter);
        // Columns that fit the screen at 120dp each, rounded down: with 1080 px of width and
        // dp2px(120) returning 360, spanCount is 3.
        spanCount = CommonConstant.MOBSCREENWIDTH / DisplayUtil.dp2px(120);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mPhoto.setLayoutManager(layoutManager);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter,true);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mPhoto);

		// Handles two kinds of PhotoMultipleMessage. A picture list takes priority, and the album
		// entity is only looked at when pics is null.
		eventHandler = new EventHandler(){
			public void onEvent(PhotoMultipleMessage message){
				if (message.pics != null) {
					// The grid is replaced as a whole, not appended to. The extra title field is
					// shown only for more than one picture, and onItemRemove(0) is called just to
					// recompute the grid height for the new count.
					adapter.removeAllItem();
					mEditMulitiple.setVisibility(message.pics.size() > 1 ? View.VISIBLE : View.GONE);
					adapter.addItems(message.pics);
					onItemRemove(0);
					// The wait dialog appears after 200 ms, and onBack runs 300 ms later on the
					// grid's message queue with the bottom-out animation.
					LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_load).show(200);
					mPhoto.postDelayed(new Runnable() {
						@Override
						public void run() {
							onBack(R.anim.next_bottom_out);
						}
					}, 300);
				} else if (message.albumEntity != null) {
					// An empty title clears the choice: aid goes back to 0, the default label and
					// icon return, and the row shrinks to its short height.
					if (!TextUtils.isEmpty(message.albumEntity.title)) {
						itemEntity.aid = message.albumEntity.id;
						albumNameTxt.setText("  " + message.albumEntity.title);
						ImageLoader.getInstance().displayImage(message.albumEntity.cover + "!240",
								new ImageLoaderViewAware(albumImg), new YSImageLoadingListener(200));
						setAlbumItemHeight(R.dimen.camera_album_layout_high_height, R.dimen.camera_album_img_high_height);
					} else {
						itemEntity.aid = 0;
						albumNameTxt.setText(R.string.camera_photo_add_chose_album);
						albumImg.setBackgroundResource(R.drawable.ed_album);
						albumImg.setImageBitmap(null);
						setAlbumItemHeight(R.dimen.camera_album_layout_low_height, R.dimen.camera_album_img_low_height);
					}
					onBack(R.anim.next_bottom_out);
				}
			}
		};
		// Without this registration neither message branch above would run.
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();

		
		// With groupLimit the scope is fixed to SCOPE_GROUPLIMIT and shown with the limited
		// private icon and label, and setUserScope then refuses to change it. Otherwise the item
		// starts public.
		if (groupLimit) {
			itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_GROUPLIMIT;
			scopeImg.setBackgroundResource(R.drawable.item_scope_private_gray);
			scopeTxt.setText(R.string.camera_photo_add_chose_scope_private_limit);
		} else {
			itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC;
		}
	}

	private void initListener() {
		// Unchecking stores NO_SHARE_RECOMMEND in itemEntity.flag; checking clears the flag to
		// null.
		niceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					niceTxt.setTextColor(mContext.getResources().getColor(R.color.ys_black));
					niceTxt.setText(R.string.camera_photo_add_chose_permission_yes);
					itemEntity.flag = null;
				} else {
					niceTxt.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
					niceTxt.setText(R.string.camera_photo_add_chose_permission_no);
					itemEntity.flag = YSItemLiteEntity.ITEM_FLAG_ENUM.NO_SHARE_RECOMMEND;
				}
			}
		});
		locationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning location on first checks that GPS is enabled. getCurrentLocation either
				// fills itemEntity.loc or leaves both coordinates at -1.0, the value used here to
				// mean no fix, and in that case no place lookup is made.
				if (isChecked) {
					if (getCurrentLocation()) {
						if (itemEntity.loc[0] == -1.0 && itemEntity.loc[1] == -1.0) {
							return;
						}
						// Asks for a place name for the stored coordinates. Both callbacks recheck
						// the switch, because it may have been turned off while the request was in
						// flight.
						itemEntity.loadItemLocation(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_DETAIL_LOC) {
							@Override
							public void onSuccessItemDetailLoc(int statusCode, String strLoc) {
								if (locationBtn.isChecked() && !TextUtils.isEmpty(strLoc)) {
									locationTxt.setTextColor(mContext.getResources().getColor(R.color.ys_black));
									locationTxt.setText("  " + strLoc);
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								if (!locationBtn.isChecked()) {
									return;
								}
								// On failure a generic location label is shown instead of a place
								// name, but the coordinates stay in itemEntity.
								locationTxt.setTextColor(mContext.getResources().getColor(R.color.ys_black));
								locationTxt.setText(R.string.camera_photo_add_chose_location_yes);
							}
						});
					} else {
						// GPS is off, so the switch is flipped back after 200 ms. That reenters
						// this listener with isChecked false, which resets the label and the
						// coordinates.
						locationBtn.postDelayed(new Runnable() {
							@Override
							public void run() {
								locationBtn.toggle();
							}
						}, 200);
					}
				} else {
					locationTxt.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
					locationTxt.setText(R.string.camera_photo_add_chose_location_no);
					// -1.0 in both slots marks the item as having no location.
					itemEntity.loc[0] = -1.0;
					itemEntity.loc[1] = -1.0;
				}
			}
		});
		originalBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// origin is stored as 1 when checked and 0 otherwise.
				if (isChecked) {
					originalTxt.setTextColor(mContext.getResources().getColor(R.color.ys_black));
					itemEntity.origin = 1;
				} else {
					originalTxt.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
					itemEntity.origin = 0;
				}
			}
		});
		
	}
	
	/**
	 * Applies two dimension resources, one to the album row height and one to the cover image,
	 * which stays square because its height is copied into its width.
	 */
	private void setAlbumItemHeight(int res_layout_height, int res_img_height) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) albumLayout.getLayoutParams();
		layoutParams.height = (int) mContext.getResources().getDimension(res_layout_height);
		albumLayout.setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) albumImg.getLayoutParams();
		imgParams.height = (int) mContext.getResources().getDimension(res_img_height);
		imgParams.width = imgParams.height;
		albumImg.setLayoutParams(imgParams);
	}

	private String getRandomContent(int type) {
		return CommonConstant.RANDOM_CONTENTS[type];
	}
	
	/**
	 * 
	 * @return : GPS位置服务是否打开，未打开时提示去设置中开启
	 */
	private boolean getCurrentLocation() {
		if (manager == null) {
			manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		}
		// Returns false only when the GPS provider is disabled, after showing a prompt whose right
		// button opens the system location settings. With GPS enabled the result is true even if
		// getFromGps finds no fix, so callers must also check itemEntity.loc.
		boolean result = true;
		boolean isGpsAvalible = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGpsAvalible) {
			// ButtonDialog is a shared instance, so the button texts, content, title and listener
			// are all set again on every prompt.
			ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel)
					.setRightBtnText(R.string.dialog_btn_sure);
			ButtonDialog.getInstance(null).setContentText(R.string.dialog_location)
					.setTitleText(R.string.dialog_title_prompt).show();
			ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
				@Override
				public void setLeftBtnClickListener() {
					ButtonDialog.getInstance(null).dismiss();
				}
				@Override
				public void setRightBtnClickListener() {
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
					ButtonDialog.getInstance(null).dismiss();
				}
			});
			result = false;
		} else {
			getFromGps();
		}
		return result;
	}
	
	/**
	 * 如果GPS可用，则取最近的GPS定位经纬度，没有时退而取网络定位
	 */
	private void getFromGps() {
		// Rechecks the GPS provider. If it has been disabled meanwhile, nothing changes and loc
		// keeps its previous value.
		boolean isGpsAvalible = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGpsAvalible) {
			// Only last known fixes are read and no new request is made: the GPS fix is used, else
			// the network fix. For example, a null GPS fix and a network fix at 31.2, 121.5 store
			// those two values as latitude and longitude.
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location == null){
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if(location != null){
				itemEntity.loc[0] = location.getLatitude();
				itemEntity.loc[1] = location.getLongitude();
			} else {
				// With no fix from either provider, both coordinates go to -1.0, a toast explains,
				// and the switch is flipped off after 200 ms, which runs the unchecked branch of
				// the location listener.
				itemEntity.loc[0] = -1.0;
				itemEntity.loc[1] = -1.0;
				ToastDialog.getInstance(null).setToastText(R.string.camera_photo_location_prompt).show();
				locationBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						locationBtn.toggle();
					}
				}, 200);
			}
		}
	}
	
	private void setUserScope() {
		// The menu is offered only without groupLimit. The checks array marks whichever of the
		// three scopes itemEntity holds at that moment.
		if (!groupLimit) {	    
		    String[] name = {"\u6240\u6709\u7528\u6237\u53ef\u89c1",  "\u4e2a\u4eba\u4e3b\u9875\u53ef\u89c1",  "\u53ea\u6709\u81ea\u5df1\u53ef\u89c1"};
		    int[] ress = {R.drawable.item_scope_public,  R.drawable.item_scope_homepage,  R.drawable.item_scope_private};
		    boolean[] bols = {true,  true,  true};
		    int[] colors = {Color.WHITE,  Color.WHITE,  Color.WHITE};
		    int[] ids = {R.id.id_morelayout_user_data_01,  R.id.id_morelayout_user_data_02,  R.id.id_morelayout_user_data_03};
		    boolean[] checks = {itemEntity.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC,
		                        itemEntity.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE,
		                        itemEntity.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE};
			MoreDialog.getInstance(null).setItemLeftMargin((float) 0.32);
		    MoreDialog.getInstance(null).resetMenuDialogButton(mContext.
		    		getResources().getString(R.string.camera_photo_add_scope_title),
					name, ress, colors, ids, bols, checks).show();
		    // Each of the three ids updates the scope icon, the label and itemEntity.scope
		    // together before closing the menu; any other id is ignored.
		    MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {				
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.id_morelayout_user_data_01:
						scopeImg.setBackgroundResource(R.drawable.item_scope_public_gray);
						scopeTxt.setText(R.string.camera_photo_add_chose_scope_public);
						itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC;
						MoreDialog.getInstance(null).dismiss();
						break;
					case R.id.id_morelayout_user_data_02:
						scopeImg.setBackgroundResource(R.drawable.item_scope_homepage_gray);
						scopeTxt.setText(R.string.camera_photo_add_chose_scope_homepage);
						itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE;
						MoreDialog.getInstance(null).dismiss();
						break;
					case R.id.id_morelayout_user_data_03:
						scopeImg.setBackgroundResource(R.drawable.item_scope_private_gray);
						scopeTxt.setText(R.string.camera_photo_add_chose_scope_private);
						itemEntity.scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE;
						MoreDialog.getInstance(null).dismiss();
						break;
					}
				}
			});
		} else {
			// Under groupLimit the scope cannot change, and the toast text is the resource pattern
			// formatted with groupLimitStr.
			String info = String.format(mContext.getResources().
					getString(R.string.camera_photo_add_chose_scope_private_limit_toast), groupLimitStr);
			ToastDialog.getInstance(null).setToastText(info).show();
		}
	}
	
	private void addAlbum() {
		YSAddPhotoToAlbumFragment fragment = new YSAddPhotoToAlbumFragment();
		Bundle bundle = new Bundle();
		// Passes the current album id to the album picker, 0 when none is chosen.
		bundle.putInt("album_id", itemEntity.aid);
		fragment.setArguments(bundle);
		mCallback.addContent(fragment, R.anim.next_bottom_in);
	}
	
	private void publishItem() {
		// For a single picture the caption is the title. For several pictures the separate title
		// field becomes the title and the caption moves to content.
		String title = mEditContent.getText().toString();
		itemEntity.title = title;
		// Because the last list entry is not a picture, one picture gives size 2 and cat
		// ITEM_DETAIL_PICTURE. Three pictures give size 4 and cat ITEM_DETAIL_MULTIPLE, and
		// local_pics keeps the first three entries once its last element is removed. The first
		// entry is the thumbnail in both cases.
		if (adapter.getItemData().size() == PICTURE_TYPE_SIZE) {
			itemEntity.cat = YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_PICTURE;
			itemEntity.thumb = adapter.getItemData().get(0).u;
			itemEntity.local_thumb = itemEntity.thumb;
		} else {
			itemEntity.cat = YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE;
			itemEntity.thumb = adapter.getItemData().get(0).u;
			itemEntity.local_thumb = itemEntity.thumb;
			itemEntity.pics = new ArrayList<>();
			itemEntity.local_pics = new ArrayList<>();
			itemEntity.local_pics.addAll(adapter.getItemData());
			itemEntity.local_pics.remove(itemEntity.local_pics.size() - 1);
		}
		// An empty multi-picture title stops here with a toast after the category and picture
		// fields were already set; a later tap sets them again.
		if (itemEntity.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE) {
			String multiple_title = mEditMulitiple.getText().toString();
			if (TextUtils.isEmpty(multiple_title)) {
				ToastDialog.getInstance(null).setToastText(R.string.dialog_photo_multiple_title_null).show();
				return;
			}
			itemEntity.title = multiple_title;
			itemEntity.content = mEditContent.getText().toString();
		}
		itemEntity.shareWeibo = shareWeibo.isChecked();
		itemEntity.shareWechatMoments = shareWechatMoments.isChecked();
		itemEntity.shareQzone = shareQzone.isChecked();
		itemEntity.tagJson = tagJson;
		// Each task starts as NOT_BEGIN, and the item goes to UploadManager without any change to
		// this screen.
		itemEntity.upload_status = YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.NOT_BEGIN;
		
		UploadManager.getInstance(mContext).addNewTask(itemEntity);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Back hides the keyboard before leaving with the right-out animation.
		case R.id.nav_layout_left:
			hideKeyInput();
			onBack(R.anim.next_right_out);
			break;
		case R.id.nav_layout_right:
			publishItem();
			break;
		case R.id.add_photo_scope:
			setUserScope();
			break;
			
		case R.id.ll_photo_add_guide:
			YSMeSetGuideFragment fragment = new YSMeSetGuideFragment();
			mCallback.addContent(fragment, R.anim.next_right_in);
			break;
		case R.id.add_photo_album:
			addAlbum();
			break;
		// The three info rows each open YSAboutFragment with the same back settings and differ
		// only in the page URL.
		case R.id.add_photo_location:
			YSAboutFragment fragment0 =  new YSAboutFragment();
			Bundle bundle0 = new Bundle();
			bundle0.putBoolean("showBackIcon", true);
			bundle0.putInt("backAnim", R.anim.next_right_out);
			bundle0.putInt("backRes", R.string.nav_bar_camera_add_photo_title);
			bundle0.putInt("titleRes", R.string.nav_bar_explore_about_title);
			bundle0.putString("urlStr", "http://static-assets.example/community/show-intro-location.html");
			fragment0.setArguments(bundle0);
			mCallback.addContent(fragment0, R.anim.next_right_in);
			break;
		case R.id.add_photo_show_nice:
			YSAboutFragment fragment1 =  new YSAboutFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("showBackIcon", true);
			bundle1.putInt("backAnim", R.anim.next_right_out);
			bundle1.putInt("backRes", R.string.nav_bar_camera_add_photo_title);
			bundle1.putInt("titleRes", R.string.nav_bar_explore_about_title);
			bundle1.putString("urlStr", "http://static-assets.example/community/show-intro-share.html");
			fragment1.setArguments(bundle1);
			mCallback.addContent(fragment1, R.anim.next_right_in);
			break;
		case R.id.add_photo_original:
			YSAboutFragment fragment2 =  new YSAboutFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putBoolean("showBackIcon", true);
			bundle2.putInt("backAnim", R.anim.next_right_out);
			bundle2.putInt("backRes", R.string.nav_bar_camera_add_photo_title);
			bundle2.putInt("titleRes", R.string.nav_bar_explore_about_title);
			bundle2.putString("urlStr", "http://static-assets.example/community/show-intro-original.html");
			fragment2.setArguments(bundle2);
			mCallback.addContent(fragment2, R.anim.next_right_in);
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
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
	}

	@Override
	public void onItemClick(View view, Object object, int position) {
		if (object == null) {
			YSAddPhotoMultipleFragment fragment = new YSAddPhotoMultipleFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("items", (ArrayList) adapter.getItemData());
			fragment.setArguments(bundle);
			mCallback.addContent(fragment, R.anim.next_bottom_in);
		} else if (object instanceof YSItemEntity.Pic) {
			YSItemEntity itemDetail = new YSItemEntity();
			itemDetail.thumb = "file://" + ((YSItemEntity.Pic) object).u;
			YSPhotoViewFragment fragment = new YSPhotoViewFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("itemDetail", itemDetail);
			bundle.putString("picSize", "");
			bundle.putInt("position", 0);
			fragment.setArguments(bundle);
			mCallback.addContent(fragment, R.anim.next_bottom_in);
		}
	}

	@Override
	public void onItemRemove(int position) {
		// 行数向上取整
		int row = adapter.getItemCount() / spanCount;
		// A nonzero remainder subtracts -1, adding a row for a partial last row. For example, 5
		// items in 3 columns give 5/3 = 1 plus 1, so 2 rows and a height of 10dp plus 240dp.
		row = row - (adapter.getItemCount() % spanCount == 0 ? 0 : -1);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPhoto.getLayoutParams();
		layoutParams.height = DisplayUtil.dp2px(10) + DisplayUtil.dp2px(120) * row;
		mPhoto.setLayoutParams(layoutParams);
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true, meaning input should hide, only for an EditText when the touch lies
		// outside its window bounds and at least 60dp from the top. For example, a touch at y 50
		// px with dp2px(60) equal to 180 keeps the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (!((event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) 
					|| event.getY() < DisplayUtil.dp2px(60))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the shared album slots keeps a later instance from preselecting this album;
		// onDestroy clears them again.
		Variable.album_item[0] = null;
		Variable.album_item[1] = null;
		Variable.album_item[2] = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Variable.album_item[0] = null;
		Variable.album_item[1] = null;
		Variable.album_item[2] = null;
	}
}
