/*
 * Serves each page's fragment and tab icon from the caller's list of PagerInfo.
 * PagerSlidingTabStrip detects the IconTabProvider interface and builds icon tabs from
 * getPageIconResId.
 */
package zone.yes.mclibs.widget.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of PagerInfo with icon tabs: each tab starts with the selected or unselected icon of its
 * PagerInfo.
 */
public class PagerAdapterIconWrapper extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private List<PagerInfo> mInfos;

    public PagerAdapterIconWrapper(FragmentManager fm, List<PagerInfo> infos) {
        super(fm);
        mInfos = infos;
    }

    @Override
    public Fragment getItem(int position) {
        return mInfos.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public int getPageIconResId(int position) {
        PagerInfo info = mInfos.get(position);
        // The icon follows the selected flag fixed when the PagerInfo was built. PagerInfo has no
        // setter for that flag, so a tab keeps the same icon on every rebuild.
        return info.isSelected() ? info.getSelectIcon() : info.getUnSelectIcon();
    }
}
