/*
 * Shows a topic's photos as a timeline list whose adapter takes the item entities directly, one
 * per cell. Items arrive in one of two ways. setTopicEntity sets the topic id and shows a
 * handed-in list. loadTopicItem fetches from the network: a full refresh replaces the adapter
 * content and itemLiteList, and each further page is fetched from the last item's cdate and
 * appended. A page shorter than 24 items ends load-more. Pinned topic items from the topic's local
 * detail become a one-time list header whose rows open the item detail screen.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysexplore.property.YSTopicPhotoTimeAdapter;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.layout.LinearItemLayout;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoTimeLineFragment;

public class YSTopicPhotoTimeLineFragment extends YSUserPhotoTimeLineFragment {
    public static final String 			TAG = YSTopicPhotoTimeLineFragment.class.getName();
    /**
     * This class's own adapter, created in initViewData. Every method here reads it, so it is null
     * until the view has been set up.
     */
    private YSTopicPhotoTimeAdapter		adapter;
    /**
     * Pinned items, read from the topic's local detail the first time setListHeadData needs them
     * and kept after that.
     */
    private List 						topItems;
    /**
     * setTopicEntity sets its id, and every page request in this class goes through it.
     */
    private YSTopicEntity 				topicEntity = new YSTopicEntity();

    @Override
    protected void initViewData() {
        adapter = new YSTopicPhotoTimeAdapter(mContext);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);

        //pull to refresh
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                //默认下拉刷新没有用  禁用
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }
        });

        //load more container
        loadMore.useDefaultFooter();
        // Reaching the end of the list fetches the next page through loadFooterData.
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
    }

    @Override
    protected void loadHeaderData() {
         // Requests with the current time, so the newest page is fetched, and a success replaces
         // what the list shows.
         topicEntity.loadTopicItem(DateUtil.getDateTime(), new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
            @Override
            public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                ptrFrame.refreshComplete();
                // The items go to the adapter as they are, with no regrouping; true makes the call
                // replace the earlier content.
                adapter.addHeaderItem(itemLiteList, true);
                // The inherited itemLiteList is emptied and refilled with the fresh page so it
                // matches the adapter.
                YSTopicPhotoTimeLineFragment.this.itemLiteList.clear();
                YSTopicPhotoTimeLineFragment.this.itemLiteList.addAll(itemLiteList);

                // Fewer than 24 items is taken as the last page: 5 items turns load-more off,
                // while 24 keeps it on.
                if (itemLiteList.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the load-more footer shows a retry message and the list is left
                // unchanged.
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    @Override
    protected void loadFooterData() {
        if (topicEntity != null) {
            // Uses now as the cursor when the adapter is empty. Otherwise it uses the last item's
            // cdate, converted by strToDateLong, so the next page follows what is shown.
            String date = DateUtil.getDateTime();
            if (adapter.getLastObject() != null) {
                String strDate = ((YSItemLiteEntity)adapter.getLastObject()).cdate;
                date = DateUtil.strToDateLong(strDate);
            }
            topicEntity.loadTopicItem(date, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
                @Override
                public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                    // The page is appended to the adapter only.
                    adapter.addFooterItem(itemLiteList);
                    if (itemLiteList.size() < 24) {
                        loadMore.loadMoreFinish(false, false);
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
        if (itemLiteList != null) {
            // Shows the handed-in list without a network call, then adds the pinned header.
            adapter.addHeaderItem(itemLiteList, true);
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
            } else {
                loadMore.loadMoreFinish(false, true);
            }
            setListHeadData();
        }
    }

    public void setTopicEntity(List itemLiteList, int id) {
        // Does nothing when the same non-empty list object is passed again. Otherwise it stores
        // the id and list, and shows the list only if the adapter already exists.
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null || itemLiteList != this.itemLiteList) {
            topicEntity.id = id;
            this.itemLiteList = itemLiteList;
            if (adapter != null) {
                loadLocalData();
            }
        }
    }

    @Override
    public void onScrollPosition(ItemLiteMessage message) {
        int diffPosition = message.diffPosition;
        int abs_diffPosition = Math.abs(diffPosition);
        int currPosition = message.currentPosition;
        // Moves the selection off the last cell: with 8 cells, position 7 becomes 6.
        if (currPosition == adapter.getCount() - 1) {
            currPosition = adapter.getCount() - 2;
        }
        // Scrolls only when the jump is shorter than the list. diffPosition keeps its sign, so -2
        // scrolls up two cell heights and 3 scrolls down three.
        if (abs_diffPosition < adapter.getCount()) {
            listView.smoothScrollBy(CommonConstant.HOMEITEMLITECELLHEIGHT * diffPosition, 0);
            // Selects the current item, shifted past any header views.
            listView.setSelection(currPosition + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void removeItem(YSObjectEntity objectEntity) {

        // Removal goes only through the adapter.
        adapter.removeItem(objectEntity);
    }

    /**
     * Builds the pinned header only while the list has no header view, so it is added only once.
     */
    private void setListHeadData() {
        if (topItems == null) {
            topItems = topicEntity.getLocalTopicDetail().topItems;
        }
        if (topItems != null) {
            if (listView.getHeaderViewsCount() == 0) {
                View headView = mInflater.inflate(R.layout.cell_topic_item_layout, null, false);
                LinearLayout linearLayout = (LinearLayout) headView.findViewById(R.id.linear_topic_item);
                int size = topItems.size();
                for(int i = 0; i < size; i++) {
                    final int pos = i;
                    // Adds one row per pinned item; the first and last rows get different
                    // constructor values from the middle rows.
                    LinearItemLayout linearItemLayout = new LinearItemLayout(mContext, i == 0 ? 20 : 1, i == size - 1 ? 20 : 1) {
                        @Override
                        public void initView() {
                            super.initView();
                            txt_left_content.setText(((YSItemLiteEntity) topItems.get(pos)).title);
                            txt_left_img.setBackgroundResource(R.drawable.view_red_board);
                            txt_left_img.setText("置顶");
                            txt_right.setVisibility(View.GONE);
                            relative_layout_block.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens item detail for this pinned item alone, at cell
                                    // position 0, with its id passed as entity_id.
                                    YSItemDetailWrapFragment fragment = new YSItemDetailWrapFragment();
                                    ArrayList<YSObjectEntity> itemLites = new ArrayList<YSObjectEntity>();
                                    itemLites.add((YSItemLiteEntity) topItems.get(pos));
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("itemLites", itemLites);
                                    bundle.putInt("cellPosition", 0);
                                    bundle.putBoolean("backNotByEventBus", true);
                                    bundle.putInt("entity_id", itemLites.get(0).id);
                                    fragment.setArguments(bundle);
                                    mCallback.addContent(fragment, R.anim.next_right_in);
                                    Variable.measure_flag = false;
                                }
                            });
                        }
                    };
                    linearLayout.addView(linearItemLayout);
                }

                // Before API 19, ListView throws if addHeaderView follows setAdapter, so the
                // adapter is removed, the header added, and the adapter restored.
                if (Build.VERSION.SDK_INT < 19) {
                    listView.setAdapter(null);
                    listView.addHeaderView(headView);
                    listView.setAdapter(adapter);
                } else {
                    listView.addHeaderView(headView);
                }
            }
        }
    }


    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
