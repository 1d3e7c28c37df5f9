/*
 * Explore ranking list of topics, with pinned header rows and the top three marked with rank
 * badges. It first shows locally stored topics, then auto-refreshes 150 ms later, which runs
 * `loadHeaderData` for the current `sort_type` and `classStr`. Load-more pages then use the last
 * row's `cdate` as a cursor. A `RankClassMessage` from the class picker, or a sort change from the
 * adapter, updates the shared filter fields and goes through `onCallBack(1)` to reload.
 * `loadMoreInit` ties the header and footer requests together, so the load-more footer is set up
 * once per list.
 */
package zone.yes.view.fragment.ysexplore.rank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysexplore.rank.YSRankAdapter;
import zone.yes.control.response.ystopic.YSTopicLiteHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.mclibs.widget.listview.pinnedsection.PinnedSectionListView;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysexplore.rank.RankClassMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicSearchFragment;
import zone.yes.view.fragment.ysexplore.rank.classes.YSRankClassFragment;

public class YSRankFragment extends YSAbstractMainFragment {

	final static public String TAG = YSRankFragment.class.getName();

	/**
	 * Used only to issue topic-group requests and read the local list; it holds no state this
	 * fragment relies on.
	 */
	private YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity();
	private YSTopicLiteEntity.SORT_TYPE sort_type = YSTopicLiteEntity.SORT_TYPE.CDATE;
	/**
	 * An empty string means no class filter; it is also what the "全部" choice maps to.
	 */
	private String classStr = "";
	/**
	 * Sent to the class picker so it can preselect the current class.
	 */
	private int classPosition = 0;

	private PtrClassicYesFrameLayout ptrFrame;

