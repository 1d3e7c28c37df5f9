/*
 * Adapter for a list where each row is a SetGridEntity holding up to three SetEntity slots, one
 * for each GraphicButton in the cell layout. getView inflates a cell once and caches its three
 * buttons in a ViewHolder stored as the view's tag. It attaches click listeners once, then on
 * every bind writes the row position under the POSITION key and refreshes the buttons. A click
 * indexes datas by the first position id. When that slot's image matches a known drawable, it
 * hands a new profile, like or settings fragment to the YSOnListListener with a slide-in
 * animation. Rows appear only after setDatas is called; until then getCount is zero.
 */
package zone.yes.control.adapter.ysuser.set;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import zone.yes.R;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.button.GraphicButton;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.ysuser.me.like.YSMeLikeFragment;
import zone.yes.view.fragment.ysuser.me.profile.YSMeProfileFragment;
import zone.yes.view.fragment.ysuser.me.set.YSMeSetFragment;

/**
 * 我的==》个人中心 ==》个人信息  ||  我的获赞 || 设置 adapter
 *
 */

public class YSUserMeMineAdapter extends BaseAdapter {
	private final String TAG = YSUserMeMineAdapter.class.getName();
	private LayoutInflater inflater;
	private Context mContext;
	private int drawableTopHeight;
	/**
	 * Tag key under which getView stores each cell's row position; the same key is given to every
	 * OnConvertViewClickListener the adapter creates.
	 */
	private final int POSITION = 251658241;
	
	/**
	 * One list row; a null slot leaves its button invisible.
	 */
	public class SetGridEntity {
		public SetEntity setEntity_01;
		public SetEntity setEntity_02;
		public SetEntity setEntity_03;
	}
	
	/**
	 * img is a drawable resource id loaded through getDrawable; title is the value passed to
	 * setText.
	 */
	public class SetEntity {
		public int img;
		public int title;
		
		public SetEntity(int img,int title){
			this.img = img;
			this.title = title;
		}
	}
	
	private SetGridEntity[] datas;
	private YSOnListListener fragment_callback;
	private int column;
	
	class ViewHolder {
		public GraphicButton gbtn_01;
		public GraphicButton gbtn_02;
		public GraphicButton gbtn_03;
	}
	
	
	public YSUserMeMineAdapter(Context context, YSOnListListener fragment_callback){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Pixel size used as both the width and the height of every button's top drawable.
		drawableTopHeight = context.getResources().getDimensionPixelSize(R.dimen.me_mine_height);
		this.fragment_callback = fragment_callback;
		this.mContext = context;
		column = 3;
	}
	
	
	public void setDatas(SetGridEntity[] mDatas){
		this.datas = mDatas;
	}

