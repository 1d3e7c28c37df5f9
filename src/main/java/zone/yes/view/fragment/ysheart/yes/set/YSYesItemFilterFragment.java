/*
 * Shows a list of filter options for the heart feed and records the user's pick. onCreateView
 * inflates the layout once. initView styles the navigation bar as a cancel-only header, and
 * initViewData builds two, three or four options depending on whether the local user's flag is
 * NORMAL and on the online config flag. setFilterChose marks the option whose drawable id matches
 * the saved preference, and the click listener moves that mark, saves the new drawable id and
 * posts a HeartScopeRefreshMessage. The back key and the left nav button both pop the fragment
 * with the bottom-out animation.
 */
package zone.yes.view.fragment.ysheart.yes.set;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.common.constant.CommonOnlineConfig;
import zone.yes.control.adapter.ysexplore.property.YSClassAdapter;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysheart.HeartEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * @discription 过滤
 */
public class YSYesItemFilterFragment extends YSAbstractMainFragment {

    public final static String TAG = YSYesItemFilterFragment.class.getName();

    /* list */
    private ListView listview;
    /**
     * Starts as an empty entity only so getLocalMe can be called on it; initViewData replaces it
     * with the stored user or null.
     */
    private YSMeEntity meEntity = new YSMeEntity();
    private YSClassAdapter filterAdapter; // 过滤item列表
    /**
     * Index of the highlighted option; it stays 0 when no saved filter matches, so the first click
     * then unmarks row 0.
     */
    private int filterOldPosition;

    private LinearLayout mNav;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and reused when the fragment is shown again, so setup does
        // not run twice.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_heart_yes_filter, container, false);
            // initView must run before initViewData, because initViewData sizes and fills the
            // listview found in initView.
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        listview = (ListView) view.findViewById(R.id.listview_heart_filter);

