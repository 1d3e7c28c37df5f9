/*
 * Shows the current user's following list in a pull-to-refresh ListView, under a nav bar whose
 * title carries the list count. onCreateView inflates the layout once and runs initData, initView
 * and initViewData in that order; initViewData needs the views that initView looks up.
 * initViewData fills the adapter from getLocalMeFollowingUser, installs a refresh handler and
 * posts an automatic refresh. That refresh reaches loadHeaderData, which fetches from the server
 * and passes the result to the title and the adapter. When the parent fragment is
 * YSMyRelationFragment, this nav bar is hidden; otherwise its left and right areas go back or open
 * YSMyLookupFragment.
 */
package zone.yes.view.fragment.yschat.property.myrelation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyFollowingAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.property.mylookup.YSMyLookupFragment;

public class YSMyFollowingFragment extends YSAbstractMainFragment {

    public final static String TAG = YSMyFollowingFragment.class.getName();

    protected PtrClassicYesFrameLayout ptrFrame;
    protected LinearLayout mNav;
    protected ListView mFollowingList;

    protected YSMyFollowingAdapter adapter;
    protected TextView title;
    /**
     * Format string for the title, filled through String.format with the number of followed users
     * once a list is known.
     */
    protected String titleStr;

    /**
     * Its id is set to Variable.ME_ID in initViewData before either the local read or the server
     * load goes through it.
     */
    protected YSMeEntity meEntity = new YSMeEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept in a field, so a repeated onCreateView on the same instance returns
        // the existing view and skips the setup below, including a second automatic refresh.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_chat_my_following, container, false);
            initData();
            initView(contentView);
            initViewData();

            //set nav height
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    /**
     * Empty hook that runs before initView; being protected, a subclass can override it.
     */
    protected void initData() {

    }

    protected void initView(View view) {
        mFollowingList = (ListView) view.findViewById(R.id.chat_my_following_listview);
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.chat_my_following_frame);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        titleStr = mContext.getResources().getString(R.string.me_chat_more_launch_title);
        // This text shows only until initViewData replaces it with the formatted count.
        title.setText(R.string.me_chat_more_launch);
        title.setVisibility(View.VISIBLE);

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.dialog_btn_back);

        TextView search = (TextView) mNav.findViewById(R.id.nav_btn_right);
        Drawable d = mContext.getResources().getDrawable(R.drawable.nav_search);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        search.setCompoundDrawables(d, null, null, null);

        // The left nav area and the back text are both widened to twice the navigation height;
        // with a 48 px dimension, both become 96 px.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams nav_layoutParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        nav_layoutParams.width = backWidth;
        navLeftLayout.setLayoutParams(nav_layoutParams);
        LinearLayout.LayoutParams back_layoutParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        back_layoutParams.width = backWidth;
        back.setLayoutParams(back_layoutParams);

        // The relation screen draws its own nav bar with the same back and search areas, so this
        // one is hidden when nested there.
        if (getParentFragment() != null && getParentFragment() instanceof YSMyRelationFragment) {
            mNav.setVisibility(View.GONE);
        }
    }

    protected void initViewData() {
        adapter = new YSMyFollowingAdapter(mContext);
        mFollowingList.setAdapter(adapter);

        meEntity.id = Variable.ME_ID;

        // Fills the list before any network call, so the list is not empty while the automatic
        // refresh runs; the title count is read from adapter.getCount() right after.
        adapter.addHeaderItem(meEntity.getLocalMeFollowingUser(null), true);
        title.setText(String.format(titleStr, adapter.getCount()));


        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // A pull-down is allowed only when the library's default check finds the ListView
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mFollowingList, header);
            }
        });

        // Starts a refresh 150 ms after setup without the user pulling; the library then calls
        // onRefreshBegin, which runs loadHeaderData.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 150);
    }

    protected void loadHeaderData() {
        meEntity.loadMeFollowingUser(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FOLLOWING_USER) {
            @Override
            public void onSuccessMeFollowingUser(int statusCode, List userLites) {
                // refreshComplete is called here and in onFailure, so the pull header leaves its
                // refreshing state on either outcome.
                ptrFrame.refreshComplete();
                // A null result leaves both the title and the adapter as they were.
                if (userLites != null) {
                    title.setText(String.format(titleStr, userLites.size()));
                    adapter.addHeaderItem(userLites, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ptrFrame.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are routed by the ids of the nav's left and right layouts; any other id gets only
        // the superclass handling.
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
