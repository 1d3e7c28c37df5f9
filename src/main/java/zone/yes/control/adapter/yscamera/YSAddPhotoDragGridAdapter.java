/*
 * Runs a drag-sortable photo grid whose last cell is always a plus-button "add" entry, marked by a
 * Pic whose u is ADD_PHOTO_ICON rather than a file path. RecyclerView binds cells from mItems, an
 * ItemTouchHelper-style caller drives onItemMove and onItemDismiss, and clicks and removals are
 * reported to the OnItemFocusListener. New photos are inserted just before the add cell so it
 * stays last. The showClearIcon flag, shared by binding, addItems and the clear button, decides
 * whether photo cells show their remove icon.
 */
package zone.yes.control.adapter.yscamera;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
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

/**
 * Keeps the add cell at the end; onItemMove refuses to drop onto it, and addItems inserts ahead of
 * it.
 */
public class YSAddPhotoDragGridAdapter extends RecyclerView.Adapter<YSAddPhotoDragGridAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private static final String ADD_PHOTO_ICON = "add_photo_icon";
    private final List<YSItemEntity.Pic> mItems = new ArrayList<>();

    private boolean showClearIcon = false;
    private final OnItemFocusListener mItemFocusListener;

    public YSAddPhotoDragGridAdapter(Context context, OnItemFocusListener focusListener) {
        // The grid starts with two entries: one picture at a fixed external-storage path, then the
        // add cell.
        final YSItemEntity.Pic pic = new YSItemEntity.Pic(Environment.getExternalStorageDirectory().getPath() + File.separator + FileUtil.IMAGE_ADOBE_PATH + FileUtil.IMAGE_ADOBE_PICTURE[0]);
        final YSItemEntity.Pic addPic = new YSItemEntity.Pic(ADD_PHOTO_ICON);
        mItemFocusListener = focusListener;
        mItems.add(pic);
        mItems.add(addPic);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_item_view_drag_grid, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(layout);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.handleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current layout position is read at click time, so a cell that was
                // moved reports where it is now; stale positions past the list end are ignored.
                if (holder.getLayoutPosition() < mItems.size()) {
                    if (!ADD_PHOTO_ICON.equals(mItems.get(holder.getLayoutPosition()).u)) {
                        mItemFocusListener.onItemClick(view, mItems.get(holder.getLayoutPosition()), holder.getLayoutPosition());
                    } else {
                        // The add cell reports a null Pic so the listener can tell "add a photo"
                        // apart from a tap on a picture.
                        mItemFocusListener.onItemClick(view, null, holder.getLayoutPosition());
                    }
                }
            }
        });

        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal needs at least one photo besides the default picture and the add cell.
                // With exactly three entries, removing one leaves two, so every clear icon is
                // hidden before the dismissal.
                if (mItems.size() > 2) {
                    if (holder.getLayoutPosition() < mItems.size()) {
                        if (mItems.size() == 3) {
                            showClearIcon = false;
                            notifyDataSetChanged();
                        }
                        onItemDismiss(holder.getLayoutPosition());
                    }
                }
            }
        });

        if (ADD_PHOTO_ICON.equals(mItems.get(position).u)) {
            holder.clearView.setVisibility(View.GONE);
            holder.handleView.setImageBitmap(null);
            holder.handleView.setBackgroundResource(R.drawable.as_item_circle_plus);
        } else {
            holder.handleView.setBackgroundResource(0);
            holder.clearView.setVisibility(View.VISIBLE);

            String imgUri = "file://" + mItems.get(position).u;
            // Images under IMAGE_ADOBE_PATH are evicted from both caches before display, so a file
            // rewritten at the same path is read again instead of shown from cache.
            if (imgUri.contains(FileUtil.IMAGE_ADOBE_PATH)) {
                DiskCacheUtils.removeFromCache(imgUri, ImageLoader.getInstance().getDiskCache());
                MemoryCacheUtils.removeFromCache(imgUri, ImageLoader.getInstance().getMemoryCache());
            }
            ImageLoader.getInstance().displayImage(imgUri, new ImageLoaderViewAware(holder.handleView));
            // Photo cells show the clear icon only while showClearIcon is set; the add cell never
            // shows it.
            if (!showClearIcon) {
                holder.clearView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
        if (mItemFocusListener != null) {
            // The listener receives the index the item had before removal; the callback is skipped
            // when no listener was given.
            mItemFocusListener.onItemRemove(position);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (ADD_PHOTO_ICON.equals(mItems.get(toPosition).u)) {
            return false;
        }

        // shift the moved item step by step so the items in between keep their order
        int front, behind;
        front = fromPosition > toPosition ? toPosition : fromPosition;
        behind = fromPosition > toPosition ? fromPosition : toPosition;
        // Example: moving 0 to 2 swaps (0,1) then (1,2), so the dragged item lands at 2 and the
        // old items 1 and 2 shift to 0 and 1.
        if (fromPosition < toPosition) {
            for (int i = front; i < behind; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = behind; i > front; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final ImageView handleView;
        public final ImageView clearView;
        /**
         * Captured from the layout's left margin once, then used for all four sides when restoring
         * after a drag.
         */
        public int margins;

        public ItemViewHolder(View itemView) {
            super(itemView);
            clearView = (ImageView) itemView.findViewById(R.id.drag_clear);
            handleView = (ImageView) itemView.findViewById(R.id.drag_handle);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handleView.getLayoutParams();
            margins = params.leftMargin;
        }

        @Override
        public void onItemSelected() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handleView.getLayoutParams();
            // Halving the margins enlarges the image while the cell is dragged, for example 8
            // becomes 4 on every side.
            params.setMargins(margins / 2, margins / 2, margins / 2, margins / 2);
            handleView.setLayoutParams(params);
        }

        @Override
        public void onItemClear() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handleView.getLayoutParams();
            params.setMargins(margins, margins, margins, margins);
            handleView.setLayoutParams(params);
        }
    }

    /**
     * Returns the backing list itself, including the add cell; changes made through it trigger no
     * adapter notification.
     */
    public List<YSItemEntity.Pic> getItemData() {
        return mItems;
    }

    public void addItem(YSItemEntity.Pic pic, int position) {
        mItems.add(position, pic);
        notifyItemInserted(position);
    }

    public void addItems(List<YSItemEntity.Pic> pics) {
        if (pics.size() > 1) {
            showClearIcon = true;
        }
        for (int i = 0, length = pics.size(); i < length; i++) {
            // Each photo goes in at size minus one, just before the add cell. Example: [pic, add]
            // plus [a, b] gives [pic, a, add], then [pic, a, b, add]. The clear icon is switched
            // on only when more than one photo is added at once.
            addItem(pics.get(i), mItems.size() - 1);
        }
    }

    public void removeAllItem() {
        // Removing from the end keeps the lower indices valid. The add cell is removed too and the
        // listener is told about every index, so the add cell is appended again afterwards.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            onItemDismiss(i);
        }
        final YSItemEntity.Pic addPic = new YSItemEntity.Pic(ADD_PHOTO_ICON);
        mItems.add(addPic);
        notifyItemInserted(mItems.size() - 1);
    }
}