	@Override
	public int getCount() {
		if(datas != null) {
			return datas.length;
		} else {
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed, so row data reach the views only through datas in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Listeners are attached only here, on first inflation, so a recycled view keeps the
			// ones it was given and only its POSITION tag changes per bind.
			convertView = inflater.inflate(R.layout.cell_girdview_mine,null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
			setOnItemClickListener(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rewritten on every bind, recycled views included, so the stored position matches the row
		// currently shown.
		convertView.setTag(POSITION, position);
		// Relies on datas being set; getCount returns 0 while it is null, so no row is requested
		// then.
		SetGridEntity gridEntity = datas[position];
		setHolderValue(holder, convertView, gridEntity);
		
		return convertView;
	}
	
	private ViewHolder initViewHolder(View view){
		ViewHolder holder = new ViewHolder();

		holder.gbtn_01 = (GraphicButton) view.findViewById(R.id.gbtn_mine_01);
		holder.gbtn_02 = (GraphicButton) view.findViewById(R.id.gbtn_mine_02);
		holder.gbtn_03 = (GraphicButton) view.findViewById(R.id.gbtn_mine_03);

		return holder;
	}
	
	private void setHolderValue(ViewHolder holder, View convertView,
			SetGridEntity gridEntity) {

		// One buffer is shared by all three slots, so each button's key also contains the keys of
		// the slots before it; img + title is int addition, so img 10 and title 3 append "13".
		StringBuffer buffer = new StringBuffer();
		if (gridEntity.setEntity_01 != null) {

			buffer.append(gridEntity.setEntity_01.img
					+ gridEntity.setEntity_01.title);

			holder.gbtn_01.setVisibility(View.VISIBLE);
			// Only when shouldRedraw returns true is the key stored as the button's tag and the
			// text and drawable reset.
			if (ViewUtil.shouldRedraw(holder.gbtn_01, buffer.toString())) {
				holder.gbtn_01.setTag(buffer.toString());
				holder.gbtn_01.setText(gridEntity.setEntity_01.title);
				
				Drawable drawableTop = mContext.getResources().getDrawable(gridEntity.setEntity_01.img);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// here or the icon has no size.
				drawableTop.setBounds(0, 0, drawableTopHeight, drawableTopHeight);
				holder.gbtn_01.setCompoundDrawables(null, drawableTop, null, null);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining buttons
			// stay in their columns.
			holder.gbtn_01.setVisibility(View.INVISIBLE);
		}

		if (gridEntity.setEntity_02 != null) {

			buffer.append(gridEntity.setEntity_02.img
					+ gridEntity.setEntity_02.title);

			holder.gbtn_02.setVisibility(View.VISIBLE);
			if (ViewUtil.shouldRedraw(holder.gbtn_02, buffer.toString())) {
				holder.gbtn_02.setTag(buffer.toString());
				holder.gbtn_02.setText(gridEntity.setEntity_02.title);
				
				Drawable drawableTop = mContext.getResources().getDrawable(gridEntity.setEntity_02.img);
				drawableTop.setBounds(0, 0, drawableTopHeight, drawableTopHeight);
				holder.gbtn_02.setCompoundDrawables(null, drawableTop, null, null);
			}
		} else {
			holder.gbtn_02.setVisibility(View.INVISIBLE);
		}
		
		if (gridEntity.setEntity_03 != null) {

			buffer.append(gridEntity.setEntity_03.img
					+ gridEntity.setEntity_03.title);

			holder.gbtn_03.setVisibility(View.VISIBLE);
			if (ViewUtil.shouldRedraw(holder.gbtn_03, buffer.toString())) {
				holder.gbtn_03.setTag(buffer.toString());
				holder.gbtn_03.setText(gridEntity.setEntity_03.title);
				
				Drawable drawableTop = mContext.getResources().getDrawable(gridEntity.setEntity_03.img);
				drawableTop.setBounds(0, 0, drawableTopHeight, drawableTopHeight);
				holder.gbtn_03.setCompoundDrawables(null, drawableTop, null, null);
			}
		} else {
			holder.gbtn_03.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置点击事件
	 * 
	 * @param holder
	 * @param convertView
	 */
	private void setOnItemClickListener(ViewHolder holder, View convertView) {
		
		holder.gbtn_01.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
		    @Override
			public void onClickCallBack(View registedView,int... positionIds) {
		    	// Opens the profile screen only if slot one of the clicked row shows the profile
		    	// icon; any other image does nothing.
		    	if(R.drawable.mine_profile == datas[positionIds[0]].setEntity_01.img){
		    		YSMeProfileFragment fragment = new YSMeProfileFragment();
					fragment_callback.addContent(fragment, R.anim.next_right_in);
		    	}
			}
		});
		
		holder.gbtn_02.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
		    @Override
			public void onClickCallBack(View registedView,int... positionIds) {
		    	// Same check for slot two, against the like icon.
		    	if(R.drawable.mine_like == datas[positionIds[0]].setEntity_02.img){
		    		YSMeLikeFragment fragment = new YSMeLikeFragment();
					fragment_callback.addContent(fragment, R.anim.next_right_in);
		    	}
			}
		});
		
		holder.gbtn_03.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
			
		    @Override
			public void onClickCallBack(View registedView,int... positionIds) {
		    	// Same check for slot three, against the settings icon.
		    	if(R.drawable.mine_setting == datas[positionIds[0]].setEntity_03.img){
		    		YSMeSetFragment fragment = new YSMeSetFragment();
					fragment_callback.addContent(fragment, R.anim.next_right_in);
		    	}
			}
		});

	}

}
