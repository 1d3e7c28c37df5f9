/*
 * Hosts the explore tab: a three-page pager holding the focus, recommend and rank fragments, an
 * icon tab strip, a shared nav bar and the bottom radio bar. Page changes arrive through the tab
 * strip's listener. It swaps the tab icons, records the current page in pagerIndex and
 * lastPosition, and sets the left nav icon for that page. Clicks on the nav buttons are passed to
 * the current page's fragment. A tap on the tab already showing, or on the explore radio button,
 * asks that fragment through onCallBack to scroll up or to refresh.
 */
package zone.yes.view.fragment.ysexplore;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.widget.viewpager.PagerAdapterIconWrapper;
import zone.yes.mclibs.widget.viewpager.PagerChangeListener;
import zone.yes.mclibs.widget.viewpager.PagerInfo;
import zone.yes.mclibs.widget.viewpager.PagerSlidingTabStrip;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.focus.YSFocusFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysexplore.rank.YSRankFragment;
import zone.yes.view.fragment.ysexplore.recommend.YSRecommendFragment;

public class YSTabExploreFragment extends YSAbstractMainFragment{

    public final static String TAG = YSTabExploreFragment.class.getName();
    private PagerView mViewPager;
    private TextView btnLeft,btnRight;
    private PagerSlidingTabStrip mIndicator;
    /**
     * Page descriptors in tab order. Index i here matches pager position i, tab button i in the
     * strip, and case i in getNavType.
     */
    private List<PagerInfo> explore;
    private RadioGroup mTabRadio;
    /**
     * Index of the current page, updated only in onPageSelected. onClick uses it to route nav
     * clicks to that page's fragment. It starts at 0, which matches the focus page shown first.
     */
    private int pagerIndex;
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}

    private enum NAV_TYPE{
        NAV_FOCUS,NAV_RECOMMEND,NAV_RANK,
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// The view is inflated and wired only once, then reused. The pager, listeners and child
    	// fragments therefore survive when the view is requested again.
    	if (contentView == null) {
    		mInflater = inflater;
    		contentView = inflater.inflate(R.layout.fragment_explore, container, false);
    		initView(contentView);
    		initListener();
            resetNavHeight(R.dimen.nav_height);
    	}
        return contentView;
    }

    private void initView(View view) {
        btnRight = (TextView) view.findViewById(R.id.nav_btn_right);
        btnLeft = (TextView) view.findViewById(R.id.nav_btn_left);
        mViewPager = (PagerView) view.findViewById(R.id.explore_content_pager);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.nav_content_pagerindicator);
        explore = new ArrayList<PagerInfo>();
        // Each PagerInfo pairs two tab icons with its page fragment. onPageSelected shows the
        // select icon on the current tab and the unselect icon on the previous one.
        PagerInfo focusPager = new PagerInfo(true,R.drawable.nav_red_following,R.drawable.nav_white_following,new YSFocusFragment());
        PagerInfo recommendPager = new PagerInfo(false,R.drawable.nav_red_recommend,R.drawable.nav_white_recommend,new YSRecommendFragment());
        PagerInfo rankPager = new PagerInfo(false,R.drawable.nav_red_rank,R.drawable.nav_white_rank,new YSRankFragment());
        explore.add(focusPager);explore.add(recommendPager);explore.add(rankPager);
        PagerAdapterIconWrapper adapter = new PagerAdapterIconWrapper(getChildFragmentManager(), explore);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setTabPaddingLeftRight(15);
        // With three pages, a limit of 3 covers both neighbours of any page, so each page fragment
        // is kept while the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mTabRadio = (RadioGroup) view.findViewById(R.id.main_radio);
        RadioButton radioHeart = (RadioButton) mTabRadio.findViewById(R.id.radio_explore);
        Drawable drawableTop = mContext.getResources().getDrawable(R.drawable.tab_explore_selected);
        // setCompoundDrawables draws with the drawable's own bounds. Without this call the icon
        // would have zero size.
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        radioHeart.setCompoundDrawables(null, drawableTop, null, null);
        btnRight.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setBackgroundResource(R.drawable.nav_explore_location);
        // Matches the focus page shown first, before any page-selected callback has run.
        loadNavButton(NAV_TYPE.NAV_FOCUS);
    }

    private void initListener() {
        mIndicator.setOnPageChangeListener(new PagerChangeListener() {
            @Override
            public void onPageSelected(int position, LinearLayout tabContainer) {
                pagerIndex = position;
                ImageButton selectedButton = (ImageButton)tabContainer.getChildAt(position);
                selectedButton.setImageResource(explore.get(position).getSelectIcon());
                // Skips the reset when lastPosition is not a valid tab or the same page is
                // reselected. Example: moving from page 0 to page 2 gives tab 2 its select icon
                // and tab 0 its unselect icon. lastPosition then becomes 2 and the left button
                // gets the list icon.
                if (lastPosition < explore.size() && lastPosition != position){
                    ImageButton lastButton = (ImageButton)tabContainer.getChildAt(lastPosition);
                    lastButton.setImageResource(explore.get(lastPosition).getUnSelectIcon());
                }
                lastPosition = position;
                loadNavButton(getNavType(position));
            }

            @Override
            public void onPageClickListener(int position, View view) {
                // A tap on the tab already showing only asks its fragment to scroll. Any other tap
                // switches pages.
                if (CollectionUtil.getObjectAt(pagerIndex,explore) != null && lastPosition == position){
                    YSAbstractMainFragment currentFragment = (YSAbstractMainFragment)explore.get(position).getFragment();
                    // 0: scroll the current page back to the top
                    currentFragment.onCallBack(0);
                    return;
                }
                if (mViewPager.getAdapter() != null){
                    mViewPager.setCurrentItem(position);
                    // Sets the left icon right away; onPageSelected sets it again for the same
                    // position.
                    loadNavButton(getNavType(position));
                }
            }
        });
    }

    /**
     * Maps a pager position to its nav type. Any position outside 0..2 yields null.
     */
    private NAV_TYPE getNavType(int pager){
        NAV_TYPE navType = null;
        switch (pager){
            case 0:
                navType = NAV_TYPE.NAV_FOCUS;
                break;
            case 1:
                navType = NAV_TYPE.NAV_RECOMMEND;
                break;
            case 2:
                navType = NAV_TYPE.NAV_RANK;
                break;
        }
        return navType;
    }

    /**
     * Only the left button changes per page. The right button keeps the location icon set in
     * initView.
     */
    private void loadNavButton(NAV_TYPE type){
        switch (type){
            case NAV_FOCUS:
                btnLeft.setBackgroundResource(R.drawable.nav_explore_plus);
                break;
            case NAV_RECOMMEND:
                btnLeft.setBackgroundResource(R.drawable.nav_explore_info);
                break;
            case NAV_RANK:
                btnLeft.setBackgroundResource(R.drawable.nav_explore_list);
                break;
        }
    }

	@Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
        // Both nav buttons are handled by the current page's fragment, found through pagerIndex.
        // On the focus page they open group creation or topic search.
        case R.id.nav_layout_left:
            if (CollectionUtil.getObjectAt(pagerIndex,explore) != null) {
                YSAbstractMainFragment fragment = (YSAbstractMainFragment) explore.get(pagerIndex).getFragment();
                fragment.onClick(v);
            }
            break;
        case R.id.nav_layout_right:
            if (CollectionUtil.getObjectAt(pagerIndex,explore) != null) {
                YSAbstractMainFragment fragment = (YSAbstractMainFragment) explore.get(pagerIndex).getFragment();
                fragment.onClick(v);
            }
            break;
        case R.id.iv_fragment_elephant_prompt:
            // Opens the about page over the current content. Its arguments carry the back icon
            // flag, the exit animation, the back and title strings, and the page address.
            YSAboutFragment fragment = new YSAboutFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("showBackIcon",true);
            bundle.putInt("backAnim",R.anim.next_bottom_out);
            bundle.putInt("backRes",R.string.nav_bar_set_back);
            bundle.putInt("titleRes",R.string.nav_bar_explore_about_focus);
            bundle.putString("urlStr","http://static-host.example/community/topic-intro-following.html");
            fragment.setArguments(bundle);
            mCallback.addContent(fragment, R.anim.next_bottom_in);
            break;
			// The other bottom tabs switch the main content. The explore tab itself acts on its
			// current page instead.
			case R.id.radio_heart:
			case R.id.radio_camera:
			case R.id.radio_chat:
			case R.id.radio_me:
				switchContent(v.getId());
				break;
			case R.id.radio_explore:
				// Tapping the explore tab while it is already shown refreshes the current page
				// rather than switching anything.
				if (CollectionUtil.getObjectAt(pagerIndex,explore) != null) {
                    YSAbstractMainFragment currentFragment = (YSAbstractMainFragment) explore.get(pagerIndex).getFragment();
                    // 1: refresh the current page
                    currentFragment.onCallBack(1);
                }
				break;
		}
    }
    
}
