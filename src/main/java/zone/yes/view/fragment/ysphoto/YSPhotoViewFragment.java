/*
 * Shows one item's photos full screen in a looping pager and lets the user step through them, save
 * the current one, open a grid of all of them or toggle a popup with its info. The arguments give
 * the starting index, the item and a size suffix appended to photo URLs. The pager reports pages
 * as offsets from that starting index, and pageChanged turns the offset into the 1-based
 * curPageNum that the buttons, the info cache and the touch forwarding all index by. Picking a
 * photo in the grid fragment comes back as a PhotoShowGridMessage through the event center; the
 * handler pages here and then calls onBack.
 */
package zone.yes.view.fragment.ysphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.taker.YSNormalAsyncResourceTaker;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.widget.dialog.PopWindowDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.viewpager.view.loop.LoopBouncePagerView;
import zone.yes.mclibs.widget.viewpager.view.loop.LoopPagerView;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysphoto.PhotoEventMessage;
import zone.yes.modle.event.message.ysphoto.PhotoShowGridMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 单个图片-item 大图预览
 */
public class YSPhotoViewFragment extends YSAbstractMainFragment {

	public static final String TAG = YSPhotoViewFragment.class.getName();
	
	/**
	 * Index of the photo the viewer opened on; pager offsets and curPageNum are measured from it.
	 * For example, opening on index 2 makes pager offset 1 show page number 4.
	 */
	private int position;
	private YSItemEntity itemDetail;
	/**
	 * Suffix passed to each page along with its photo, and appended to the photo URL to find the
	 * cached file when saving.
	 */
	private String picSize;

	private PhotoPagerAdapter adapter;
	private ImageView photoGrid;
	private ImageView photoSave;
	private ImageView photoRight;
	private ImageView photoLeft;
	private LoopBouncePagerView photoViewPager;
	
	private LinearLayout mNav;
	private TextView title;
	private String titleStr;
	/**
	 * Photo count shown in the title; it is 1 when the item has no pic list and only its thumb is
	 * shown.
	 */
	private int totalSize;
	/**
	 * 1-based number of the current photo; curPageNum - 1 indexes pics and reponse_objs.
	 */
	private int curPageNum;
	
