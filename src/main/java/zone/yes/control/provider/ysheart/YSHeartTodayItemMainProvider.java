/*
 * Builds a list cell for one day event, fills it, and opens a screen for that event when it is
 * tapped. newView inflates the cell and stores a ViewHolder in the view's tag. bindView reads that
 * holder back, so it needs a view made by newView. Each part of the cell is redrawn only when
 * ViewUtil.shouldRedraw reports a change for its key, and the view's tag is then set to that same
 * key. onItemClick picks a fragment by the event's type and adds it to the MainActivity taken from
 * ToastDialog's context, using a slide-in animation.
 */
package zone.yes.control.provider.ysheart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.provider.YSContainerItemProvider;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystoday.YSDayEventEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.today.day.YSDayActiveUserFragment;
import zone.yes.view.fragment.ysheart.today.day.YSDayCurrentItemFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;

/**
 * 主事件
 */

public class YSHeartTodayItemMainProvider implements YSContainerItemProvider.YSHeartTodayItemProvider<YSDayEventEntity> {
	@Override
	public View newView(Context context, ViewGroup viewGroup) {
		// The layout is inflated with a null parent, so the viewGroup argument is never used and
		// the cell is not attached here.
		View contentView = LayoutInflater.from(context).inflate(R.layout.cell_listview_today_main, (ViewGroup) null);
		ViewHolder holder = new ViewHolder();
		holder.img_bg = (ImageView) contentView.findViewById(R.id.img_today_main_bg);
		holder.txt_title = (TextView) contentView.findViewById(R.id.tv_today_main_title);
		holder.txt_content = (TextView) contentView.findViewById(R.id.tv_today_main_content);
		// bindView casts this tag back to ViewHolder to reach the child views.
		contentView.setTag(holder);
		return contentView;
	}

	@Override
	public void bindView(View contentView, int positon, YSDayEventEntity dataEvent) {
		ViewHolder holder = (ViewHolder) contentView.getTag();
		// The raw thumb URL is the key. The image request adds a "!360x360" suffix to that URL.
		if (ViewUtil.shouldRedraw(holder.img_bg, dataEvent.thumb)) {
			holder.img_bg.setTag(dataEvent.thumb);
			ImageLoader.getInstance().displayImage(dataEvent.thumb + "!360x360", new ImageLoaderViewAware(holder.img_bg), new YSImageLoadingListener(200));
		}
		// The key is a string join of the event's hashCode and its title. For example, hashCode 42
		// and title "Run" give "42Run". The title goes into txt_content, and the badge below goes
		// into txt_title.
		if (ViewUtil.shouldRedraw(holder.txt_content, dataEvent.hashCode() + dataEvent.title)) {
			holder.txt_content.setTag(dataEvent.hashCode()+dataEvent.title );
			holder.txt_content.setText(dataEvent.title);
		}
		if (ViewUtil.shouldRedraw(holder.txt_title, dataEvent.hashCode() + dataEvent.badge)) {
			holder.txt_title.setTag(dataEvent.hashCode()+dataEvent.badge);
			holder.txt_title.setText(dataEvent.badge);
		}
	}

	@Override
	public void onItemClick(View contentView, int positon, YSDayEventEntity dataEvent) {
		// A type without a case here does nothing on tap.
		switch (dataEvent.type) {
			case TODAY_ITEM:
				YSDayCurrentItemFragment fragment1 = new YSDayCurrentItemFragment();
				((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment1, R.anim.next_right_in);
				break;
			case ACTIVE_USER:
				YSDayActiveUserFragment fragment2 = new YSDayActiveUserFragment();
				((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment2, R.anim.next_right_in);
				break;
			// The single event object is wrapped in a one-element list, so cellPosition 0 points
			// at it and entity_id is taken from that same object.
			case ITEM:
				YSItemDetailWrapFragment fragment3 = new YSItemDetailWrapFragment();
				ArrayList<YSObjectEntity> itemLites3 = new ArrayList<YSObjectEntity>();
				itemLites3.add(dataEvent.object);
				Bundle bundle3 = new Bundle();
				bundle3.putParcelableArrayList("itemLites", itemLites3);
				bundle3.putInt("cellPosition", 0);
				bundle3.putBoolean("backNotByEventBus", true);
				bundle3.putInt("entity_id",itemLites3.get(0).id);
				fragment3.setArguments(bundle3);
				((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment3, R.anim.next_right_in);
				// This is the only branch that clears the shared Variable.measure_flag.
				Variable.measure_flag = false;
				break;
			case TOPIC:
				// The topic fragment gets a new tag entity whose t field holds the event object's
				// id.
				YSItemTagEntity itemTagEntity = new YSItemTagEntity();
				itemTagEntity.t = dataEvent.object.id;
				YSTopicFragment fragment4 = new YSTopicFragment();
				Bundle bundle4 = new Bundle();
				bundle4.putParcelable("topic", itemTagEntity);
				fragment4.setArguments(bundle4);
				((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment4, R.anim.next_right_in);
				break;
		}
	}


	/**
	 * Keeps the cell's child views so bindView does not have to look them up again.
	 */
	class ViewHolder {
		private ImageView img_bg;
		private TextView txt_title;
		private TextView txt_content;
	}

}
