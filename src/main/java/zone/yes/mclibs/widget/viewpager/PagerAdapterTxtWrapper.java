package zone.yes.mclibs.widget.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of PagerInfo with text tabs titled by PagerInfo. The list is the caller's own, so
 * removeItem also drops the entry from it and the caller's indexes stay those of the pager.
 */
public class PagerAdapterTxtWrapper extends FragmentPagerAdapter {

    private List<PagerInfo> mInfos;

    public PagerAdapterTxtWrapper(FragmentManager fm, List<PagerInfo> infos) {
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
    public CharSequence getPageTitle(int position) {
        return mInfos.get(position).getTitle();
    }

    /** Drops the page; call notifyDataSetChanged after it. */
    public void removeItem(int position) {
        mInfos.remove(position);
    }

    /** Fragments are tagged by identity, so a page moved by a removal keeps its own fragment. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < mInfos.size(); i++) {
            if (mInfos.get(i).getFragment() == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
