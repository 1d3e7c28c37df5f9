package zone.yes.mclibs.widget.listview.drag;

/**
 * Implementers should undo in onItemClear whatever onItemSelected changed.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when this view holder has been selected for a move or swipe.
     */
    void onItemSelected();


    /**
     * Called when the move or swipe has completed and the active item state should be cleared.
     */
    void onItemClear();

}
