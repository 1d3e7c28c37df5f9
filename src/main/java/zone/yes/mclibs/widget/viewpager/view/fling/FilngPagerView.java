package zone.yes.mclibs.widget.viewpager.view.fling;

import android.content.Context;
import android.util.AttributeSet;

import zone.yes.mclibs.widget.viewpager.PagerView;

/**
 * Pager of the show styles of one list (gallery, timeline, grid): the style is switched by code,
 * so swipes and flings go to the lists and the outer pager, not to this one.
 */
public class FilngPagerView extends PagerView {

    public FilngPagerView(Context context) {
        super(context);
        setScrolled(false);
    }

    public FilngPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrolled(false);
    }
}
