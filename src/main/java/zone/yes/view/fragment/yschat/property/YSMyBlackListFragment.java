/*
 * Shows the user's blacklist, reusing the following-list screen from the parent: it hides the
 * right nav button and sets blacklist titles. The cached blacklist goes into the adapter at once.
 * 150 ms later a pull-to-refresh is started in code, which calls loadHeaderData to fetch the list
 * from the server and hand it to the same adapter. The refresh indicator is stopped on both
 * success and failure.
 */
package zone.yes.view.fragment.yschat.property;

import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyBlackListAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.view.fragment.yschat.property.myrelation.YSMyFollowingFragment;

/**
 * YSMyBlackListFragment.java
 */
public class YSMyBlackListFragment extends YSMyFollowingFragment {

  public static final String TAG = YSMyBlackListFragment.class.getName();

  /**
   * Built in initViewData and set on the parent's mFollowingList.
   */
  private YSMyBlackListAdapter adapter;

  @Override
  protected void initView(View contentView) {
    // Parent setup runs first; the right nav button is then hidden.
    super.initView(contentView);
    TextView search = (TextView)mNav.findViewById(R.id.nav_btn_right);
    search.setVisibility(View.GONE);

    // titleStr takes the follower title resource, while the visible title shows the blacklist
    // string.
    titleStr = mContext.getResources().getString(R.string.me_chat_more_follower_title);
    title.setText(R.string.me_chat_more_set_black_list);
  }

  @Override
  protected void initViewData() {
    adapter = new YSMyBlackListAdapter(mContext);
    mFollowingList.setAdapter(adapter);

    // The id must be set before getLocalMeBlackList and loadMeBlackList use meEntity.
    meEntity.id = Variable.ME_ID;
    adapter.addHeaderItem(meEntity.getLocalMeBlackList(null), true);

    ptrFrame.setPtrHandler(new PtrHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        loadHeaderData();
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the library reports that mFollowingList can be pulled
        // down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mFollowingList, header);
      }
    });

    ptrFrame.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Starts a refresh in code, which goes through onRefreshBegin to loadHeaderData.
        ptrFrame.autoRefresh(false);
      }
    }, 150);
  }

  @Override
  protected void loadHeaderData() {
    meEntity.loadMeBlackList(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_BLACK_LIST) {
      @Override
      public void onSuccessMeBlackList(int statusCode, List userLites) {
        // The indicator stops before the fetched users are passed to addHeaderItem.
        ptrFrame.refreshComplete();
        adapter.addHeaderItem(userLites, true);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // On failure only the indicator stops; the adapter keeps the cached items.
        ptrFrame.refreshComplete();
      }
    });
  }

  @Override
  public String getFragmentTag() {
    return TAG;
  }
}
