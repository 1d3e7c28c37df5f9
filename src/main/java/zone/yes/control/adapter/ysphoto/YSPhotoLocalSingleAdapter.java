/*
 * Shows the photos of one local folder as 100dp thumbnails and, when checkShow is set, a checkbox
 * on each that reflects whether the photo's path is in choseList. addPhotos supplies the paths,
 * and getView reuses views through a ViewHolder and tags each view with its row position. A tap on
 * the image forwards the position to fragment_callback. In checkbox mode the adapter compares the
 * size of choseList before and after that call and toggles the checkbox only if the size changed.
 * The adapter itself only reads choseList, so any change to the selection comes from whoever holds
 * the list through getChoseList.
 */
package zone.yes.control.adapter.ysphoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.interfaces.YSOnListListener;

/**
 * 
 * @Description: 本地单个图库被选择的图片展示
 */
public class YSPhotoLocalSingleAdapter extends YSObjectAdapter {

	private final String TAG = YSPhotoLocalSingleAdapter.class.getName();
	private final int POSITION = 0x0f000001;// item位置
	private List<String> photos;// 该相册目录下的所有图片的路径
	private boolean checkShow;
	/**
	 * Paths of the selected photos. The adapter only reads this list, and getChoseList returns
	 * this same instance so the callback can change it.
	 */
	private List<String> choseList = new ArrayList<String>();

	/**
	 * 初始化适配器，$checkShow 指示选择的图片预览界面 是否显示复选框
	 * 
	 * @param context
	 * @param callback
	 * @param checkShow
	 *            true：显示 false:不显示
	 */
	public YSPhotoLocalSingleAdapter(Context context, YSOnListListener callback, boolean checkShow) {
		super(context , callback);
		this.checkShow = checkShow;
	}

	// 新增数据 重置数据 置空数据
	public void addPhotos(List items) {
		// A non-null list replaces photos and refreshes the grid. A null list clears the current
		// photos only if they have a first element; otherwise nothing happens.
		if (items != null) {
			photos = items;
			notifyDataSetChanged();
		} else if (CollectionUtil.getObjectAt(0, photos) != null) {
			photos.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller are seen by
	 * setHolderValue and by the size check in the click handler.
	 */
	public List getChoseList() {
		return choseList;
	}

	@Override
	public int getCount() {
		return photos != null ? photos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of throwing.
		return position < photos.size() ? photos.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.cell_listview_photo_local_single, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
			setOnItemClickListener(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on each bind so the click listener, attached once per view, resolves to the
		// row the view now shows.
		convertView.setTag(POSITION, position);
		String path = photos.get(position);
		setHolderValue(holder, path);
		return convertView;
	}

	// 初始化
	private ViewHolder initViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.img = (ImageView) convertView.findViewById(R.id.item_photo_local_single_img);
		holder.checkBox = (CheckBox) convertView
				.findViewById(R.id.item_photo_local_single_checkbox);
		// 设置checkBox是否显示
		if (checkShow) {
			// With checkShow false the checkbox keeps whatever visibility the layout gives it.
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		return holder;
	}

	// 对view进行value的赋值
	private void setHolderValue(ViewHolder holder, String path) {
		if (ViewUtil.shouldRedraw(holder.img, path)) {
			// 解决list重用时的闪现问题
			holder.img.setTag(path);
			ImageLoader.getInstance().displayImage("file://" + path,
					new ImageLoaderViewAware(holder.img) {
						@Override
						public int getWidth() {
							return DisplayUtil.dp2px(100.0F);
						}

						@Override
						public int getHeight() {
							return DisplayUtil.dp2px(100.0F);
						}
					}, new YSImageLoadingListener(200) {
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							YSLog.i(TAG, TAG + "------------> error photo url"
									+ imageUri);
						}
					});
		}
		// 选择事件
		if (checkShow) {
			// Checked state is set both ways on every bind, because a recycled view may still show
			// the tick of the row it displayed before.
			if (choseList.contains(path)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
	}

	// view的点击事件处理
	private void setOnItemClickListener(final ViewHolder holder, View convertView) {
		// The listener goes on the image, not on the whole row, and is given the row view and the
		// POSITION key so a tap can be mapped to its row.
		holder.img.setOnClickListener(new OnConvertViewClickListener(
				convertView, POSITION) {

			@Override
			public void onClickCallBack(View registedView, int... positionIds) {
				if (checkShow) {
					// For example, with 3 selected before the callback and 4 after, the sizes
					// differ and the checkbox is flipped; if the callback leaves the list at 3,
					// the box is left alone.
					int last_chose_size = choseList.size();
					fragment_callback.onCallBack(positionIds[0]);
					int cur_chose_size = choseList.size();
					// 与利用点击后的列表长度作比较，能解决图片多次重复点击的问题
					if (last_chose_size != cur_chose_size) {
						// performClick on a CheckBox flips its checked state, so the tick follows
						// the change the callback made to choseList.
						holder.checkBox.performClick();
					}
				} else {
					// Without checkboxes every tap is simply forwarded.
					fragment_callback.onCallBack(positionIds[0]);
				}
			}
		});
	}

	class ViewHolder {
		ImageView img;
		CheckBox checkBox;
	}

}
