/*
 * Supplies the rules an ItemTouchHelper asks for and passes finished gestures on. getMovementFlags
 * picks the allowed directions from the grid flag or the layout manager. onMove and onSwiped turn
 * gestures into adapter positions for mAdapter, and onSelectedChanged and clearView bracket each
 * drag or swipe on the holder. The callback keeps no state beyond the adapter and flag fixed at
 * construction.
 */
package zone.yes.mclibs.widget.listview.drag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag to reorder and swipe to remove, passed on to an ItemTouchHelperAdapter; holders
 * that implement ItemTouchHelperViewHolder are told when they are picked up and let go. A grid
 * (or the grid flag) drags in four directions and has no swipe.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Receives each move and dismiss as adapter positions; the callback does nothing else with the
     * data.
     */
    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Forces the four-way, no-swipe mode even when the layout manager is not a GridLayoutManager.
     */
    private final boolean mGrid;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this(adapter, false);
    }

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean grid) {
        mAdapter = adapter;
        mGrid = grid;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag starts on a long press of any item, so no drag handle is needed.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Only the flag is checked here. A GridLayoutManager without the flag still cannot swipe,
        // because getMovementFlags gives it swipe flags of 0.
        return !mGrid;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Either the flag or a GridLayoutManager selects four drag directions with swipe flags 0.
        // Lists instead drag up and down and swipe both ways, with START and END following the
        // layout direction.
        if (mGrid || recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap, so a header cannot be dropped among rows;
        // returning false tells the helper the move did not happen.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's return value is passed through, so the adapter decides whether the helper
        // treats the move as done.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes, and the adapter removes the item at that
        // position.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is told only on pickup, for a drag or a swipe state; the idle call is
        // skipped, and the release is reported through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        // The base call still runs so the helper's default handling keeps working.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base resets the item view's drag state first, and then the holder restores its own
        // look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
