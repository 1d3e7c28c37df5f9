/*
 * Lists today's active users by reusing the following-list screen of its parent and replacing its
 * view setup, loading and callbacks. initView rebinds the parent's ptrFrame, list and nav fields,
 * retitles the nav bar and widens the back area. initViewData attaches a user adapter and
 * schedules one load 300 ms later. Pull-to-refresh is blocked, so in this file that scheduled call
 * is the only trigger for loading. Adapter callbacks open a user profile, and the back key or the
 * left nav button leaves the screen.
 */
package zone.yes.view.fragment.ysheart.today.day;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.ysheart.today.day.YSDayActiveUserAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.yschat.property.myrelation.YSMyFollowingFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

public class YSDayActiveUserFragment extends YSMyFollowingFragment
{

    public static final String TAG = YSDayActiveUserFragment.class.getName();
    private YSDayActiveUserAdapter adapter;
    private YSUserEntity userEntity = new YSUserEntity();

    @Override
    protected void initView(View view) {
        view.setBackgroundResource(R.drawable.cell_repeat_bg);
        ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.chat_my_following_frame);
        mFollowingList = (ListView) view.findViewById(R.id.chat_my_following_listview);
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.nav_bar_today_active);

        TextView cancel = (TextView) mNav.findViewById(R.id.nav_btn_left);
        cancel.setText(R.string.dialog_btn_back);
        mNav.findViewById(R.id.nav_btn_right).setVisibility(View.GONE);

        // Both the left nav container and the back text are set to twice the navigation height in
        // pixels. For example, a height of 48 px gives a width of 96 px.
        int cancelWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The container's params are cast to RelativeLayout params and the text's to LinearLayout
        // params. Each cast must match the actual parent layout or it throws ClassCastException.
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width = cancelWidth;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams =  (LinearLayout.LayoutParams) cancel.getLayoutParams();
        backParams.width = cancelWidth;
        cancel.setLayoutParams(backParams);
    }

    @Override
    protected void initViewData() {
        adapter = new YSDayActiveUserAdapter(mContext, this);
        mFollowingList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFollowingList.setAdapter(adapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false stops any pull gesture from starting a refresh.
                return false;
            }
        });

        // loadHeaderData is called directly rather than through autoRefresh, so no refresh header
        // is shown and refreshComplete is never needed.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHeaderData();
            }
        }, 300);
    }

    /**
     * Empty, so no cached users are loaded.
     */
    protected void loadLocalData() {

    }
    @Override
    protected void loadHeaderData() {
        // Only the success callback is overridden. A failure goes to the handler's default code
        // and leaves the list as it was.
        userEntity.loadUserActive(new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_ACTIVE) {
            @Override
            public void onSuccessUserActive(int statusCode, List userLites) {
                adapter.addHeaderItem(userLites, true);
            }
        });
    }

    @Override
    public void onCallBack(int pos) {
        // Positions at or beyond the adapter count open nothing. The item is cast to YSUserEntity,
        // so the adapter must hold users.
        if(pos<adapter.getCount()) {
            YSUserEntity user = (YSUserEntity) adapter.getItem(pos);
            YSUserFragment userFragment = new YSUserFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("userEntity", user);
            // The id is passed both inside the parcelable entity and as a separate int.
            bundle.putInt("entity_id", user.id);
            userFragment.setArguments(bundle);
            mCallback.addContent(userFragment, R.anim.next_right_in);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back press is handled and key repeats are ignored. The inherited keyBack
        // flag suppresses the action while it is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(!keyBack) {
                onBack(R.anim.next_right_out);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick is not called, so only the left nav area is handled here.
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
        }
    }
}