	/**
	 * Info responses cached with one slot per photo. A slot is filled on the first request, so
	 * toggling the popup again for the same photo does not refetch.
	 */
	private JSONObject[] reponse_objs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused on later calls. initData must run before initView
		// because initView reads itemDetail.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_photo_view, container,
					false);
			initData();
			initView(contentView);
			initViewData();
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.position = bundle.getInt("position");
			this.itemDetail = bundle.getParcelable("itemDetail");
			this.picSize = bundle.getString("picSize");
		}
	}
	
	private void initView(View view) {
		this.photoLeft = (ImageView) view.findViewById(R.id.photo_view_left);
		this.photoGrid = (ImageView) view.findViewById(R.id.photo_view_grid);
		this.photoSave = (ImageView) view.findViewById(R.id.photo_view_save);
		this.photoRight = (ImageView) view.findViewById(R.id.photo_view_right);
		this.photoViewPager = (LoopBouncePagerView) view.findViewById(R.id.photo_view_pager);
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(
				R.color.ys_dark_half));
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setVisibility(View.GONE);

		TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		nextBtn.setCompoundDrawables(null, null, null, null);
		nextBtn.setText(R.string.nav_bar_set_finish);
		
		title = (TextView) mNav.findViewById(R.id.nav_content_txt);
		title.setVisibility(View.VISIBLE);
		titleStr = mContext.getResources().getString(R.string.nav_bar_photo_view_title);
		// Without a pic list, the viewer shows just the item's thumb as a single page.
		totalSize = itemDetail.pics != null ? itemDetail.pics.size() : 1;
		title.setText(String.format(titleStr, position + 1, totalSize));
		
		// Both the right nav area and the finish button are widened to twice the nav bar height.
		int textWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
		RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
		navRightParams.width = textWidth;
		navRightLayout.setLayoutParams(navRightParams);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
		params.width = textWidth;
		nextBtn.setLayoutParams(params);
		
		// Items flagged NO_SHARE_RECOMMEND hide the save button, and onClick ignores save while it
		// is hidden.
		if(itemDetail.flag == YSItemLiteEntity.ITEM_FLAG_ENUM.NO_SHARE_RECOMMEND){
			photoSave.setVisibility(View.GONE);
		}
		
		if(itemDetail.pics == null){
			reponse_objs = new JSONObject[1];
		}else{
			reponse_objs = new JSONObject[itemDetail.pics.size()];
		}
	}
	
	private void initViewData() {

		// Creates the popup with its layout and the mask frame. The calls in onClick pass nulls
		// and rely on it having been created here.
		PopWindowDialog.getInstance(mContext,View.inflate(mContext, R.layout.ys_dialog_pop_window,null),(FrameLayout) contentView.findViewById(R.id.photo_view_mask));
		
		adapter = new PhotoPagerAdapter(getChildFragmentManager());
		photoViewPager.setAdapter(adapter);
		// The pager is given the start index and the real page count, while the adapter itself
		// holds only three fragments.
		photoViewPager.cellPosition = this.position;
		photoViewPager.totalPager = itemDetail.pics == null ? 1 : itemDetail.pics.size();
		photoViewPager.setOnPageChangeListener(new LoopPagerView.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				pageChanged(pos);
			}
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		if(itemDetail.pics == null){
			photoGrid.setVisibility(View.GONE);
			photoRight.setVisibility(View.GONE);
			photoLeft.setVisibility(View.GONE);
		}
		// Sets the title and arrow alpha for the opening page, offset 0.
		pageChanged(0);
		eventHandler = new EventHandler() {
			// message.pos is a 0-based photo index from the grid. The pager is stepped one page at
			// a time toward it, using offset i - position, which lands on 0-based photo i. For
			// example, with position 0, curPageNum 2 and target 4, offsets 2, 3 and 4 are set. In
			// the equal case the target is the photo after the current one.
			public void onEvent(PhotoShowGridMessage message) {
				if(message.pos< itemDetail.pics.size()){
					if(curPageNum < message.pos){
						for(int i = curPageNum ; i<= message.pos; i++){
							photoViewPager.setCurrentItem(i - position, false);
						}
					}else if(curPageNum > message.pos){
						for(int i = curPageNum -1 ; i>= message.pos; i--){
							photoViewPager.setCurrentItem(i - position, false);
						}
					}else{
						photoViewPager.setCurrentItem(curPageNum - position, false);
					}
					onBack(R.anim.next_bottom_out);
				}				
			}
			
			// Closes the viewer on a scroll-down message unless keyBack is set.
			public void onEvent(PhotoEventMessage.PhotoScrollDownMessage message) {
				if(message.scroll_down){
					if(!keyBack){
						onBack(R.anim.next_bottom_out);
					}
				}
			}
		};
		// Registers the handler so both message types above reach it.
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
	}
	
	/**
	 * pos is the pager's offset from the start index, so curPageNum = position + pos + 1. Both
	 * arrows are reset to full alpha and the one at an end is dimmed to 100. With a single photo
	 * only the left arrow is dimmed, because the first check wins.
	 */
	private void pageChanged(int pos){
		curPageNum = position + pos + 1;
		title.setText(String.format(titleStr, curPageNum, totalSize));
		if(itemDetail != null && itemDetail.pics != null){
			photoLeft.getBackground().setAlpha(255);
			photoRight.getBackground().setAlpha(255);
			if(curPageNum == 1){
				photoLeft.getBackground().setAlpha(100);
			}else if(curPageNum == itemDetail.pics.size()){
				photoRight.getBackground().setAlpha(100);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		YSPhotoViewGridFragment fragment;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.photo_view_layout_grid:
			if(photoGrid.getVisibility() == View.VISIBLE){
				fragment = new YSPhotoViewGridFragment();
				bundle = new Bundle();
				bundle.putParcelable("itemDetail", itemDetail);
				// Items with id -1 load grid cells with no size suffix; all others use the
				// !360x360 suffix.
				bundle.putString("picSize", itemDetail.id == -1 ? "" : "!360x360");
				fragment.setArguments(bundle);	
				mCallback.addContent(fragment, R.anim.next_bottom_in);
			}
			break;
		case R.id.photo_view_layout_info:
			// The info button toggles the popup. When the popup is hidden, it shows the cached
			// info for the current photo or fetches it; otherwise it dismisses the popup.
			if(!PopWindowDialog.getInstance(null, null,null).isShowing()){
				if(reponse_objs[curPageNum-1] == null){
					// reqIndex captures the photo the request is for. The response is always
					// cached under that index, but it is shown only if the user is still on that
					// photo when it arrives.
					final int reqIndex = curPageNum-1;
					// The info URL is the photo URL (or the thumb when there is no pic list)
					// followed by !info.
					YSNormalAsyncResourceTaker.get(new StringBuilder().append(itemDetail.pics != null ? (itemDetail.pics.get(curPageNum-1).u) : (itemDetail.thumb)).append("!info").toString(),null, new YSJsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							reponse_objs[reqIndex] = response;
							if(reqIndex != curPageNum-1){
								return;
							}
							StringUtil.setPhotoViewInfoText(response, PopWindowDialog.getInstance(null,null,null).getPopView(),
									mContext.getResources().getDimensionPixelSize(R.dimen.pop_dialog_window_tv_height));
							PopWindowDialog.getInstance(null, null,null).show(contentView.findViewById(R.id.photo_view_tab),0,1);
						}
					});
				}else{
					StringUtil.setPhotoViewInfoText(reponse_objs[curPageNum-1], PopWindowDialog.getInstance(null,null,null).getPopView(),
							mContext.getResources().getDimensionPixelSize(R.dimen.pop_dialog_window_tv_height));
					PopWindowDialog.getInstance(null, null,null).show(contentView.findViewById(R.id.photo_view_tab),0,1);
				}
			}else{
				PopWindowDialog.getInstance(null, null,null).dissmiss();
			}
			showHintPrompt(false);
			break;
		case R.id.photo_view_layout_left:
			if(photoLeft.getVisibility() == View.VISIBLE && curPageNum > 1){
				// Previous photo: the current offset is curPageNum - position - 1, so this is one
				// less. For example, position 2 and curPageNum 4 give offset 0, which is photo
				// index 2.
				photoViewPager.setCurrentItem(curPageNum-position-2, false);
			}
			break;
		case R.id.photo_view_layout_right:
			// The next offset is curPageNum - position, bounded by totalPager so the last photo
			// does not advance.
			if(photoRight.getVisibility() == View.VISIBLE && curPageNum < photoViewPager.totalPager){
				photoViewPager.setCurrentItem(curPageNum-position, false);
			}
			break;
		case R.id.photo_view_layout_save:	
			if(photoSave.getVisibility() == View.VISIBLE){
				File file;
				if(itemDetail.pics == null){
					// The file is looked up in the image loader's disk cache under the photo URL
					// plus picSize, not downloaded. The result of copyFile picks the success or
					// failure toast.
					file = ImageLoader.getInstance().getDiskCache().get(itemDetail.thumb + picSize);
				}else{
					file = ImageLoader.getInstance().getDiskCache().get(itemDetail.pics.get(curPageNum - 1).u + picSize);
				}	
				boolean success = FileUtil.copyFile(file, FileUtil.DOWNLOAD_IMG, ".png",mContext);
				if (success) {
					ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley)
							.setToastText(R.string.dialog_save_success).show();
				} else {
					ToastDialog.getInstance(null).setToastText(R.string.dialog_save_failed).show();
				}
			}
			break;
		case R.id.nav_layout_right:
			onBack(R.anim.next_bottom_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (!keyBack) {
				onBack(R.anim.next_bottom_out);
			}
		}
	}

	@Override
	public void onFragmentTouchEvent(MotionEvent event) {
		super.onFragmentTouchEvent(event);
		// Touches go to the page fragment for the current offset, curPageNum - position - 1, which
		// getItem wraps onto one of the three fragments.
		if (adapter != null) {
			if(adapter.getItem(curPageNum - position - 1) != null){
				((YSPhotoViewShowFragment) adapter.getItem(curPageNum - position - 1)).onFragmentTouchEvent(event);
			}
		}
	}

	/**
	 * Backs the looping pager with three reused YSPhotoViewShowFragment instances. Pager offsets,
	 * which may be negative, are wrapped onto them, and instantiateItem loads the right photo into
	 * the chosen one.
	 */
	class PhotoPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments = { new YSPhotoViewShowFragment(),
				new YSPhotoViewShowFragment(), new YSPhotoViewShowFragment() };

		private boolean fail_init = false;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// wrap the page index onto the three reused fragments
			int i = (pos % fragments.length + fragments.length) % fragments.length;
			return fragments[i];
		}

		@Override
		public int getCount() {
			// With a pic list the adapter reports three, the number of reused fragments; the real
			// photo count is given to the pager as totalPager.
			return itemDetail.pics == null ? 1 : fragments.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// The fragment is instantiated under its wrapped slot, 0 to 2, so the fragment manager
			// holds at most three pages. For example, offset -1 maps to slot 2.
			int index = (pos % fragments.length + fragments.length) % fragments.length;
			YSPhotoViewShowFragment fragment = (YSPhotoViewShowFragment) super.instantiateItem(
					container, index);
			// pos becomes the absolute photo index. For offsets outside 0..size-1, setItem is
			// skipped and the fragment keeps its previous photo.
			pos = pos + position;
			int size;
			YSItemEntity.Pic pic = new YSItemEntity.Pic("");
			if(itemDetail.pics == null){
				size = 1;
				pic.u = itemDetail.thumb;
			}else{
				size = itemDetail.pics.size();
				if (pos >= 0 && pos < size) {
					pic = itemDetail.pics.get(pos);
				}
			}
			if (fragment != null && pos >= 0 && pos < size) {
				fragment.setItem(pic, picSize);
			}
			// The view is added by hand only when it has no parent. fail_init records whether that
			// step was skipped, and destroyItem reads it.
			if (fragment.getView() != null) {
				if (fragment.getView().getParent() == null) {
					container.addView(fragment.getView(), index);
					fail_init = false;
				} else {
					fail_init = true;
				}
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detach only when the last instantiate added the view itself. The fragment is detached
			// with its view: a view taken out behind the manager's back breaks its reordering.
			if (!fail_init) {
				super.destroyItem(container, position, object);
			}
		}

	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
