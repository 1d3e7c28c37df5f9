/*
 * Renders a timeline of a user's photo items as list rows, each with a title, a thumbnail, a day
 * and month (and a year for earlier years), a picture count or article mark, and an optional
 * management strip. getView inflates or reuses a row, caches its views in a ViewHolder, stores the
 * row's position under the POSITION tag key, and fills the row through setHolderValue. Click
 * handlers attached once per row read that position back, so a tap opens the item detail, and the
 * strip opens a menu to file the item in an album or delete it. A delete needs confirmation and a
 * server call, and on success the entry is removed from the inherited datas list. refreshItemAid
 * patches an item's album id in place.
 */
package zone.yes.control.adapter.ysuser.photo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.AdapterImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.textview.EllipsizeTextView;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoToAlbumFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.album.me.photo.YSMeAlbumPhotoTimeLineFragment;
import zone.yes.view.fragment.ysuser.photo.me.YSMePhotoTimeLineFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSUserPhotoTimeAdapter extends YSObjectAdapter {

	@SuppressWarnings("unused")
	private final String TAG = YSUserPhotoTimeAdapter.class.getName();
	/**
	 * Key for View.setTag(int, Object); Android requires such keys to be app resource ids, so a
	 * layout id is reused here to hold the row's position.
	 */
	private final int POSITION = R.id.layout_seimplify_cell;
	/**
	 * One drawable shared by every article row; its bounds are set once in the constructor because
	 * setCompoundDrawables draws nothing without bounds.
	 */
	private Drawable article_drawable;
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		AdapterImageView img;
		TextView day, year,month;
		EllipsizeTextView txt;
		TextView pics;
		ImageView imgScope;
		LinearLayout layoutScope;
	}

	public YSUserPhotoTimeAdapter(Context context) {
		super(context);
		article_drawable = context.getResources().getDrawable(R.drawable.img_article);
		article_drawable.setBounds(0, 0, article_drawable.getIntrinsicWidth(), article_drawable.getIntrinsicHeight());
	}

	/**
	 * The listener's fragment tag decides whether the management strip shows and how its first
	 * menu entry is labelled; without a listener the strip stays hidden.
	 */
	public YSUserPhotoTimeAdapter(Context context,YSOnListListener listener) {
		this(context);
		this.fragment_callback = listener;
	}
	
	/**
	 * Linear scan by id that updates only the first match and does nothing when no entry has that
	 * id.
	 */
	public void refreshItemAid(int item_id, int new_aid){
		int size = datas.size();
		for(int i=0;i<size;i++){
			if(datas.get(i).id == item_id){
				((YSItemLiteEntity) datas.get(i)).aid = new_aid;
				break;
			}
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Listeners are attached only for a new row; they read the position from the view tag, so
		// they stay correct after the row is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_listview_itemlite_user_time, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
			setOnItemClickListener(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must run on every call, since a recycled row now shows a different position.
		convertView.setTag(POSITION, position);
		YSItemLiteEntity itemLiteEntity = (YSItemLiteEntity) datas.get(position);
		setHolderValue(holder, itemLiteEntity);
		return convertView;
	}

	private ViewHolder initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.txt = (EllipsizeTextView) view.findViewById(R.id.time_line_user_txt);
		holder.img = (AdapterImageView) view.findViewById(R.id.time_line_user_img);
		holder.day = (TextView) view.findViewById(R.id.time_line_user_day_txt);
		holder.month = (TextView) view.findViewById(R.id.time_line_user_month_txt);
		holder.year = (TextView) view.findViewById(R.id.time_line_user_year_txt);
		holder.pics = (TextView) view.findViewById(R.id.time_line_user_pic_length);
		holder.layoutScope = (LinearLayout) view.findViewById(R.id.time_line_layout_scope);
		holder.imgScope = (ImageView) view.findViewById(R.id.time_line_img_scope);
		return holder;
	}

	private void setHolderValue(final ViewHolder holder, final YSItemLiteEntity itemLiteEntity) {
		// The buffer builds a growing key; each view's tag holds the key up to its own field and
		// is rewritten only when shouldRedraw allows it. For example, title "Tea" and thumb
		// "t.jpg" give the text key "Tea" and the image key "Teat.jpg".
		final StringBuffer buffer = new StringBuffer();
		buffer.append(itemLiteEntity.title);
		//文字
		if (ViewUtil.shouldRedraw(holder.txt, buffer.toString())) {
			holder.txt.setTag(buffer.toString());
			holder.txt.setText(itemLiteEntity.title);
		}
		buffer.append(itemLiteEntity.thumb);
		//图片
		holder.img.setVisibility(View.GONE);
		if (itemLiteEntity.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE) {
			holder.img.setUiMatrix(itemLiteEntity.w, itemLiteEntity.h);
			holder.img.setVisibility(View.VISIBLE);
			if (ViewUtil.shouldRedraw(holder.img, buffer.toString())) {
				holder.img.setTag(buffer.toString());
				ImageLoader.getInstance().displayImage(itemLiteEntity.thumb, new ImageLoaderViewAware(holder.img), new YSImageLoadingListener(200));
			}
		}
		//日期年、月处理
		Date date = DateUtil.strToDate(itemLiteEntity.cdate);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			buffer.append(itemLiteEntity.cdate);
			if(ViewUtil.shouldRedraw(holder.day, buffer.toString())){
				holder.day.setTag(buffer.toString());
				Calendar cur_cal = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so March (2) prints as "3月".
				holder.month.setText((calendar.get(Calendar.MONTH) + 1) + "月");
				// An item dated the same calendar day as now shows "今" instead of its day number.
				if (cur_cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
						&& cur_cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
						&& cur_cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
					holder.day.setText("今");
				} else {
					holder.day.setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
				}
				// The year appears only for items from an earlier year; items from this year hide
				// it.
				if (cur_cal.get(Calendar.YEAR) > calendar.get(Calendar.YEAR)) {
					holder.year.setVisibility(View.VISIBLE);
					holder.year.setText(Integer.toString(calendar.get(Calendar.YEAR)));
				}else{
					holder.year.setVisibility(View.GONE);
				}
			}
			
		}
		//编辑层
		if(itemLiteEntity.uid == Variable.ME_ID && fragment_callback != null && (
			YSMePhotoTimeLineFragment.TAG.equals(fragment_callback.getFragmentTag()) || 
			YSMeAlbumPhotoTimeLineFragment.TAG.equals(fragment_callback.getFragmentTag())
		)){
			// Shown only for the current user's own items (uid equals Variable.ME_ID) and only
			// when the listener's fragment tag matches one of the two timeline fragments; the icon
			// comes from the item's scope.
			holder.layoutScope.setVisibility(View.VISIBLE);
			holder.imgScope.setBackgroundResource(itemLiteEntity.scope.resOridinal);
		}else{
			holder.layoutScope.setVisibility(View.GONE);
		}
		//图片数量
		if (itemLiteEntity.pn > 0) {
			// Appending the count changes the key, so for example pn 3 rewrites the text as
			// "-3图-"; setMultiple follows pn > 0.
			buffer.append(itemLiteEntity.pn);
			holder.pics.setVisibility(View.VISIBLE);
			if(ViewUtil.shouldRedraw(holder.pics, buffer.toString())){
				holder.pics.setTag(buffer.toString());
				holder.pics.setText("-" + itemLiteEntity.pn + "图" + "-");
			}
			holder.img.setMultiple(true);
		} else {
			holder.pics.setVisibility(View.GONE);
			holder.img.setMultiple(false);
		}
		//是否是文章
		if (itemLiteEntity.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE) {
			// Checked after the count, so an article takes over the same pics view: it is made
			// visible even when pn is 0, its text is replaced, and the article icon is drawn on
			// its left. Other categories clear that icon.
			buffer.append("article");
			holder.pics.setVisibility(View.VISIBLE);
			if(ViewUtil.shouldRedraw(holder.pics, buffer.toString())){
				holder.pics.setTag(buffer.toString());
				holder.pics.setText(R.string.app_str_null);
			}
			holder.pics.setCompoundDrawables(article_drawable, null, null, null);
		} else {
			holder.pics.setCompoundDrawables(null, null, null, null);
		}
		
	}
	
	private void setOnItemClickListener(final ViewHolder holder, View convertView) {
		
		// Both listeners are built from the row and the POSITION key, and the first value they
		// pass back is used as the row index.
		convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
			@Override
			public void onClickCallBack(View registedView, int... positionIds) {
				cellImgClick(positionIds[0]);
			}
		});
		
		holder.layoutScope.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
			@Override
			public void onClickCallBack(View registedView, int... positionIds) {
				scopeItemClick(holder, positionIds[0]);
			}
		});
	}
	
	/**
	 * 单个条目点击事件
	 */
	private void cellImgClick(int position) {
		// While Variable.scroll_top_fling is set, a tap only clears the flag and does not open the
		// detail.
		if (!Variable.scroll_top_fling){
			YSItemDetailWrapFragment detail = new YSItemDetailWrapFragment();
			Bundle bundle = new Bundle();
			// The whole list is passed along with the tapped position and its id; the cast assumes
			// datas is an ArrayList of Parcelable entries.
			bundle.putParcelableArrayList("itemLites", (ArrayList<? extends Parcelable>) datas);
			bundle.putInt("cellPosition", position);
			bundle.putInt("entity_id", datas.get(position).id);		
			detail.setArguments(bundle);
			activity_callback.addContent(detail, R.anim.next_right_in);
			Variable.measure_flag = false;
		} else {
			Variable.scroll_top_fling = false;
		}
	}

	/**
	 * 设置是listView的编辑层点击事件
	 * @param holder
	 */
    private void scopeItemClick(final ViewHolder holder, final int position) {
    	// Both menu buttons are enabled. The first is labelled "专辑" on the me photo timeline and
    	// "移动" otherwise, and the two ids given here are the ones the switch below matches.
    	boolean[] bols = new boolean[]{true,true};
		String[] names = new String[2];
		names[0] = YSMePhotoTimeLineFragment.TAG.equals(fragment_callback.getFragmentTag()) ? "专辑" : "移动";
		names[1] = "删除";
		int[] colors = new int[]{Color.WHITE, Color.WHITE};
		int[] ress = new int[]{R.drawable.as_album, R.drawable.as_item_remove	};
		MoreDialog.getInstance(null).resetMenuDialogButton("管理照片", names, ress, colors, new int[]{R.id.id_morelayout_user_data_01,R.id.id_morelayout_user_data_02}, bols, null).show();
    	MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				//将博文添加到自己的专辑里面
				case R.id.id_morelayout_user_data_01:
					MoreDialog.getInstance(null).dismiss();
					YSAddPhotoToAlbumFragment fragment = new YSAddPhotoToAlbumFragment();
					Bundle bundle = new Bundle();
					// Passes the item's current album id and item id to the album picker.
					bundle.putInt("album_id", ((YSItemLiteEntity) datas.get(position)).aid);
					bundle.putInt("item_id", datas.get(position).id);
					bundle.putBoolean("show_dialog", true);
					fragment.setArguments(bundle);
					activity_callback.addContent(fragment, R.anim.next_bottom_in);
					break;
				//删除、移除博文
				case R.id.id_morelayout_user_data_02:
					MoreDialog.getInstance(null).dismiss();
					// The delete confirmation opens 200 ms after the menu is dismissed, posted
					// through the strip view.
					holder.layoutScope.postDelayed(new Runnable() {
						@Override
						public void run() {
							ButtonDialog.getInstance(null).setTitleText(R.string.dialog_delete_title);
				  	    	ButtonDialog.getInstance(null).setContentText(R.string.dialog_delete_content);
				  	    	ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
				  	    	ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
				  	    	ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
				  	    		@Override
				  				public void setRightBtnClickListener() {
				  	    			ButtonDialog.getInstance(null).dismiss();
				  	    			LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
				  	    			YSMeEntity me = new YSMeEntity();
				  	    			// The entity is read by position when the delete is confirmed,
				  	    			// and that object, not the index, is what gets removed later.
				  	    			final YSItemLiteEntity entity = (YSItemLiteEntity) datas.get(position);
				  	    			me.loadUserDeletePhoto(entity.id, new YSJsonHttpResponseHandler() {
				  	    				@Override
									    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				  	    					LoadDialog.getInstance(null).dismiss();
				  	    					// optBoolean returns false when "success" is missing,
				  	    					// so such a reply shows the message toast; optString
				  	    					// gives "" when "message" is missing.
				  	    					boolean success = response.optBoolean("success");
										    String message = response.optString("message");
										    if(success){
										    	// Removes the entry captured when the delete was
										    	// confirmed, then refreshes the list.
										    	datas.remove(entity);
										    	notifyDataSetChanged();
										    }else{
										    	ToastDialog.getInstance(null).setToastText(message).show();
										    }
									    }
				  	    				
				  	    				@Override
									    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				  	    					// The loading dialog is closed first, then the base
				  	    					// handler handles the failure.
				  	    					LoadDialog.getInstance(null).dismiss();
										    super.onFailure(statusCode, headers, responseString, throwable);
									    }
				  	    			});
				  				}
				  				@Override
				  				public void setLeftBtnClickListener() {
				  					// Cancel only closes the dialog; nothing is sent.
				  					ButtonDialog.getInstance(null).dismiss();
				  				}
				  	    	});
						}
					}, 200);
					break;
				}
			}
		});
	}
}
