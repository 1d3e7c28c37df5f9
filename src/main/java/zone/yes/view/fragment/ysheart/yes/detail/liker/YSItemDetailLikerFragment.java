/*
 * Shows the users who liked one item in a grid, for the YSItemEntity passed in the arguments under
 * "itemEntity". onCreateView runs initView, then initViewData, then initData, and this order
 * matters: initViewData creates the adapter that initData fills. The first rows come from the
 * item's locally stored likers. About 300 ms later a server request with the item id adds fresh
 * likers at the top of the grid. Each load-more request passes 0 and appends older likers after
 * the last one shown, using that liker's indexDate as the cursor.
 */
package zone.yes.view.fragment.ysheart.yes.detail.liker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysheart.yes.detail.liker.YSItemLikerAdapter;
import zone.yes.control.response.ysitem.detail.YSItemDetailHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.gridview.GridViewWithHeaderAndFooter;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreGridViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSItemDetailLikerFragment extends YSAbstractMainFragment {

	public final static String TAG = YSItemDetailLikerFragment.class.getName();
	
	// 最上层结构
	protected LinearLayout mNav; // nav
	protected TextView back; // 返回

	private PtrClassicYesFrameLayout ptrFrame;
	protected LoadMoreGridViewContainer loadMore;
	protected GridViewWithHeaderAndFooter gridView;
	protected YSItemLikerAdapter adapter;
	
	// data
	private YSItemEntity itemEntity;//本地数据
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView survives later calls, so the views are found and the data loads start only
		// the first time; after that the same view is returned unchanged.
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_item_detail_liker, container, false);

			// init View
			this.initView(contentView);
			// init Data
			this.initViewData();
			/**初始化各种数据 一般在这里加载 或 initViewData() 里面*/
			this.initData();
			// 重置 最上层导航条 高度
			this.resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	// ========================= Override start =========================
	
	protected void initView(View view) {
		// ptrFrame
		ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.item_detail_liker_frame);
		// loadMore
		loadMore = (LoadMoreGridViewContainer) view.findViewById(R.id.item_detail_liker_loadmore);
		// gridView
		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.item_detail_liker_gridview);
		
		//nav
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		// nav_btn_left
		back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.nav_bar_set_back);
		// nav_content_txt
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_explore_liker_title);
		// nav_btn_right
		TextView rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		rightBtn.setVisibility(View.GONE);

		// btnWidth
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		//LayoutParams
		LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		// The cast requires nav_layout_left to sit in a RelativeLayout. The left area and the back
		// button are both set to twice the navigation height.
		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
		navParams.width = backWidth;
		navLayout.setLayoutParams(navParams);
		// LayoutParams
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);
		
		// An empty header view 7 dp tall gives the first grid row a top margin.
		final View headerMarginView = new View(mContext);
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(7.0F)));
		gridView.addHeaderView(headerMarginView);
	}
	
	protected void initData() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			
			itemEntity = (YSItemEntity) bundle.getParcelable("itemEntity");
			// The item's title replaces the back text only when it has fewer than 5 characters: a
			// 4-character title is shown, a 5-character one keeps the back text.
			if (itemEntity.title.length() < 5) {
				back.setText(itemEntity.title);
			}
			// load Local Data
			loadLocalData();
			// load Server Data
			gridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// A non-zero item id marks this as a head load, so the results go through
					// addHeaderItem rather than being appended.
					loadFooterData(itemEntity.id);
				}
			}, 300);
		}
	}
	
	protected void initViewData() {
		
		// ptrFrame
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// The refresh ends at once and nothing is reloaded, so a pull-down is only a
				// visual gesture.
				ptrFrame.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the grid can't scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
			}
		});

		// loadMore
		loadMore.useNoneFooter();
		loadMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				
				// Passing 0 selects the footer path, which pages on from the last liker in the
				// adapter.
				loadFooterData(0);
			}
		});
		// The two true flags pause image loading while the grid scrolls and while it flings.
		loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		// adapter
		adapter = new YSItemLikerAdapter(mContext);
		gridView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//nav
		case R.id.nav_layout_left:
			// Tapping the left navigation area closes the screen with a slide-out-right animation.
			onBack(R.anim.next_right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	// ========================= Override end =========================
	
	/** load Local Data */
	protected void loadLocalData() {
		
		// Shows the likers already stored with the item, before any network reply arrives.
		adapter.addHeaderItem(itemEntity.getLocalItemLikers(null));
	}
	
	/**
	 * load load Footer Data
	 * 
	 * @param item_id 
	 *            item_id == 0 --footer; item_id != 0 --header;
	 */
	protected void loadFooterData(final int item_id) {

		// The current time is the default cursor. It is used for head loads, and for footer loads
		// while the adapter is still empty.
		String date = DateUtil.getDateTime();
		// For a footer load with rows present, the last user's indexDate string is converted and
		// becomes the cursor, so the server continues from the oldest liker shown.
		if (item_id == 0 && adapter.getLastObject() != null) {
			String strDate = ((YSUserEntity) adapter.getLastObject()).indexDate;
			date = DateUtil.strToDateLong(strDate);
		}
		itemEntity.loadItemLikers(date, new YSItemDetailHttpResponseHandler(YSItemDetailHttpResponseHandler.ITEM_DETAIL_RESPONSE_TYPE.ITEM_DETAIL_LIKER, item_id) {
			@Override
			public void onSuccessItemLikers(int status, List likers) {
				// Same split as the request: a non-zero id puts the results at the head, 0 appends
				// them at the foot.
				if (item_id != 0) {
					adapter.addHeaderItem(likers);
				} else {
					adapter.addFooterItem(likers);
				}
				// fewer than a full page means there is nothing more to load
				if (likers.size() < 48) {
					// The second argument says whether more may follow. For example, 30 likers
					// stops further loading, while exactly 48 keeps it open.
					loadMore.loadMoreFinish(false, false);
				} else {
					loadMore.loadMoreFinish(false, true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				// On failure the load-more footer shows the status code and a tap-to-refresh error
				// message.
				loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
			}
		});
	}
	
}
