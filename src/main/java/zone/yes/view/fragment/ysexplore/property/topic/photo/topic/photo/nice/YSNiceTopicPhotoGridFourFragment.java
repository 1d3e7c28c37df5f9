/*
 * Shows a topic's items that carry the "nice" stat in a grid of two items per row, paging
 * backwards by date. setTopicEntity hands in a cached item list and the topic id. loadLocalData
 * pairs that list into rows with rebuildListItem, fills the adapter and adds an elite-count
 * header. loadFooterData then asks the server for items older than the last row's date.
 * itemLiteList keeps every raw item loaded, so removals and repeated calls can rebuild all rows
 * from it. Pull-to-refresh never starts from a gesture, because checkCanDoRefresh always returns
 * false.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.nice;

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
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.layout.LinearItemLayout;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.wrap.YSItemGridEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.elite.YSTopicEliteFragment;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoGridNineFragment;

public class YSNiceTopicPhotoGridFourFragment extends YSUserPhotoGridNineFragment {

    public static final String TAG = YSNiceTopicPhotoGridFourFragment.class.getName();
    /**
     * Starts at -1 so setListHeadData reads the elite count from the local topic detail only once
     * and reuses it afterwards.
     */
    private int elite = -1;
    private YSTopicEntity topicEntity = new YSTopicEntity();
    /**
     * Raw item list, not rows. The adapter holds pairs built from it, so any change to the list
     * has to go back through rebuildListItem.
     */
    protected List itemLiteList;

    @Override
    protected void initViewData() {
        adapter = new YSUserPhotoGridAdapter(mContext, YSMeEntity.ME_SHOW_STYLE.GRIDFOUR, 2);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View header) {
                // Always false, so pulling down never triggers onRefreshBegin and loadHeaderData.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadHeaderData();
            }
        });
        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadFooterData();
            }
        });
    }

    @Override
    protected void loadHeaderData() {
        topicEntity.loadTopicNice(DateUtil.getDateTime(), YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_NICE, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
            @Override
            public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                ptrFrame.refreshComplete();
                // The second argument to addHeaderItem is true here, and fresh rows built from
                // this page go in as the header data.
                adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
                YSNiceTopicPhotoGridFourFragment.this.itemLiteList.addAll(itemLiteList);
                // 24 is the page size these handlers expect. A page shorter than 24 passes false
                // as the second argument, which ends load-more. A full page passes true, so
                // another page may follow.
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

    @Override
    protected void loadFooterData() {
        if (topicEntity != null) {
            // With an empty adapter the request starts from the current time.
            String date = DateUtil.getDateTime();
            if (adapter.getLastObject() != null) {
                // Each row takes the cdate of its later item, so this cursor is the date of the
                // last single item shown. For example, a final row holding items 22 and 23 yields
                // item 23's cdate.
                String strDate = ((YSItemGridEntity) adapter.getLastObject()).cdate;
                date = DateUtil.strToDateLong(strDate);
            }
            topicEntity.loadTopicNice(date, YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_NICE, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
                @Override
                public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                    // Footer pages go to the adapter and into itemLiteList.
                    adapter.addFooterItem(rebuildListItem(itemLiteList));
                    YSNiceTopicPhotoGridFourFragment.this.itemLiteList.addAll(itemLiteList);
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
        // A null list means setTopicEntity has not supplied data yet, so nothing is shown and no
        // header is added.
        if (itemLiteList != null) {
            adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
            if (itemLiteList.size() < 24) {
                loadMore.loadMoreFinish(false, false);
            } else {
                loadMore.loadMoreFinish(false, true);
            }
            //设置头数据
            setListHeadData();
        }
    }

    public void setTopicEntity(List itemLiteList, int id) {
        // Replaces the stored list and topic id when the current list is null or empty, or when a
        // different list instance is passed. Passing the same non-empty list only rebuilds the
        // rows and leaves the id untouched. Before the adapter exists the list is only stored.
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null || itemLiteList != this.itemLiteList) {
            this.topicEntity.id = id;
            this.itemLiteList = itemLiteList;
            if (adapter != null) {
                loadLocalData();
            }
        } else {
            if (adapter != null) {
                adapter.addHeaderItem(rebuildListItem(this.itemLiteList), true);
            }
        }
    }

    @Override
    protected List rebuildListItem(List items) {
        List rebuildItems = new ArrayList();
        //整组
        int row = items.size() / 2;
        int column = items.size() % 2;
        for (int j = 0; j < row; j++) {
            YSItemGridEntity gridFourEntity = new YSItemGridEntity();
            gridFourEntity.lite_01 = (YSItemLiteEntity) items.get(j * 2 + 0);
            gridFourEntity.lite_02 = (YSItemLiteEntity) items.get(j * 2 + 1);
            // The row's date comes from its second item, and loadFooterData later reads it as the
            // paging cursor.
            gridFourEntity.cdate = gridFourEntity.lite_02.cdate;
            gridFourEntity.indexDate = gridFourEntity.lite_02.indexDate;
            rebuildItems.add(gridFourEntity);
        }
        if (column != 0) {
            YSItemGridEntity gridFourEntity = new YSItemGridEntity();
            if (column == 1) {
                gridFourEntity.lite_01 = (YSItemLiteEntity) items.get(row * 2 + 0);
                gridFourEntity.cdate = gridFourEntity.lite_01.cdate;
                gridFourEntity.indexDate = gridFourEntity.lite_01.indexDate;
            }
            rebuildItems.add(gridFourEntity);
        }
        return rebuildItems;
    }

    @Override
    public void onScrollPosition(final ItemLiteMessage message) {
        //计算行数
        //cur为计算前
        int currPosition = message.currentPosition;
        // Turns a 0-based item index into a 0-based row index. Item 4 gives getCurRow(5)=3, minus
        // 1 is row 2.
        currPosition = getCurRow(currPosition + 1) - 1;
        // Clamps the row so at least two rows plus one spare row remain below it. With 10 rows,
        // the position is capped at 7.
        if (currPosition >= adapter.getCount() - (2 + 1)) {
            //para 2行，1：预留一行
            currPosition = adapter.getCount() - (2 + 1);
        }
        // Target item row. If the current item is 4 and diffPosition is 3, item 7 gives
        // getCurRow(8)-1 = row 3, one row past row 2.
        int allPosition = message.currentPosition + message.diffPosition;
        allPosition = getCurRow(allPosition + 1) - 1;
        if (allPosition < adapter.getCount()) {
            // Scrolls one third of CommonConstant.MOBSCREENWIDTH for each row of difference. The
            // selection is then offset by the header view count so the elite header does not shift
            // it.
            listView.smoothScrollBy((CommonConstant.MOBSCREENWIDTH / 3) * (allPosition - currPosition), 0);
            listView.setSelection(currPosition + listView.getHeaderViewsCount());
        }
    }

    @Override
    public int getCurRow(int pos) {
        // Ceiling of pos/2: 5 gives 3, 4 gives 2, 0 gives 0.
        return pos / 2 + (pos % 2 == 0 ? 0 : 1);
    }

    @Override
    public void removeItem(YSObjectEntity objectEntity) {
        itemLiteList.remove(objectEntity);
        // All rows are rebuilt because removing one item shifts the pairing of every item after
        // it.
        adapter.addHeaderItem(rebuildListItem(itemLiteList), true);
    }

    private void setListHeadData() {
        if (elite == -1) {
            elite = topicEntity.getLocalTopicDetail().elite;
        }
        // The header appears only for a positive elite count. The header-count check keeps
        // repeated loadLocalData calls from stacking duplicate headers.
        if (elite > 0) {
            if (listView.getHeaderViewsCount() == 0) {
                View headView = mInflater.inflate(R.layout.cell_topic_item_layout, null, false);
                LinearLayout linearLayout = (LinearLayout) headView.findViewById(R.id.linear_topic_item);
                LinearItemLayout linearItemLayout = new LinearItemLayout(mContext, 20, 2) {
                    @Override
                    public void initView() {
                        super.initView();
                        //自定义显示内容
                        relative_layout_block.setPadding(DisplayUtil.dp2px(10.0F), DisplayUtil.dp2px(5.0F), 0, DisplayUtil.dp2px(5.0F));
                        txt_left_content.setText("精华内容");
                        txt_left_img.setBackgroundResource(R.drawable.img_star_red);
                        txt_right.setText(Integer.toString(elite));
                        relative_layout_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                YSTopicEliteFragment fragment = new YSTopicEliteFragment();
                                Bundle bundle = new Bundle();
                                // The elite fragment receives the topic id under the key
                                // "topic_id".
                                bundle.putInt("topic_id", topicEntity.id);
                                fragment.setArguments(bundle);
                                mCallback.addContent(fragment, R.anim.next_right_in);
                            }
                        });
                    }
                };
                linearLayout.addView(linearItemLayout);
                // ListView below API 19 does not allow addHeaderView once an adapter is set. On
                // those versions the adapter is detached, the header is added, and then the
                // adapter is reattached.
                if (Build.VERSION.SDK_INT >= 19) {
                    listView.addHeaderView(headView);
                } else {
                    listView.setAdapter(null);
                    listView.addHeaderView(headView);
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
