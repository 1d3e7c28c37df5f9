/*
 * Listener for item clicks, item removals and the start of a drag on a RecyclerView view holder.
 */
package zone.yes.mclibs.widget.listview.drag;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemFocusListener {
	void onItemClick(View view, Object item, int postion);

	void onItemRemove(int postion);

	/**
	 * 开始拖动排序
	 *
	 * @param viewHolder
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