	private YSRankAdapter yesRankAdapter;
	private LoadMoreListViewContainer loadMore;
	private PinnedSectionListView listView;
	/**
	 * Whether the load-more footer state has been decided for the current list. Class changes and
	 * short footer pages reset it to false.
	 */
	private boolean loadMoreInit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once and returned again on later calls. The list, adapter and
		// filter fields therefore survive being recreated.
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_explore_rank, container, false);
			initView(contentView);
			initViewData();
			// Local data fills the list at once, before any network response arrives.
			loadLocalData();
		}
		return contentView;
	}

	private void initView(View view) {
		loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.explore_rank_loadmore);
		ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.explore_rank_frame);
		listView = (PinnedSectionListView) view.findViewById(R.id.explore_rank_listview);
	}

	private void initViewData() {
		yesRankAdapter = new YSRankAdapter(mContext, this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(yesRankAdapter);

		// 下拉刷新
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadHeaderData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Returning false means a user pull never starts a refresh. Refreshes come only
				// from `autoRefresh` and from direct `loadHeaderData` calls.
				return false;
			}
		});

		// 加载listpage loadeMore
		loadMore.useDefaultFooter();
		loadMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadFooterData();
			}
		});

		loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 150 ms this starts the refresh animation, whose `onRefreshBegin` runs the
				// first network `loadHeaderData`.
				ptrFrame.autoRefresh(false);
			}
		}, 150);
		
		eventHandler = new EventHandler() {
			public void onEvent(RankClassMessage message) {
				// The "全部" entry clears the filter, and any other class name becomes the filter.
				if (!"全部".equals(message.classStr)) {
					classStr = message.classStr;
				} else {
					classStr = "";
				}
				classPosition = message.classPosition;
				// Cleared so the header load that follows decides the load-more footer state
				// again.
				loadMoreInit = false;
				// 1: 选项卡点击
				onCallBack(1);
				// If the class picker sits on top of this fragment, it is closed with a slide-out
				// animation.
				if (mCallback.getFragmentPosition() > 0) {
					onBack(R.anim.next_bottom_out);
				}
			}
		};
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
	}

	private void loadHeaderData() {
		// Header loads always use the current time as the cursor.
		topicLiteEntity.loadTopicGroup(sort_type, DateUtil.getDateTime(), classStr, new YSTopicLiteHttpResponseHandler(YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_GROUP_HEADER) {

			@Override
			public void onSuccessTopicRank(int statusCode, List topicLites) {
				// Dismisses the wait dialog that `onCallBack(1)` shows before the reload.
				LoadDialog.getInstance(null).dismiss();
				// Decoration happens before `addHeaderItem`, so the list size below includes the
				// two inserted section rows.
				setTopicFront(topicLites);
				yesRankAdapter.addHeaderItem(topicLites, true);
				ptrFrame.refreshComplete();

				// The size check leaves out the two section rows added by setTopicFront, so only a
				// full page of 24 topics enables load-more.
				if (!loadMoreInit) {
					if (topicLites != null && topicLites.size() - 2 >= 24) {
						loadMore.loadMoreFinish(false, true);
					} else {
						loadMore.loadMoreFinish(false, false);
					}
					loadMoreInit = true;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ptrFrame.refreshComplete();

				// The error footer is set only while the footer state is undecided. `loadMoreInit`
				// stays false, so the next successful header load sets it up.
				if (!loadMoreInit) {
					loadMore.loadMoreFinish(false, false);
					loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
				}
			}
		});
	}

	private void loadFooterData() {
		// The cursor defaults to now for an empty adapter. Otherwise it is the last row's `cdate`,
		// converted by `DateUtil.strToDateLong`, so the page continues after the oldest shown
		// item.
		String date = DateUtil.getDateTime();
		if (yesRankAdapter.getLastObject() != null) {
			String strDate = ((YSTopicLiteEntity) yesRankAdapter.getLastObject()).cdate;
			date = DateUtil.strToDateLong(strDate);
		}
		topicLiteEntity.loadTopicGroup(sort_type, date, classStr, new YSTopicLiteHttpResponseHandler(YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_GROUP_FOOTER) {

			@Override
			public void onSuccessTopicRank(int statusCode, List topicLites) {
				yesRankAdapter.addFooterItem(topicLites);
				// Footer pages get no section rows, so 24 is compared with the raw size. A short
				// page ends load-more and clears `loadMoreInit`, so the next header refresh
				// enables load-more again.
				if (topicLites.size() < 24) {
					loadMore.loadMoreFinish(false, false);
					loadMoreInit = false;
				} else {
					loadMore.loadMoreFinish(false, true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
			}
		});
	}

	private void loadLocalData() {
		// Stored topics get the same badges and section rows as a network header page.
		List topicLites = topicLiteEntity.getLocalTopicGroup(null);
		setTopicFront(topicLites);
		yesRankAdapter.addHeaderItem(topicLites);
	}

	/**
	 * Badges first go on up to three leading topics, chosen by the highest index present. Then two
	 * rows are inserted at index 0, giving [`section_tag`, section, topics...]. For two topics,
	 * both get 1st and 2nd badges and the list becomes four rows; a null list is left unchanged.
	 */
	private void setTopicFront(List topicLites) {
		// 设置列表前3条信息
		if (CollectionUtil.getObjectAt(2, topicLites) != null) {
			((YSTopicLiteEntity) topicLites.get(0)).item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM_FRONT;
			((YSTopicLiteEntity) topicLites.get(0)).rank_res = R.drawable.explore_group_rank_1st;
			((YSTopicLiteEntity) topicLites.get(1)).item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM_FRONT;
			((YSTopicLiteEntity) topicLites.get(1)).rank_res = R.drawable.explore_group_rank_2nd;
			((YSTopicLiteEntity) topicLites.get(2)).item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM_FRONT;
			((YSTopicLiteEntity) topicLites.get(2)).rank_res = R.drawable.explore_group_rank_3rd;
		} else if (CollectionUtil.getObjectAt(1, topicLites) != null) {
			((YSTopicLiteEntity) topicLites.get(0)).item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM_FRONT;
			((YSTopicLiteEntity) topicLites.get(0)).rank_res = R.drawable.explore_group_rank_1st;
			((YSTopicLiteEntity) topicLites.get(1)).item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM_FRONT;
			((YSTopicLiteEntity) topicLites.get(1)).rank_res = R.drawable.explore_group_rank_2nd;
		} else if (CollectionUtil.getObjectAt(0, topicLites) != null) {
			((YSTopicLiteEntity) topicLites.get(0)).item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM_FRONT;
			((YSTopicLiteEntity) topicLites.get(0)).rank_res = R.drawable.explore_group_rank_1st;
		}

		if (topicLites != null) {
			// 添加分类标题
			YSTopicLiteEntity section = new YSTopicLiteEntity();
			section.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
			// With no class the label comes from resources; otherwise it reads like "「music」相关".
			section.tag_str = TextUtils.isEmpty(classStr) ? mContext.getString(R.string.explore_label_section) : "「" + classStr + "」相关";
			section.rank_res = R.drawable.explore_label_square;
			topicLites.add(0, section);

			// 添加标题导航
			YSTopicLiteEntity section_tag = new YSTopicLiteEntity();
			section_tag.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION_TAG;
			section_tag.tag_str = "标题导航";
			topicLites.add(0, section_tag);
		}
	}

	@Override
	public void onCallBack(int action) {
		// 0 scrolls to the top. 1 reloads from the first page. The two sort actions change
		// `sort_type` and then run action 1.
		switch (action) {
		// 导航点击
		case 0:
			YSLog.i(TAG, TAG + "------------>nav tab click");
			scrollToTop();
			break;

		// 选项卡点击
		case 1:
			YSLog.i(TAG, TAG + "------------>tab click");
			// 标签改变
			if (ptrFrame != null) {
				scrollToTop();
				// When another fragment is on top, the dialog and the reload wait 400 ms;
				// otherwise they start at once.
				if (mCallback.getFragmentPosition() > 0) {
					ptrFrame.postDelayed(new Runnable() {
						@Override
						public void run() {
							LoadDialog.getInstance(null).show();
							loadHeaderData();
						}
					}, 400);
				} else {
					LoadDialog.getInstance(null).show();
					loadHeaderData();
				}
			}
			break;

		// 按时间排序
		case YSRankAdapter.RANK_REFRESH_NEWS:
			sort_type = YSTopicLiteEntity.SORT_TYPE.CDATE;
			onCallBack(1);
			break;

		// 按分数排序
		case YSRankAdapter.RANK_REFRESH_HOT:
			sort_type = YSTopicLiteEntity.SORT_TYPE.SCORE;
			onCallBack(1);
			break;

		default:
			break;
		}
	}

	/**
	 * When the first visible row is past row 24, it scrolls by item height times that position,
	 * with duration (position/24 + 2) × 400 ms. After 400 ms it stops and jumps to row 0. For
	 * position 60 the scroll is planned for 1600 ms but is cut short by the jump. Nearer rows
	 * scroll smoothly to the top.
	 */
	public void scrollToTop() {
		int currentItemPosioton = listView.getFirstVisiblePosition();
		if (currentItemPosioton > 24) {
			listView.smoothScrollBy(-CommonConstant.EXPLORE_RANK_ITEM_HEIGHT * currentItemPosioton, (currentItemPosioton / 24 + 2) * 400);
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.smoothScrollBy(0, 0);
					listView.setSelection(0);
				}
			}, 400);
		} else {
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.nav_layout_left:
			// 标签选择页面
			if (!ptrFrame.isAutoRefresh()) {
				YSRankClassFragment fragment = new YSRankClassFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classPosition", classPosition);
				fragment.setArguments(bundle);
				mCallback.addContent(fragment, R.anim.next_bottom_in);
			}
			break;
		case R.id.nav_layout_right: {
			// 添加搜索页面
			YSTopicSearchFragment fragment = new YSTopicSearchFragment();
			mCallback.addContent(fragment, R.anim.next_right_in);
			break;
		}
		default:

			break;
		}
	}
	
	/**
	 * Exposes whether the auto-refresh is still running, as `ptrFrame` reports it.
	 */
	public boolean getPtrFrameRefresh() {
		return ptrFrame.isAutoRefresh();
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