        // 导航头初始化
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        mNav.findViewById(R.id.nav_btn_right).setVisibility(View.INVISIBLE); // 不显示右侧按钮
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);

        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.item_heart_filter);
        back.setText(R.string.dialog_btn_cancel);
        back.setCompoundDrawables(null, null, null, null);

        // The left area is twice the navigation height wide, e.g. a 48px height gives 96px, so the
        // text-only cancel label has room once its drawable is removed.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The cast relies on the left nav container sitting inside a RelativeLayout, and the next
        // one on the label sitting inside a LinearLayout.
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {

        filterAdapter = new YSClassAdapter(mContext);

        meEntity = meEntity.getLocalMe(null);
        // A null local user takes the else branch, the same as a NORMAL user, so the isolated
        // option appears only for users with another flag.
        if (meEntity != null && meEntity.flag != YSMeEntity.USER_FLAG.NORMAL) {
            YSClassAdapter.Class filterClasses[];
            // The online config can hide the "all" option, which removes that row from the list.
            if (!CommonOnlineConfig.getInstance().getNotShowItemIndex()) {
                filterClasses = new YSClassAdapter.Class[]{
                        filterAdapter.new Class(R.drawable.nav_item_following, R.string.item_heart_filter_following, R.string.item_heart_filter_following_intro),
                        filterAdapter.new Class(R.drawable.nav_item_self, R.string.item_heart_filter_self, R.string.item_heart_filter_self_intro),
                        filterAdapter.new Class(R.drawable.nav_item_all, R.string.item_heart_filter_all, R.string.item_heart_filter_all_intro),
                        filterAdapter.new Class(R.drawable.nav_item_isolated, R.string.item_heart_filter_isolated, R.string.item_heart_filter_isolated_intro),
                };

                ViewGroup.LayoutParams layoutParams=listview.getLayoutParams();
                // Each row is 40dp, so four rows give a 160dp list height; the other branches use
                // 3 or 2 rows to match their array length.
                layoutParams.height =DisplayUtil.dp2px(40*4);
            } else {

                filterClasses = new YSClassAdapter.Class[]{
                        filterAdapter.new Class(R.drawable.nav_item_following, R.string.item_heart_filter_following, R.string.item_heart_filter_following_intro),
                        filterAdapter.new Class(R.drawable.nav_item_self, R.string.item_heart_filter_self, R.string.item_heart_filter_self_intro),
                        filterAdapter.new Class(R.drawable.nav_item_isolated, R.string.item_heart_filter_isolated, R.string.item_heart_filter_isolated_intro),
                };

                ViewGroup.LayoutParams layoutParams=listview.getLayoutParams();
                layoutParams.height =DisplayUtil.dp2px(40*3);
            }


            // Marking happens before the array is handed to the adapter, so the first draw already
            // shows the saved choice.
            setFilterChose(filterClasses);
            filterAdapter.setClassArray(filterClasses);
            listview.setAdapter(filterAdapter);
        } else {
            YSClassAdapter.Class filterClasses[];
            if (!CommonOnlineConfig.getInstance().getNotShowItemIndex()) {
                filterClasses = new YSClassAdapter.Class[]{
                        filterAdapter.new Class(R.drawable.nav_item_following, R.string.item_heart_filter_following, R.string.item_heart_filter_following_intro),
                        filterAdapter.new Class(R.drawable.nav_item_self, R.string.item_heart_filter_self, R.string.item_heart_filter_self_intro),
                        filterAdapter.new Class(R.drawable.nav_item_all, R.string.item_heart_filter_all, R.string.item_heart_filter_all_intro),
                };

                ViewGroup.LayoutParams layoutParams=listview.getLayoutParams();
                layoutParams.height =DisplayUtil.dp2px(3*40);
            } else {
                filterClasses = new YSClassAdapter.Class[]{
                        filterAdapter.new Class(R.drawable.nav_item_following, R.string.item_heart_filter_following, R.string.item_heart_filter_following_intro),
                        filterAdapter.new Class(R.drawable.nav_item_self, R.string.item_heart_filter_self, R.string.item_heart_filter_self_intro),
                };

                ViewGroup.LayoutParams layoutParams=listview.getLayoutParams();
                layoutParams.height =DisplayUtil.dp2px(2*40);
            }


            setFilterChose(filterClasses);
            filterAdapter.setClassArray(filterClasses);
            listview.setAdapter(filterAdapter);
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old and new items are both looked up by position in the adapter, which holds
                // the array built above.
                if (view != null) {
                    // old 不高亮显示
                    YSClassAdapter.Class choseFilter_old = (YSClassAdapter.Class) filterAdapter.getItem(filterOldPosition);
                    choseFilter_old.chose = false;

                    YSClassAdapter.Class choseFilter_new = (YSClassAdapter.Class) filterAdapter.getItem(position);
                    choseFilter_new.chose = true;
                    filterAdapter.notifyDataSetChanged();
                    // Remembering the position lets the next click clear exactly this highlight
                    // without scanning the list.
                    filterOldPosition = position;

                    // The drawable id doubles as the filter key: it is stored in preferences and
                    // sent in the refresh message, so setFilterChose can match it on the next
                    // visit.
                    PreferenceUtil.saveValue(mContext, "heart_set", "heart_filter_set", choseFilter_new.img);
                    HeartEventMessage.HeartScopeRefreshMessage message = new HeartEventMessage.HeartScopeRefreshMessage(choseFilter_new.img);
                    EventCenter.getInstance().post(message);
                }
            }
        });
    }

    // 过滤
    private void setFilterChose(YSClassAdapter.Class[] filterClasses) {
        // heart filter
        int filter = PreferenceUtil.getValue(mContext, "heart_set", "heart_filter_set", R.drawable.nav_item_all);
        // Linear search for the saved drawable id. The default is nav_item_all, so with no saved
        // value "all" is highlighted when it is shown and nothing is highlighted otherwise.
        for (int i = 0, size = filterClasses.length; i < size; i++) {
            if (filter == filterClasses[i].img) {
                filterClasses[i].chose = true;
                filterOldPosition = i;
                break;
            }
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeated key events, and the pop happens only while the
        // inherited keyBack flag is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_bottom_out);// 返回出栈（退出栈）
        }
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; only the left nav area is handled here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);// 返回出栈（退出栈）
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
