/*
 * Binds albums from the inherited datas as rows with a cover image and title, keeping the holder
 * in each row's tag. A check icon is shown on any row whose id equals the album id given to the
 * constructor. addFrontItem puts a new entry at the top and refreshes the list.
 */
package zone.yes.control.adapter.yscamera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;

public class YSAddPhotoToAlbumAdapter extends YSObjectAdapter {
	private final String TAG = YSAddPhotoToAlbumAdapter.class.getName();
	
	/**
	 * Compared with each album's id while binding to decide whether its check icon is visible.
	 */
	private int check_album_id;
	
	public YSAddPhotoToAlbumAdapter(Context context, int album_id) {
		super(context);
		this.check_album_id = album_id;
	}
	
	public void addFrontItem(YSObjectEntity object) {
		// When datas is null the item is dropped without notice.
		if (this.datas!=null) {
			this.datas.add(0, object);
			this.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// There is only one row layout, so any recycled view already carries a ViewHolder.
		if (convertView==null) {
			
			convertView = this.inflater.inflate(R.layout.cell_listview_camera_album, null);
			
			holder = this.initViewHolder(convertView);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		// Every item in datas must be a YSAlbumEntity, or this cast throws.
		this.setViewHolderValue(holder, (YSAlbumEntity)this.datas.get(position));
		
		return convertView;
	}
	
	private ViewHolder initViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		
		holder.albumImg = (ImageView) convertView.findViewById(R.id.camera_album_img);
		holder.albumTxt = (TextView) convertView.findViewById(R.id.camera_album_txt);
		holder.imgCheck = (ImageView)convertView.findViewById(R.id.camera_album_img_check);
		
		return holder;
	}
	
	private void setViewHolderValue(ViewHolder holder, YSAlbumEntity entity) {
		
		if(ViewUtil.shouldRedraw(holder.albumImg, entity.cover)){
			holder.albumImg.setTag(entity.cover);
			// "!240" is appended to the cover URL before loading.
			ImageLoader.getInstance().displayImage(entity.cover+"!240", new ImageLoaderViewAware(holder.albumImg), new YSImageLoadingListener(200));
		}
		
		if(ViewUtil.shouldRedraw(holder.albumTxt, entity.title)){
			holder.albumTxt.setTag(entity.title);
			holder.albumTxt.setText(entity.title);
		}
		
		// Visibility is set in both branches so a recycled row does not keep the icon from an
		// earlier album.
		if(this.check_album_id == entity.id){
			holder.imgCheck.setVisibility(View.VISIBLE);
		}
		else{
			holder.imgCheck.setVisibility(View.GONE);
		}
		
	}
	
	class ViewHolder{ 
		ImageView albumImg;
		TextView albumTxt;
		private ImageView imgCheck;
	}

}
