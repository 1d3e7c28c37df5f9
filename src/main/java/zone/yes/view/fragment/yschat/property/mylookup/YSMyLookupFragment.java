/*
 * Hosts two search pages, one for users and one for groups, in a pager under a black nav bar whose
 * title and right button are hidden. A radio group switches between the pages and records the
 * selected page in mContent. Clicks this fragment does not handle itself, apart from the back
 * area, are passed on to that page. The view is built only once: initView must run before
 * initViewData, because the listener and adapter setup there use the widgets that initView looks
 * up.
 */
package zone.yes.view.fragment.yschat.property.mylookup;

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

/**
 * 好友：搜索主页
 */
public class YSMyLookupFragment extends YSAbstractMainFragment {
    /**
     * Class name, returned by getFragmentTag.
     */
    public static final String TAG = YSMyLookupFragment.class.getName();

    /** Frangment引用 */
    private Fragment mContent;
    /** 导航栏--用户列表 & 群列表 */
    private RadioGroup rgRelationSwitch;
    /**
     * The checked button's text is drawn black and the other button's text white; the listener in
     * initViewData swaps these colours.
     */
    private RadioButton rbRelationFollowing;
    private RadioButton rbRelationGroup;
    /** ViewPager */
    private FilngPagerView filngPagerView;

    /**
     * Nav bar from the inflated layout; its height sets the pager's top margin.
     */
    private LinearLayout mNav;
    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in contentView, so inflation, layout fixes and listener
        // setup run only on the first call; later calls return the same view.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_my_relation,container,false);
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
            // Runs after resetNavHeight, so the pager's top margin uses the nav bar's height at
            // this point and the pager starts just below the bar.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)filngPagerView.getLayoutParams();
            layoutParams.topMargin = mNav.getLayoutParams().height;
            filngPagerView.setLayoutParams(layoutParams);

            //修改按钮安卓顶部区域修正
            if( Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT ){
                // On KitKat and later the switch is pushed down by CommonConstant.MOBSTATUSHEIGHT;
                // because this block runs once per cached view, the offset is added only once.
                RelativeLayout.LayoutParams rg_layoutParams = (RelativeLayout.LayoutParams)rgRelationSwitch.getLayoutParams();
                rg_layoutParams.topMargin+= CommonConstant.MOBSTATUSHEIGHT;
                rgRelationSwitch.setLayoutParams(rg_layoutParams);
            }
        }
        return contentView;
    }

    /**
     * 初始化View
     * @param view
     */
    private void initView(View view) {
        filngPagerView = (FilngPagerView)view.findViewById(R.id.fpc_chat_my_relation);
        rgRelationSwitch = (RadioGroup) view.findViewById(R.id.rg_chat_my_relation);
        rbRelationFollowing = (RadioButton)view.findViewById(R.id.rb_chat_my_following);
        rbRelationGroup = (RadioButton)view.findViewById(R.id.rb_chat_my_group);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        title.setVisibility(View.GONE);

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.dialog_btn_back);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);

        /** 修正 back样式 */
        int backWidth =mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight)*2;
        LinearLayout navLeftLayout = (LinearLayout)mNav.findViewById(R.id.nav_layout_left);
        // These casts assume the container sits in a RelativeLayout and the back text in a
        // LinearLayout; any other parent throws ClassCastException.
        RelativeLayout.LayoutParams navLeftParams =(RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width =backWidth ;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams =(LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);

    }

    /**
     * 初始化数据
     */
    private void initViewData(){
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // Two page instances are created once: position 0 searches users and position 1
            // searches groups. getItem returns the stored instance, so repeated calls for the same
            // position give the same object.
            private Fragment[] fragments = {
                    new YSMyLookupUserFragment(),new YSMyLookupGroupFragment()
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
        // With only two pages, a limit of 2 keeps both pages alive, so their search results
        // survive switching.
        filngPagerView.setOffscreenPageLimit(2);
        // Matches the pager's starting position 0.
        mContent = adapter.getItem(0);
        rgRelationSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group ,int checkedId) {
                switch (checkedId) {
                    case R.id.rb_chat_my_following:
                        rbRelationFollowing.setTextColor(YSMyLookupFragment.this.mContext.getResources().getColor(R.color.ys_black));
                        rbRelationGroup.setTextColor(YSMyLookupFragment.this.mContext.getResources().getColor(R.color.ys_white));
                        // Passing false to setCurrentItem jumps straight to the page without the
                        // scroll animation.
                        filngPagerView.setCurrentItem(0, false);
                        mContent = ((FragmentPagerAdapter)filngPagerView.getAdapter()).getItem(0);
                        break;
                    case R.id.rb_chat_my_group:
                        rbRelationFollowing.setTextColor(YSMyLookupFragment.this.mContext.getResources().getColor(R.color.ys_white));
                        rbRelationGroup.setTextColor(YSMyLookupFragment.this.mContext.getResources().getColor(R.color.ys_black));
                        filngPagerView.setCurrentItem(1, false);
                        mContent = ((FragmentPagerAdapter)filngPagerView.getAdapter()).getItem(1);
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
        switch(v.getId()){
            // The back area closes this fragment with the slide-out animation; any other id is
            // forwarded to the selected page, for example that page's clear button.
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            default:
                if(mContent!=null && mContent instanceof YSAbstractMainFragment){
                    ((YSAbstractMainFragment)mContent).onClick(v);
                }
                break;
        }
    }


    /**
     * 返回当前Fragment的TAG
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
