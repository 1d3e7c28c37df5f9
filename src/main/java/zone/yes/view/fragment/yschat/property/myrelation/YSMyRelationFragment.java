/*
 * Hosts the following list and the group list as two pages of a FilngPagerView, switched by a
 * two-button RadioGroup under a shared nav bar. onCreateView inflates once and runs initView and
 * initViewData. It then moves the pager down by the nav height and, from KitKat on, moves the
 * switch below the status bar. The pages come from a FragmentPagerAdapter on the child fragment
 * manager, so the following page finds this fragment as its parent and hides its own nav. Checking
 * a radio button jumps to its page and swaps the two buttons' text colors; the nav's left and
 * right areas go back or open YSMyLookupFragment.
 */
package zone.yes.view.fragment.yschat.property.myrelation;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.property.mylookup.YSMyLookupFragment;

public class YSMyRelationFragment extends YSAbstractMainFragment {

    public final static String TAG = YSMyRelationFragment.class.getName();

    private FilngPagerView filngPagerView;

    private RadioGroup rgRelationSwitch;
    private RadioButton rbRelationFollowing;
    private RadioButton rbRelationGroup;

    private LinearLayout mNav;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its margin changes are built only on the first call; later calls return the
        // same contentView unchanged.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_chat_my_relation, container, false);
            initView(contentView);
            initViewData();

            //set nav height
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);

            // This is read after resetNavHeight, so the pager's top margin equals the nav height
            // as that call leaves it and the pages start just below the bar.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filngPagerView.getLayoutParams();
            layoutParams.topMargin = mNav.getLayoutParams().height;
            filngPagerView.setLayoutParams(layoutParams);
            //move the groups & following switch below the status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams rg_layoutParams = (RelativeLayout.LayoutParams) rgRelationSwitch.getLayoutParams();
                // The status bar height is added to the margin from the layout rather than
                // assigned; it is added only once, because this code sits inside the contentView
                // null check.
                rg_layoutParams.topMargin += CommonConstant.MOBSTATUSHEIGHT;
                rgRelationSwitch.setLayoutParams(rg_layoutParams);
            }
        }
        return contentView;
    }

    private void initView(View view) {
        filngPagerView = (FilngPagerView) view.findViewById(R.id.fpc_chat_my_relation);
        rgRelationSwitch = (RadioGroup) view.findViewById(R.id.rg_chat_my_relation);
        rbRelationFollowing = (RadioButton) view.findViewById(R.id.rb_chat_my_following);
        rbRelationGroup = (RadioButton) view.findViewById(R.id.rb_chat_my_group);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        // Unlike the standalone following page, this nav shows no title text.
        title.setVisibility(View.GONE);
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.dialog_btn_back);

        TextView search = (TextView) mNav.findViewById(R.id.nav_btn_right);
        Drawable d = mContext.getResources().getDrawable(R.drawable.nav_search);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        search.setCompoundDrawables(d, null, null, null);

        // The same sizing as on the following page: the left area and the back text take twice the
        // navigation height, for example 2 × 48 px = 96 px.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams nav_layoutParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        nav_layoutParams.width = backWidth;
        navLeftLayout.setLayoutParams(nav_layoutParams);
        LinearLayout.LayoutParams back_layoutParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        back_layoutParams.width = backWidth;
        back.setLayoutParams(back_layoutParams);
    }

    private void initViewData() {
        // Both page fragments are created once with the adapter and returned by index, so position
        // 0 is the following list and position 1 is the group list; the radio handler below
        // depends on that order.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            private Fragment fragments[] = {
                    new YSMyFollowingFragment(),
                    new YSMyGroupFragment(),
            };

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };


        filngPagerView.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both pages alive next to the visible one.
        filngPagerView.setOffscreenPageLimit(2);
        rgRelationSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_chat_my_following:
                        // false jumps to the page without the scroll animation; the checked button
                        // gets black text and the other gets white.
                        filngPagerView.setCurrentItem(0, false);
                        rbRelationFollowing.setTextColor(mContext.getResources().getColor(R.color.ys_black));
                        rbRelationGroup.setTextColor(mContext.getResources().getColor(R.color.ys_white));
                        break;
                    case R.id.rb_chat_my_group:
                        // Mirror of the case above: shows page 1 and swaps the colors the other
                        // way.
                        filngPagerView.setCurrentItem(1, false);
                        rbRelationFollowing.setTextColor(mContext.getResources().getColor(R.color.ys_white));
                        rbRelationGroup.setTextColor(mContext.getResources().getColor(R.color.ys_black));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Same routing as on the following page: the left layout goes back and the right layout
        // pushes a new YSMyLookupFragment through mCallback.
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                YSMyLookupFragment fragment = new YSMyLookupFragment();
                mCallback.addContent(fragment, R.anim.next_right_in);
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
