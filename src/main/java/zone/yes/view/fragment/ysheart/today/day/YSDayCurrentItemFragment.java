/*
 * Shows today's items as a single page inside a pager that cannot be swiped, reusing the card
 * screen of its parent with its own nav bar. initView retitles the bar and hides the right button.
 * It also widens the back area to twice the navigation height and fills the pager with one
 * YSDayCurrentItemListFragment. The left nav area returns with the slide-out animation.
 */
package zone.yes.view.fragment.ysheart.today.day;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.view.fragment.yscamera.cards.YSItemCardFragment;

public class YSDayCurrentItemFragment extends YSItemCardFragment
{

    public static final String TAG = YSDayCurrentItemFragment.class.getName();

    @Override
    protected void initView(View view) {
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        mViewPager = (PagerView) view.findViewById(R.id.camera_card_fragment);
        TextView takePhoto = (TextView) mNav.findViewById(R.id.nav_btn_right);
        takePhoto.setVisibility(View.GONE);
        TextView navTitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
        navTitle.setVisibility(View.VISIBLE);
        navTitle.setText(R.string.nav_bar_today_item);
        TextView navLeftBtn = (TextView) mNav.findViewById(R.id.nav_btn_left);
        navLeftBtn.setText(R.string.nav_bar_set_back);
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout)mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) navLeftBtn.getLayoutParams();
        backParams.width = backWidth;
        navLeftBtn.setLayoutParams(backParams);

        // Swiping is turned off, since the pager has only one page.
        mViewPager.setScrolled(false);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            // One list fragment is created per adapter, and getItem always returns that same
            // instance. getCount is 1, so only position 0 is requested.
            YSDayCurrentItemListFragment dayCurrentItemListFragment = new YSDayCurrentItemListFragment();
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return dayCurrentItemListFragment;
            }
        });
    }



    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the parent's click handling still applies, then the left nav
        // area goes back.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
        }
    }

}
