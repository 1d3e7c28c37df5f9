/*
 * Shows a one-page pager that holds a single YSItemCardListFragment, below a black navigation bar
 * with the right button hidden and a left button that goes back. onCreateView inflates the layout
 * only once and keeps it in contentView, then calls initView to set up the bar and the pager.
 * onClick handles the left bar area by calling onBack with the slide-right-out animation.
 */
package zone.yes.view.fragment.yscamera.cards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSItemCardFragment extends YSAbstractMainFragment {

    public static final String TAG = YSItemCardFragment.class.getName();

    protected LinearLayout mNav;
    protected PagerView mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only while contentView is null, so a later onCreateView call
        // returns the cached tree without running initView or resetNavHeight again.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_camera_cards, container, false);

            initView(contentView);
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    protected void initView(View view) {

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        mViewPager = (PagerView) view.findViewById(R.id.camera_card_fragment);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);

        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_camera_past);

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);

        // The left area and the back text are both set to twice the navigation height dimension;
        // for example, a 48px height gives a 96px wide back area.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The cast assumes that nav_layout_left sits directly in a RelativeLayout and that the
        // back text sits in a LinearLayout; any other parent would throw a ClassCastException
        // here.
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) back.getLayoutParams();
        params.width = backWidth;
        back.setLayoutParams(params);

        mViewPager.setScrolled(false);

        // getChildFragmentManager nests the page under this fragment, and the adapter returns the
        // same list fragment instance, created with the adapter, for its only page.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            YSItemCardListFragment cardListFragment = new YSItemCardListFragment();

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return cardListFragment;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
