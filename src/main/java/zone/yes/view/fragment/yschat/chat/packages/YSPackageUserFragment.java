/*
 * Lists the users the current user follows so one can be picked and sent into a chat, built on the
 * layout and fields of YSMyFollowingFragment. initViewData first fills the list from the locally
 * stored following list, then triggers a pull-to-refresh after 150 ms that reloads it from the
 * server through loadHeaderData. No load-more handler is set up in this initViewData. Tapping a
 * row posts the user as a YSPackageEntity of type USER through EventCenter and closes the screen.
 * The back key and the left navigation area also close it, with the same bottom-out animation.
 */
package zone.yes.view.fragment.yschat.chat.packages;

import android.view.KeyEvent;
import android.view.View;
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
import zone.yes.modle.entity.yspackage.YSPackageEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.yschat.property.myrelation.YSMyFollowingFragment;

public class YSPackageUserFragment extends YSMyFollowingFragment {

    public static final String TAG = YSPackageUserFragment.class.getName();

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Reacts only to the first back event of a press, and only while keyBack is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (!keyBack) {
                onBack(R.anim.next_bottom_out);
            }
        }
    }

    @Override
    protected void initView(View _view) {

        // The parent builds the screen first; the title and left button are changed only after its
        // views exist.
        super.initView(_view);
        title.setText(R.string.me_chat_more_launch);

        TextView cancel = (TextView) mNav.findViewById(R.id.nav_btn_left);
        // With its drawables cleared, the left button shows only the cancel text.
        cancel.setCompoundDrawables(null, null, null, null);
        cancel.setText(R.string.dialog_btn_cancel);
        mNav.findViewById(R.id.nav_btn_right).setVisibility(View.GONE);


    }

    @Override
    protected void initViewData() {
        // A fresh adapter is created here, and its row taps come back to onCallBack with the row
        // position.
        adapter = new YSMyFollowingAdapter(mContext, this);
        mFollowingList.setAdapter(adapter);

        // The id is set before both the local lookup and the later loadMeFollowingUser call, since
        // both are made on this meEntity.
        meEntity.id = Variable.ME_ID;
        // Locally stored following users are shown at once, so the list is filled before the
        // network request completes.
        adapter.addHeaderItem(meEntity.getLocalMeFollowingUser(null), true);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the following list is already scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mFollowingList, header);
            }
        });

        // show refer
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 150 ms after initViewData, so the locally stored list appears first
                // and is then refreshed from the server.
                ptrFrame.autoRefresh(false);
            }
        }, 150);
    }

    @Override
    protected void loadHeaderData() {

        meEntity.loadMeFollowingUser(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FOLLOWING_USER) {
            @Override
            public void onSuccessMeFollowingUser(int statusCode, List userLites) {
                ptrFrame.refreshComplete();
                // A null result leaves the current rows, such as the locally loaded ones,
                // untouched.
                if (userLites != null) {
                    adapter.addHeaderItem(userLites, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the spinner is stopped, and whatever the list already shows stays in
                // place.
                ptrFrame.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_bottom_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCallBack(int postion) {
        // Rows are read only for positions below the adapter count; each item is cast to
        // YSUserEntity before it is packaged.
        if (adapter != null && postion < adapter.getCount()) {

            YSPackageEntity entity = new YSPackageEntity();
            entity.object = (YSUserEntity) adapter.getItem(postion);
            entity.type = YSPackageEntity.PACKAGE_TYPE_ENUM.USER;

            ChatEventMessage.ChatPublishPackageMessage message = new ChatEventMessage.ChatPublishPackageMessage(entity);
            EventCenter.getInstance().post(message);

            // The screen closes only after the package message has been posted.
            onBack(R.anim.next_bottom_out);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
