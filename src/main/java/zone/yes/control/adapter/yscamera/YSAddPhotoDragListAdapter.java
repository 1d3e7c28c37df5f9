/*
 * Runs a drag-sortable list of photos, each row holding an image and an editable caption stored in
 * its Pic's d field. RecyclerView binds rows from mItems, an ItemTouchHelper-style caller reorders
 * or dismisses them, and clicks and removals go to the OnItemFocusListener. Rows are added only
 * through addItem, and the edited captions are read back through getItemData.
 */
package zone.yes.control.adapter.yscamera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zone.yes.R;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.listview.drag.ItemTouchHelperAdapter;
import zone.yes.mclibs.widget.listview.drag.ItemTouchHelperViewHolder;
import zone.yes.mclibs.widget.listview.drag.OnItemFocusListener;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;

public class YSAddPhotoDragListAdapter extends RecyclerView.Adapter<YSAddPhotoDragListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private final List<YSItemEntity.Pic> mItems = new ArrayList<>();

    private final OnItemFocusListener mItemFocusListener;

    /**
     * Unlike the grid adapter, the list starts empty and has no add row.
     */
    public YSAddPhotoDragListAdapter(Context context, OnItemFocusListener focusListener) {
        mItemFocusListener = focusListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_item_view_drag_list, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(layout);

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The position is looked up when the tap happens, so a reordered row reports its current
        // index; taps on indexes past the list end are dropped.
        holder.handleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getLayoutPosition() < mItems.size()) {
                    mItemFocusListener.onItemClick(view, mItems.get(holder.getLayoutPosition()), holder.getLayoutPosition());
                }
            }
        });

        holder.editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Captions are saved only when the field loses focus; stale positions are
                    // skipped.
                    if (holder.getLayoutPosition() >= 0 && holder.getLayoutPosition() < mItems.size()) {
                        // Writes into the shared Pic object, so the list returned by getItemData
                        // reflects the edit once focus has moved away.
                        mItems.get(holder.getLayoutPosition()).d = holder.editView.getText().toString();
                    }
                }
            }
        });

        // Setting the text on every bind, including the empty case, keeps a recycled row from
        // showing the previous row's caption.
        if(!TextUtils.isEmpty(mItems.get(holder.getLayoutPosition()).d)){
            holder.editView.setText(mItems.get(holder.getLayoutPosition()).d);
        } else {
            holder.editView.setText("");
        }

        String imgUri = "file://" + mItems.get(position).u;
        // Paths under IMAGE_ADOBE_PATH are evicted from the disk and memory caches first, so a
        // file rewritten in place is decoded again.
        if (imgUri.contains(FileUtil.IMAGE_ADOBE_PATH)) {
            DiskCacheUtils.removeFromCache(imgUri, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(imgUri, ImageLoader.getInstance().getMemoryCache());
        }
        ImageLoader.getInstance().displayImage(imgUri, new ImageLoaderViewAware(holder.handleView));
        // Resets any horizontal shift left on a recycled row, so it is bound at its normal
        // position.
        holder.layoutView.setTranslationX(0);
    }

    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
        if (mItemFocusListener != null) {
            // Reports the index the row had before removal; skipped when the adapter was built
            // without a listener.
            mItemFocusListener.onItemRemove(position);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the two end positions are exchanged; a move spanning several rows swaps the
        // endpoints and leaves the rows in between where they are, unlike the grid adapter's
        // stepwise shift.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final View itemView;
        public final EditText editView;
        public final ImageView handleView;
        public final LinearLayout layoutView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            editView = (EditText) itemView.findViewById(R.id.cell_txt);
            handleView = (ImageView) itemView.findViewById(R.id.cell_img);
            layoutView = (LinearLayout) itemView.findViewById(R.id.cell_layout);
        }

        /**
         * Dragging and release change nothing in this row's appearance.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    public List<YSItemEntity.Pic> getItemData() {
        return mItems;
    }

    /**
     * Inserts at the given index without a range check, so position must lie between zero and the
     * current size.
     */
    public void addItem(YSItemEntity.Pic pic, int position) {
        mItems.add(position, pic);
        notifyItemInserted(position);
    }
}
