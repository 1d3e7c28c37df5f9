/*
 * Lists classes in a ListView and marks the user's current class, letting the user cancel back or
 * open the add-class page. onCreateView builds the navigation bar and attaches a fresh
 * YSClassAdapter. Only after that does it read classPosition from the arguments, because marking a
 * row needs the adapter to exist. Cancel and the back key both leave with the bottom slide-out
 * animation.
 */
package zone.yes.view.fragment.ysexplore.property.classes;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.property.YSClassAdapter;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 每期排行几班
 *
 */
public class YSClassFragment extends YSAbstractMainFragment{

	public static final String TAG = YSClassFragment.class.getName();

    protected LinearLayout mNav;                                        //标题栏
    protected ListView classListview;                                   //班级列表
    protected YSClassAdapter classAdapter;                            //班级适配器
    /**
     * Holds the row index from the "classPosition" argument, which is 0 when the bundle lacks that
     * key.
     */
    protected int classPosition;                                 //用户的当前班级

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_class, container, false);
            initView(contentView);
            initViewData();
			initData();
            initListener();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
		return contentView;
	}

    protected void initView(View view) {
        classListview = (ListView)view.findViewById(R.id.explore_class_listview);
        // 标题栏
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        Drawable drawableRight = mContext.getResources().getDrawable(R.drawable.nav_explore_plus);
        // The bounds are set from the drawable's minimum size because setCompoundDrawables draws
        // nothing for a drawable without bounds.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        rightBtn.setCompoundDrawables(null, null, drawableRight, null);
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        // The left button drops its icon and shows a cancel text instead.
        back.setCompoundDrawables(null, null, null, null);
        back.setText(R.string.nav_bar_set_cancel);

        // The left area and the cancel label share a width of twice the navigation-height
        // dimension.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;// 标题栏左侧宽度
        LinearLayout navLeftLayout = (LinearLayout)mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams)navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    protected void initViewData() {
        classAdapter = new YSClassAdapter(mContext);
        classListview.setAdapter(classAdapter);
    }

	protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // For example, a classPosition of 2 sets chose on the third row's item, and
            // notifyDataSetChanged redraws the list so the mark shows.
            classPosition = bundle.getInt("classPosition");
            ((YSClassAdapter.Class) classAdapter.getItem(classPosition)).chose = true;
            classAdapter.notifyDataSetChanged();
        }
	}

    protected void initListener() {

    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:  // “取消”
                onBack(R.anim.next_bottom_out);
                break;
            case R.id.nav_layout_right: // “＋”，打开添加班级页面
                YSClassAddFragment fragment = new YSClassAddFragment();
                // The add page is pushed through the host callback with no arguments, sliding in
                // from the right.
                mCallback.addContent(fragment, R.anim.next_right_in);
                break;
            default:
                break;
        }
	}

	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, and only when the inherited keyBack flag is clear.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(R.anim.next_bottom_out);
        }
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

}
