/*
 * Shows every photo of an item as a grid of thumbnails, each loaded from its URL plus the picSize
 * suffix given in the arguments. Tapping a cell posts a PhotoShowGridMessage with that cell's
 * index through the event center, and the photo viewer handles it by paging to that photo and
 * calling onBack. The item must have a pic list, since the title, the count and the cells all read
 * itemDetail.pics.
 */
package zone.yes.view.fragment.ysphoto;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import zone.yes.R;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.gridview.GridViewWithHeaderAndFooter;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysphoto.PhotoShowGridMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 多个图片-item 大图预览
 */
public class YSPhotoViewGridFragment extends YSAbstractMainFragment {

	public static final String TAG = YSPhotoViewGridFragment.class.getName();
	private YSItemEntity itemDetail;
	private String picSize;
	private GridViewWithHeaderAndFooter gridView;
	private LinearLayout mNav;
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. initData runs before initView because the title reads
		// itemDetail.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_photo_view_grid,
					container, false);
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
			this.itemDetail = bundle.getParcelable("itemDetail");
			this.picSize = bundle.getString("picSize");
		}
	}

	private void initView(View view) {
		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.photo_view_gridview);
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
		// The title shows the plain photo count, for example "5 photos".
		title.setText(itemDetail.pics.size() + " photos");
	
		// The finish button is widened to twice the nav bar height.
		int textWidth = getResources().getDimensionPixelSize(
				R.dimen.layout_scroll_navigationHeight) * 2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
		params.width = textWidth;
		nextBtn.setLayoutParams(params);
	}

	private void initViewData() {
		PhotoGridAdapter adapter = new PhotoGridAdapter(mContext);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.nav_layout_right:
			onBack(R.anim.next_bottom_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!keyBack) {
				onBack(R.anim.next_bottom_out);
			}
		}
	}
	
	class PhotoGridAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		/**
		 * Key under which each cell stores its current list position; the click listener is given
		 * this key along with the cell.
		 */
		private final int POSITION = 0x0F000001;
		
		public PhotoGridAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return itemDetail.pics.size();
		}

		@Override
		public Object getItem(int position) {
			return itemDetail.pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// New cells get their holder and click listener once. Recycled cells reuse both, so
			// only the position tag and the image are refreshed below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_gridview_item_photo,
						null);
				mViewHolder = initViewHolder(convertView);
				convertView.setTag(mViewHolder);
				setOnItemClickListener(mViewHolder, convertView);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled cell's position changes and the listener
			// attached at creation is given this key.
			convertView.setTag(POSITION, position);
			setViewHolderValue(mViewHolder, itemDetail.pics.get(position));
			return convertView;
		}

		private ViewHolder initViewHolder(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.gridview_photo_img);
			return viewHolder;
		}

		private void setViewHolderValue(ViewHolder mViewHolder, YSItemEntity.Pic pic) {
			// Loading is gated by ViewUtil.shouldRedraw for this view and URL. The URL is then
			// kept as the view's tag.
			if (ViewUtil.shouldRedraw(mViewHolder.img, pic.u)) {
				mViewHolder.img.setTag(pic.u);
				// The picSize suffix is appended to the photo URL. Failed loads are only logged
				// with their URI.
				ImageLoader.getInstance().displayImage(pic.u + picSize,
						new ImageLoaderViewAware(mViewHolder.img), new YSImageLoadingListener(200){
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						YSLog.i(TAG, TAG+"------------> error photo url"+imageUri);
					}
				});
			}	
		}

		private void setOnItemClickListener(final ViewHolder mViewHolder, View convertView) {
			mViewHolder.img.setOnClickListener(new OnConvertViewClickListener(
					convertView, POSITION) {
				@Override
				public void onClickCallBack(View registedView,int... positionIds) {
					// The first id the listener passes is sent as the photo index the viewer pages
					// to.
					PhotoShowGridMessage message = new PhotoShowGridMessage(positionIds[0]);
					EventCenter.getInstance().post(message);
				}
			});
		}

		class ViewHolder {
			private ImageView img;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

}
