/*
 * Receives item moves between positions and item dismissals at a position.
 */
package zone.yes.mclibs.widget.listview.drag;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
