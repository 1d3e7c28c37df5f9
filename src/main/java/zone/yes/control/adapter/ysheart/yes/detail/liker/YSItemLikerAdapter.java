/*
 * Fills a grid of users who liked an item: each cell shows the user's avatar and a shortened
 * nickname, and a tap opens that user's profile fragment. getView inflates a cell only when no
 * recycled view is given, and then builds its ViewHolder and click listener once. On every call it
 * stores the row position under the POSITION tag key and binds the user found at that position in
 * datas. The click listener is built with the same key, and its callback looks the user up in
 * datas by the clicked position and passes it in a Bundle to a new YSUserFragment added through
 * activity_callback.
 */
package zone.yes.control.adapter.ysheart.yes.detail.liker;

import android.content.Context;
import android.os.Bundle;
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
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.ysuser.YSUserFragment;

public class YSItemLikerAdapter extends YSObjectAdapter {

	private final String TAG = YSItemLikerAdapter.class.getName();
	// 点击位置标识
	private final int POSITION = 0x0f000001;

	public YSItemLikerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.cell_gridview_item_liker, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
			setOnItemClickListener(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on every bind, not only on inflate, because a recycled cell now shows a
		// different row and its click must resolve to this position.
		convertView.setTag(POSITION, position);
		YSUserEntity userEntity = (YSUserEntity) datas.get(position);
		setViewHolderValue(holder, userEntity);
		return convertView;
	}

	private ViewHolder initViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.gridview_item_liker_txt);
		holder.avatar = (ImageView) convertView.findViewById(R.id.gridview_item_liker_img);
		return holder;
	}
	
	/**
	 * 描述：设置好view控件的值
	 */
	private void setViewHolderValue(ViewHolder holder, YSUserEntity userEntity) {
		// Loading is skipped when ViewUtil.shouldRedraw says no. The raw avatar URL is set as the
		// view's tag right after, so the next check on a reused view has the last bound value to
		// compare against.
		if (ViewUtil.shouldRedraw(holder.avatar, userEntity.avatar)) {
			holder.avatar.setTag(userEntity.avatar);
			// When the avatar flag passes compareAvatarFlag, the suffix "!100" is appended to the
			// URL; otherwise the URL is loaded as is.
			String s = StringUtil.compareAvatarFlag(userEntity.avatarFlag) ? userEntity.avatar
					+ "!100" : userEntity.avatar;
			ImageLoader.getInstance().displayImage(s,
					new ImageLoaderViewAware(holder.avatar),
					new YSImageLoadingListener(100) {
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed load is only logged, and the image view is left as the
							// loader leaves it.
							YSLog.i(TAG, TAG + "------------> error photo url"
									+ imageUri);
						}
					});
		}
		if (ViewUtil.shouldRedraw(holder.name, userEntity.nickname)) {
			holder.name.setTag(userEntity.nickname);
			String nickname = userEntity.nickname;
			// Names longer than six characters are cut to their first six plus "...", e.g.
			// "abcdefgh" shows as "abcdef...", while a six-character name shows whole.
			holder.name.setText(nickname.length() > 6 ? nickname.substring(0, 6) + "..." : nickname);
		}
	}

	// view的点击事件处理
	private void setOnItemClickListener(View convertView) {
		convertView.setOnClickListener(new OnConvertViewClickListener(convertView,
				POSITION) {

			@Override
			public void onClickCallBack(View registedView, int... positionIds) {
				YSUserFragment userFragment = new YSUserFragment();
				Bundle bundle = new Bundle();
				// The user is read from datas at click time rather than captured when the listener
				// was attached, because the listener is set once per cell view and that view is
				// reused for other rows.
				YSUserEntity userEntity = (YSUserEntity) datas.get(positionIds[0]);
				bundle.putParcelable("userEntity", userEntity);
				bundle.putInt("entity_id", userEntity.id);
				userFragment.setArguments(bundle);
				// Both the parcelable entity and its id go into the arguments before the fragment
				// is added with the next_right_in animation.
				activity_callback.addContent(userFragment, R.anim.next_right_in);
			}
		});
	}

	class ViewHolder {
		public ImageView avatar;
		public TextView name;
	}
}
