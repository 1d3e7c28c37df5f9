/*
 * Shows a user's albums as list cells and opens a fragment when a cell is tapped. getView inflates
 * a cell once and attaches a holder and a click listener, then on every bind stores the position
 * under POSITION and copies the title and banner. An entity with id 0 is drawn as the add cell. A
 * tap opens creation or detail, unless a fling flag is set. addFrontItem and removeItem edit datas
 * and refresh the list.
 */
package zone.yes.control.adapter.ysuser.album;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumCreateFragment;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumDetailFragment;

public class YSUserAlbumAdapter extends YSObjectAdapter {

	private final String TAG = YSUserAlbumAdapter.class.getName();
	/**
	 * Tag key for the row position; the click listener is built with this same key.
	 */
	private final int POSITION = 0x0F000001;

	private int normal_text_size = 0x00000000;
	private int add_text_size = 0x00000000;

	public YSUserAlbumAdapter(Context context) {
		super(context);
		add_text_size = context.getResources().getDimensionPixelSize(R.dimen.cell_album_add_size);
		normal_text_size = context.getResources().getDimensionPixelSize(R.dimen.cell_album_title_size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_listview_item_album, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
			// The listener is attached only at inflate and gets the view and the POSITION key
			// rather than a fixed index, so the index it reports follows the per-bind rewrite
			// below.
			setOnItemClickListener(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on every bind, so a recycled cell reports its current index when clicked.
		convertView.setTag(POSITION, Integer.valueOf(position));
		YSAlbumEntity albumEntity = (YSAlbumEntity) datas.get(position);
		setHolderValue(holder, albumEntity);
		return convertView;
	}

	private ViewHolder initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.img = (ImageView) view.findViewById(R.id.item_album_img);
		holder.txt = (TextView) view.findViewById(R.id.item_album_txt);
		return holder;
	}

	class ViewHolder {
		private ImageView img;
		private TextView txt;
	}

	private void setHolderValue(ViewHolder holder, YSAlbumEntity albumEntity) {
		StringBuffer txtTitile = new StringBuffer();
		txtTitile.append(albumEntity.title);
		if (ViewUtil.shouldRedraw(holder.txt, txtTitile.toString())) {
			// Id 0 marks the add cell, which gets add_text_size; every other id uses
			// normal_text_size.
			if (albumEntity.id != 0x00)
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, normal_text_size);
			else
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, add_text_size);
			holder.txt.setTag(txtTitile.toString());
			holder.txt.setText(albumEntity.title);
		}
		if (ViewUtil.shouldRedraw(holder.img, albumEntity.banner)) {
			holder.img.setTag(albumEntity.banner);
			// Real albums load the banner with the "!640f" suffix; the add cell instead clears the
			// bitmap and paints a black background.
			if (albumEntity.id != 0x00) {
				ImageLoader.getInstance().displayImage((albumEntity.banner) + "!640f", new ImageLoaderViewAware(holder.img), new YSImageLoadingListener(200) {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
					}
				});
			} else {
				holder.img.setImageBitmap(null);
				holder.img.setBackgroundColor(context.getResources().getColor(R.color.ys_black));
			}
		}
	}

	private void setOnItemClickListener(final ViewHolder holder, final View convertView) {
		convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

			@Override
			public void onClickCallBack(View registedView, int... positionIds) {
				// A click right after a fling is consumed: the flag is cleared and nothing opens,
				// so only the next tap navigates.
				if (!Variable.scroll_top_fling) {
					// Ids at or below zero open album creation, with album_num set to the list
					// size less one; for example, four albums plus the add cell give 5 - 1 = 4.
					if (datas.get(positionIds[0]).id <= 0) {
						YSMeAlbumCreateFragment fragment = new YSMeAlbumCreateFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("album_num", datas.size() - 1);
						fragment.setArguments(bundle);
						activity_callback.addContent(fragment, R.anim.next_bottom_in);
					} else {
						YSMeAlbumDetailFragment fragment = new YSMeAlbumDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("albumEntity", datas.get(positionIds[0]));
						fragment.setArguments(bundle);
						activity_callback.addContent(fragment, R.anim.next_right_in);
					}
				} else
					Variable.scroll_top_fling = false;
			}
		});
	}

	@Override
	public void removeItem(YSObjectEntity objectEntity) {
		// Does nothing when datas is null. List.remove(Object) drops the first equal element, and
		// notifyDataSetChanged rebinds the cells.
		if (datas != null) {
			datas.remove(objectEntity);
			notifyDataSetChanged();
		}
	}
	
	public void addFrontItem(YSObjectEntity objectEntity) {
		if (datas != null) {
			// Inserting at index 0 shifts every later index by one; the refresh rebinds the cells
			// so their POSITION tags match again.
			datas.add(0, objectEntity);
			notifyDataSetChanged();
		}
	}
}
