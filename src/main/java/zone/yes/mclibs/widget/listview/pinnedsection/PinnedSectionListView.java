package zone.yes.mclibs.widget.listview.pinnedsection;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView that keeps the current section's row pinned at its top: the served de.halfbit list
 * under the app's name. Adapters implement the inherited PinnedSectionListAdapter.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
