/*
 * Shows a user's album list that is handed in from outside through setAlbumItem rather than
 * fetched here, inside a pull-to-refresh frame with a load-more footer. The view is inflated and
 * wired once, and later calls reuse the cached contentView. An event handler listens for album
 * messages aimed at this fragment's position. On a delete message it removes the album, shows a
 * toast and navigates back. onCallBack lets the host scroll to the top or trigger a refresh.
 */
package zone.yes.view.fragment.ysuser.album.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.ysuser.album.YSUserAlbumAdapter;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysuser.MeAlbumMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSUserAlbumFragment extends YSAbstractMainFragment {
	public static final String TAG = YSUserAlbumFragment.class.getName();
	protected YSUserAlbumAdapter yesUserAlbumAdapter;
	protected LoadMoreListViewContainer loadMore;
	protected PtrClassicYesFrameLayout ptrFrame;
	protected ListView listView;
	/**
	 * Holds the list given to setAlbumItem until the adapter exists, so data that arrives before
	 * the view is built is still shown.
	 */
	protected List albumList;
	/**
	 * Compared with each message's fragmentPosition. It stays 0 until the delayed read in initData
	 * runs.
	 */
	protected int fragmentPosition = 0;
	// 用户
	private YSUserEntity userEntity = new YSUserEntity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup runs only while contentView is unset, so initView, initData and loadLocalData run
		// once however often the view is requested.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_user_album, container, false);
			initView(contentView);
			// Order matters: initData uses the views found by initView, and loadLocalData needs
			// the adapter that initData creates.
			initData();
			loadLocalData();
		}
		return contentView;
	}

	protected void initView(View view) {
		loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.user_album_loadmore);
		ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.user_album_frame);
		listView = (ListView) view.findViewById(R.id.id_scrolllayout_innerscrollview);
	}

	protected void initData() {
		yesUserAlbumAdapter = new YSUserAlbumAdapter(mContext);
		listView.setAdapter(yesUserAlbumAdapter);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The refresh ends at once with no data fetched; list content comes only from
				// setAlbumItem.
				ptrFrame.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		loadMore.useDefaultFooter();
		loadMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
			}
		});
		// The position is read 200 ms later rather than now, so messages handled before then are
		// matched against 0.
		loadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				fragmentPosition = getFragmentPosition();
			}
		}, 200);

		eventHandler = new EventHandler() {
			public void onEvent(MeAlbumMessage message) {
				// Messages whose album has id 0 or an empty banner are ignored, as are messages
				// for other positions and ones that are not deletions.
				if (message.albumEntity.id != 0 && !TextUtils.isEmpty(message.albumEntity.banner)) {
					if (message.fragmentPosition == fragmentPosition) {
						if (message.delete) {
							yesUserAlbumAdapter.removeItem(message.albumEntity);
							// The toast shows the message's own text, or the default delete string
							// when that text is empty.
							ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley)
									.setToastText(TextUtils.isEmpty(message.message) ? mContext
											.getResources().getString(R.string.me_album_delete) : message.message)
									.show();
							onBack(R.anim.next_right_out);
						}
					}
				}
			}
		};
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
	}

	protected void loadLocalData() {
		// A null list means nothing was set yet, and nothing is shown. An empty list still reaches
		// the adapter, and the footer then shows the no-albums text as an error with code -1.
		if (albumList != null) {
			yesUserAlbumAdapter.addHeaderItem(albumList, true);
			if (albumList.size() == 0) {
				loadMore.loadMoreFinish(false, false);
				loadMore.loadMoreError(-1, mContext.getResources().getString(R.string.user_album_none));
			}
		}
	}

	/** 设置相册列表 */
	public void setAlbumItem(List albumList, int id) {
		userEntity.id = id;
		this.albumList = albumList;
		if (yesUserAlbumAdapter != null) {
			loadLocalData();
		}
	}

	@Override
	public void onCallBack(int action) {
		// Action 0 scrolls to the top. Action 1 also scrolls to the top, then starts an auto
		// refresh after 100 ms, which onRefreshBegin ends immediately. Any other value does
		// nothing.
		switch (action) {
			case 0:
				listView.smoothScrollToPosition(0);
				break;
			case 1:
				if (ptrFrame != null) {
					listView.smoothScrollToPosition(0);
					ptrFrame.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrFrame.autoRefresh(true);
						}
					}, 100);
				}
				break;
		}
	}

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
