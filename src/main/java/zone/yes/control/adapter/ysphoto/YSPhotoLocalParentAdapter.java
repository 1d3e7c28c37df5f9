/*
 * Lists local photo folders for picking: each row shows the first image of a folder as a 50dp
 * thumbnail, the folder name and how many images it holds. addPaths supplies the folder names in
 * paths together with mGruopMap, which maps each name to its image paths. Rows follow the order of
 * paths, and each name is trimmed before it is used as the map key. getView reuses views through a
 * ViewHolder and tags each view with its row position, and a tap hands that position to
 * fragment_callback for the host screen to act on.
 */
package zone.yes.control.adapter.ysphoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.HashMap;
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
 * @Description: ysheart的图片选择的ListView適配器
 */
public class YSPhotoLocalParentAdapter extends YSObjectAdapter {

	private final String TAG = YSPhotoLocalParentAdapter.class.getName();
	private final int POSITION = 0x0f000001;// item位置
	/**
	 * Folder name to the image paths in that folder; each list is read at index 0 for the
	 * thumbnail, so every list reached through paths must be non-empty.
	 */
	private HashMap<String, List<String>> mGruopMap;
	/**
	 * Folder names in display order; getCount reports zero while this is null.
	 */
	private List<String> paths;

	public YSPhotoLocalParentAdapter(Context context, YSOnListListener callback) {
		super(context , callback);
	}

	// 新增数据
	public void addPaths(List items, HashMap<String, List<String>> gruopMap) {
		// A non-null list replaces both paths and the map and refreshes the list. A null list
		// clears the current paths only if they have a first element, and leaves mGruopMap as it
		// was; otherwise nothing happens.
		if (items != null) {
			paths = items;
			mGruopMap = gruopMap;
			notifyDataSetChanged();
		} else if (CollectionUtil.getObjectAt(0, paths) != null) {
			paths.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return paths != null ? paths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of throwing.
		return position < paths.size() ? paths.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.cell_listview_photo_local_parent, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
			setOnItemClickListener(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on each bind so the click listener, attached only once per view, resolves to
		// the row the view now shows.
		convertView.setTag(POSITION, position);
		setHolderValue(holder, position);
		return convertView;
	}

	// 初始化
	private ViewHolder initViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.imgAvator = (ImageView) convertView
				.findViewById(R.id.item_photo_local_parent_img);
		holder.txtPath = (TextView) convertView
				.findViewById(R.id.item_photo_local_parent_txt_path);
		holder.txtSize = (TextView) convertView
				.findViewById(R.id.item_photo_local_parent_txt_size);
		return holder;
	}

	// view的点击事件处理
	private void setOnItemClickListener(final ViewHolder holder, View convertView) {
		convertView.setOnClickListener(new OnConvertViewClickListener(
				convertView, POSITION) {

			@Override
			public void onClickCallBack(View registedView, int... positionIds) {
				// Only the row position is forwarded; what a tap does is decided by the listener
				// passed to the constructor.
				fragment_callback.onCallBack(positionIds[0]);
			}
		});
	}

	// 对view进行value的赋值
	private void setHolderValue(ViewHolder holder, int position) {
		// The trimmed name is both the map key and the text shown, and the first path in its list
		// becomes the thumbnail.
		String key = paths.get(position).trim();
		List<String> list = mGruopMap.get(key);
		String path = list.get(0);

		StringBuffer stringBuffer = new StringBuffer();
		// The count shown is the size of the folder's list, e.g. a folder with 12 paths shows
		// "12".
		stringBuffer.append(Integer.toString(list.size()));// 本地相册文件夹所含的图片数量
		if (ViewUtil.shouldRedraw(holder.txtSize, stringBuffer.toString())) {
			holder.txtSize.setTag(stringBuffer.toString());
			holder.txtSize.setText(stringBuffer.toString());
		}

		if (ViewUtil.shouldRedraw(holder.txtPath, key)) {
			holder.txtPath.setText(key);
			holder.txtPath.setTag(key);
		}

		if (ViewUtil.shouldRedraw(holder.imgAvator, path)) {
			// 解决list重用时的闪现问题
			holder.imgAvator.setTag(path);
			ImageLoader.getInstance().displayImage("file://" + path,
					new ImageLoaderViewAware(holder.imgAvator) {
						@Override
						public int getWidth() {
							return DisplayUtil.dp2px(50.0F);
						}

						@Override
						public int getHeight() {
							return DisplayUtil.dp2px(50.0F);
						}
					}, new YSImageLoadingListener(200) {
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed load is only logged.
							YSLog.i(TAG, TAG + "------------> error photo url"
									+ imageUri);
						}
					});
		}
	}

	class ViewHolder {
		ImageView imgAvator;// 目录的第一张图片
		TextView txtPath;// 目录名字
		TextView txtSize;// 该目录下的图片数量
	}
	
}
