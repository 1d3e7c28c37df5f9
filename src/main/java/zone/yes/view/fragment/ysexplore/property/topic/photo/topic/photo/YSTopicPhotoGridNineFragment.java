/*
 * Shows a topic's photos as a grid, filling the adapter with rows that rebuildListItem builds from
 * the flat itemLiteList of items. Data arrives in one of two ways. setTopicEntity sets the topic
 * id and shows a list handed in from outside. loadTopicItem fetches from the network: a full
 * refresh replaces both the grid and itemLiteList, and each further page is fetched from the last
 * row's cdate and appended. A page of fewer than 24 items ends load-more. Pinned topic items, read
 * from the topic's local detail, are added once as a list header whose rows open an item detail
 * screen.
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
import zone.yes.control.adapter.ysuser.photo.YSUserPhotoGridAdapter;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.layout.LinearItemLayout;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.wrap.YSItemGridEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoGridNineFragment;

public class YSTopicPhotoGridNineFragment extends YSUserPhotoGridNineFragment {
    public static final String 					TAG = YSTopicPhotoGridNineFragment.class.getName();
    /**
     * Flat list of items behind the grid. The adapter holds only rows rebuilt from it, so any
     * change that must regroup rows starts from this list.
     */
    protected List 								itemLiteList;
    /**
     * Pinned items, read in setListHeadData from the topic's local detail the first time they are
     * needed and reused after that.
     */
    private List 		topItems;
    /**
     * setTopicEntity sets its id, and every loadTopicItem request in this class goes through it.
     */
    private YSTopicEntity 						topicEntity = new YSTopicEntity();

    @Override
    protected void initViewData() {
        adapter = new YSUserPhotoGridAdapter(mContext);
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
        // Reaching the end of the list asks for the next page through loadFooterData.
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
        // everything shown.
        topicEntity.loadTopicItem(DateUtil.getDateTime(), new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
            @Override
            public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                ptrFrame.refreshComplete();
                // The whole rebuilt row list is passed with true, replacing what the adapter
                // showed. itemLiteList is then refilled so later rebuilds start from the same
                // items.
                adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
                YSTopicPhotoGridNineFragment.this.itemLiteList.clear();
                YSTopicPhotoGridNineFragment.this.itemLiteList.addAll(itemLiteList);

                // Here a page holds at most 24 items, so a shorter page is taken as the last: 10
                // items turns load-more off, while 24 leaves it on.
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
            // With an empty adapter the cursor is now. Otherwise it is the cdate of the last grid
            // row, converted by strToDateLong, so the request continues from what is already
            // shown.
            String date = DateUtil.getDateTime();
            if (adapter.getLastObject() != null) {
                String strDate = ((YSItemGridEntity)adapter.getLastObject()).cdate;
                date = DateUtil.strToDateLong(strDate);
            }
            topicEntity.loadTopicItem(date, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
                @Override
                public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                    // Only the new page is rebuilt into rows and appended. Its raw items are also
                    // added to itemLiteList so a later full rebuild includes them.
                    adapter.addFooterItem(rebuildListItem(itemLiteList));
                    YSTopicPhotoGridNineFragment.this.itemLiteList.addAll(itemLiteList);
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
            adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
            } else {
                loadMore.loadMoreFinish(false, true);
            }
            setListHeadData();
        }
    }

    public void setTopicEntity(List itemLiteList, int id) {
        // If the same non-empty list object is passed again, only the grid is redrawn and the
        // topic id stays as it was. Any other list, or an empty or null current list, replaces the
        // id and the list. The new list is shown only if the adapter already exists.
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) != null && itemLiteList ==  this.itemLiteList) {
            if (adapter != null) {
                adapter.addHeaderItem(rebuildListItem(this.itemLiteList), true);
            }
        } else {
            topicEntity.id = id;
            this.itemLiteList = itemLiteList;
            if (adapter != null) {
                loadLocalData();
            }
        }
    }

    @Override
    public void onScrollPosition(ItemLiteMessage message) {
        // Turns the item position into a 0-based row: getCurRow is given the 1-based position, and
        // one is subtracted from its result.
        int currPosition = message.currentPosition;
        currPosition = getCurRow(currPosition + 1) - 1;
        // Caps the current row at three below the adapter count, as the inline comment says at
        // least three elements remain; with 10 rows the row is at most 7.
        if (currPosition >= adapter.getCount() - 3) //最小有三个元素
            currPosition = adapter.getCount() - 3;
        // The target is the item reached by moving diffPosition from the current item, converted
        // to a row in the same way.
        int allPosition = message.diffPosition + message.currentPosition;
        allPosition = getCurRow(allPosition + 1) - 1;
        if (allPosition < adapter.getCount()) {
            // Scrolls a third of the screen width per row of difference, so going from row 2 to
            // row 5 scrolls 3 × width/3 pixels. It then selects the current row, shifted past any
            // header views.
            listView.smoothScrollBy(CommonConstant.MOBSCREENWIDTH / 3 * (allPosition - currPosition), 0);
            listView.setSelection(currPosition + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void removeItem(YSObjectEntity objectEntity) {
        itemLiteList.remove(objectEntity);
        // Rebuilding from the flat list regroups the rows, so no gap is left where the item was.
        adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
    }

    /**
     * Builds the pinned header only when the list has no header view yet, so repeated
     * loadLocalData calls add it only once.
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
                    LinearItemLayout linearItemLayout = new LinearItemLayout(mContext, i == 0 ? 20 : 1, i == size - 1 ? 2 : 1) {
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
                                    // Opens item detail with a one-element list holding only this
                                    // pinned item, at cell position 0, with its id passed as
                                    // entity_id.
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
                // Before API 19, ListView rejects addHeaderView once an adapter is set, so the
                // adapter is detached, the header is added, and the adapter is set again.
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
        // Identifies this fragment by its class name.
        return TAG;
    }
}
