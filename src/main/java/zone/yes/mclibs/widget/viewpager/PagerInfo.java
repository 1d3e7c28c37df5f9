package zone.yes.mclibs.widget.viewpager;

import android.support.v4.app.Fragment;

/**
 * One page of a tab pager: its fragment with either a title (text tabs) or a selected and an
 * unselected icon (icon tabs).
 */
public class PagerInfo {

    private String mTitle;
    private boolean mSelected;
    private int mSelectIcon;
    private int mUnSelectIcon;
    private Fragment mFragment;

    /**
     * @param selected whether the tab starts with its selected icon
     */
    public PagerInfo(boolean selected, int selectIcon, int unSelectIcon, Fragment fragment) {
        mSelected = selected;
        mSelectIcon = selectIcon;
        mUnSelectIcon = unSelectIcon;
        mFragment = fragment;
    }

    public PagerInfo(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public int getSelectIcon() {
        return mSelectIcon;
    }

    public int getUnSelectIcon() {
        return mUnSelectIcon;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
