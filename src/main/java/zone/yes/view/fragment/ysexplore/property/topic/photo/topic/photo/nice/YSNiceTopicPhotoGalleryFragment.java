/*
 * Lists a topic's nice items in a gallery with parallax scrolling and load-more paging, starting
 * from the list passed in through setTopicEntity. loadLocalData shows that list. When the topic
 * has elite items, it also adds a header row showing the elite count, and tapping that row opens
 * the elite list screen. Further pages come from loadTopicNice with the last item's cdate as a
 * cursor, and a page of fewer than 24 items ends paging. The inherited loadMoreInit flag lets only
 * the first header load set the load-more state.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.nice;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.layout.LinearItemLayout;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.elite.YSTopicEliteFragment;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;
import zone.yes.view.widget.listview.parallax.ParallaxListView;

public class YSNiceTopicPhotoGalleryFragment extends YSYesItemLiteGalleryFragment {
	public static final String TAG = YSNiceTopicPhotoGalleryFragment.class.getName();

	private List itemLiteList;
	/**
	 * -1 means the elite count has not been read yet; setListHeadData reads it once from the local
	 * topic detail.
	 */
	private int elite = -1;
	private YSTopicEntity topicEntity = new YSTopicEntity();

	@Override
	protected void initViewData() {
		yesItemLiteAdapter = new YSItemLiteGalleryAdapter(mContext);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(yesItemLiteAdapter);

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadHeaderData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Returning false means pulling down never starts onRefreshBegin from here.
				return false;
			}
		});

		loadMore.useDefaultFooter();
		loadMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadFooterData();
			}
		});

		loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	protected void loadHeaderData() {
		topicEntity.loadTopicNice(DateUtil.getDateTime(), YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_NICE, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_NICE) {
			@Override
			public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
				ptrFrame.refreshComplete();

				yesItemLiteAdapter.addHeaderItem(itemLiteList, true);

				/* 调整是否加载更多 */
				YSNiceTopicPhotoGalleryFragment.this.itemLiteList.addAll(itemLiteList);
				// Only the first successful header load sets the load-more state, e.g. 30 items
				// keep paging on and 12 end it.
				if(!loadMoreInit) {
					if(itemLiteList.size() < 24) {
						loadMore.loadMoreFinish(false, false);
					} else {
						loadMore.loadMoreFinish(false, true);
					}

					loadMoreInit = true;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				// After the load-more state has been set once, a failed header load shows no
				// error.
				if(!loadMoreInit) {
					loadMore.loadMoreFinish(false, false);
					loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
				}
			}
		});
	}

	@Override
	protected void loadFooterData() {
		if (null != topicEntity) {
			String date = DateUtil.getDateTime();
			if (null != yesItemLiteAdapter.getLastObject()) {
				String strDate = ((YSItemLiteEntity)yesItemLiteAdapter.getLastObject()).cdate;
				date = DateUtil.strToDateLong(strDate);
			}

			topicEntity.loadTopicNice(date, YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_NICE, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_NICE) {
				@Override
				public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
					yesItemLiteAdapter.addFooterItem(itemLiteList);

					/* 调整是否加载更多 */
					if(itemLiteList.size() < 24) {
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
	}

	@Override
	protected void loadLocalData() {
		// Nothing is shown until setTopicEntity has supplied a list.
		if (null != itemLiteList) {
			yesItemLiteAdapter.addHeaderItem(itemLiteList, true);

			/* 调整是否加载更多 */
			if (itemLiteList.size() < 24) {
				loadMore.loadMoreFinish(false, false);
			} else {
				loadMore.loadMoreFinish(false, true);
			}

			setListHeadData();
		}
	}

	@Override
	protected void initParallaxView() {
		listView.setTransformItem(new ParallaxListView.ListTransformer() {
			@Override
			public void transformItem(View view, float deltaY) {
				// Parallax applies only when the first child is not the elite header row and the
				// first visible position is 2 or more.
				if(listView.getChildAt(0).getId() != R.id.linear_topic_item && listView.getFirstVisiblePosition() > 1) {
					yesItemLiteAdapter.parallaxView(view, deltaY, listView.getHeight());
				}
			}
		});
	}

	/* 设置话题及列表数据 */
	public void setTopicEntity(List _itemLiteList, int id) {
		// The list is reloaded when getObjectAt finds no element at index 0 of the stored list, or
		// when a different list object is passed. Passing the same non-empty list again does
		// nothing, which avoids duplicate rows.
		if(null == CollectionUtil.getObjectAt(0, itemLiteList) || _itemLiteList != itemLiteList) {
			topicEntity.id = id;
			itemLiteList = _itemLiteList;

			// Before initViewData creates the adapter, the list and id are only stored.
			if(null != yesItemLiteAdapter) {
				loadLocalData();
			}
		}
	}

	/* 滚动位置 */
	public void onScrollPosition(ItemLiteMessage message) {
		int diffPosition = message.diffPosition;
		int abs_diffPosition = Math.abs(diffPosition);
		int currPosition = message.currentPosition;
		// The last index is moved back by one, e.g. with a count of 10, position 9 becomes 8.
		if(currPosition == yesItemLiteAdapter.getCount() - 1) {
			currPosition = yesItemLiteAdapter.getCount() - 2;
		}

		// It scrolls only when the jump is shorter than the item count. The distance is the cell
		// height times diffPosition, and the selection is offset by the header count so the elite
		// row is not counted as an item.
		if(abs_diffPosition < yesItemLiteAdapter.getCount()) {
			listView.smoothScrollBy(CommonConstant.HOMEITEMLITECELLHEIGHT * diffPosition, 0);
			listView.setSelection(currPosition + listView.getHeaderViewsCount());
		}
	}

	/* 删除item */
	public void removeItem(YSObjectEntity objectEntity) {
		yesItemLiteAdapter.removeItem(objectEntity);
	}

	private void setListHeadData() {
		if(-1 == elite) {
			elite = topicEntity.getLocalTopicDetail().elite;
		}

		// The header row is added only when there are elite items and no header exists yet, so
		// repeated loadLocalData calls add it once.
		if(elite > 0 && listView.getHeaderViewsCount() == 0) {
			View headView = mInflater.inflate(R.layout.cell_topic_item_layout, null, false);
			LinearLayout linearLayout = (LinearLayout)headView.findViewById(R.id.linear_topic_item);
			LinearItemLayout linearItemLayout = new LinearItemLayout(mContext, 20, 20) {
				@Override
				public void initView() {
					super.initView();

					relative_layout_block.setPadding(DisplayUtil.dp2px(10), DisplayUtil.dp2px(5), 0, DisplayUtil.dp2px(5));
					txt_left_content.setText("精华内容");
					txt_left_img.setBackgroundResource(R.drawable.img_star_red);
					txt_right.setText(Integer.toString(elite));

					relative_layout_block.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the elite list for this topic, passing the id under the
							// "topic_id" key that YSTopicEliteFragment.initData reads.
							YSTopicEliteFragment fragment = new YSTopicEliteFragment();

							Bundle bundle = new Bundle();
							bundle.putInt("topic_id", topicEntity.id);
							fragment.setArguments(bundle);

							mCallback.addContent(fragment, R.anim.next_right_in);
						}
					});
				}
			};

			linearLayout.addView(linearItemLayout);

			// Before KitKat a header view can only be added while no adapter is set, so the
			// adapter is removed and set again around addHeaderView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				listView.addHeaderView(headView);
			} else {
				listView.setAdapter(null);
				listView.addHeaderView(headView);
				listView.setAdapter(yesItemLiteAdapter);
			}
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
