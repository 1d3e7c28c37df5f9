/*
 * Shows the topics a given user follows, reusing the parent focus list screen but loading by user
 * id through userEntity.loadUserFollow. The first load can start from either side: initViewData
 * starts it if the id was already set, and setTopicItem starts it if the view already exists. The
 * dataInit flag ensures only the first of these triggers a load. There is no local cache and no
 * paging, so each load replaces the list from the header.
 */
package zone.yes.view.fragment.ysuser.focus;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.focus.YSFocusAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.ysexplore.focus.YSFocusFragment;

public class YSUserFocusFragment extends YSFocusFragment {
	public static final String TAG = YSUserFocusFragment.class.getName();
    // User
	private YSUserEntity userEntity = new YSUserEntity();
    /**
     * Set by whichever path first sees both a user id and a built view, so the initial load
     * happens only once.
     */
    private boolean dataInit = false;

	@Override
	protected void initViewData() {
		yesFocusAdapter = new YSFocusAdapter(mContext);
		listView.setAdapter(yesFocusAdapter);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadHeaderData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		loadMore.useNoneFooter();
		loadMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadFooterData();
			}
		});
		loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // The id was set before the view existed. After 150 ms an auto refresh runs
        // onRefreshBegin, which calls loadHeaderData.
        if (userEntity.id != 0 && ! dataInit) {
            dataInit = true;
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh(false);
                }
            }, 150);
        }
	}

	@Override
	protected void loadLocalData() {

	}

	@Override
	protected void loadHeaderData() {
		// The request passes the current time from DateUtil, and its handler is tagged with the
		// user id.
		userEntity.loadUserFollow(DateUtil.getDateTime(), new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_FOLLOW, userEntity.id) {

			@Override
			public void onSuccessUserFollow(int statusCode, List topicLites) {
				yesFocusAdapter.addHeaderItem(topicLites, true);
				ptrFrame.refreshComplete();
				// loadMoreInit is shared with the parent. The first successful response marks the
				// footer finished with no more pages, and later refreshes leave the footer alone.
				if (!loadMoreInit) {
					loadMore.loadMoreFinish(false, false);
					loadMoreInit = true;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ptrFrame.refreshComplete();
				// Until a load has succeeded, each failure shows the load-error text in the
				// footer. The flag is not set here, so repeated failures keep showing it.
				if (!loadMoreInit) {
					loadMore.loadMoreFinish(false, false);
					loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
				}
			}
		});
	}

	@Override
	protected void loadFooterData() {
        // 无下载更多
	}

	/** 设置标签列表 */
	public void setTopicItem(List itemLiteList, int id) {
        userEntity.id = id;
        if (ptrFrame != null && ! dataInit) {
            dataInit = true;
            loadHeaderData();
        }
	}

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
