/*
 * Shows a topic's items as a gallery list, with a header block of pinned items, and pages further
 * items from the server. setTopicEntity stores the parent's list and the topic id and calls
 * loadLocalData. That fills the adapter, sets up the load-more footer and adds the header built
 * from the topic's local topItems. checkCanDoRefresh returns false, so pulling never refreshes,
 * and more items arrive through load-more using the last shown item's cdate as the cursor.
 * itemLiteList is the same object the parent holds: loadHeaderData refills it in place, and the
 * parent removes items from it directly before calling removeItem here.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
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
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.widget.listview.parallax.ParallaxListView;

/**
 * Topic Gallery View
 */
public class YSTopicPhotoGalleryFragment extends YSYesItemLiteGalleryFragment {
    public static final String TAG = YSTopicPhotoGalleryFragment.class.getName();

    /**
     * Created with the field, so loadFooterData's null check does not stop loading. Only its id is
     * filled in by setTopicEntity.
     */
    private YSTopicEntity topicEntity = new YSTopicEntity();

    /**
     * Set by setTopicEntity and shared with the parent fragment. It stays null until then.
     */
    private List itemLiteList;

    /**
     * Filled from the local topic detail on the first setListHeadData call and reused afterwards.
     */
    private List topItems;      //删选出来的Item

    @Override
    protected void initViewData() {
        yesItemLiteAdapter = new YSItemLiteGalleryAdapter(mContext);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(yesItemLiteAdapter);

        // onRefreshBegin would reload the first page, but checkCanDoRefresh always returns false,
        // so a pull gesture never starts a refresh.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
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
        // Image loading pauses while the list scrolls and while it flings, since both flags are
        // true.
        loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    protected void loadHeaderData() {

        topicEntity.loadTopicItem(DateUtil.getDateTime(),
                new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
                    @Override
                    public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                        //更新ptr的状态
                        ptrFrame.refreshComplete();
                        // The first page arrives with the current time as cursor and is placed at
                        // the head of the adapter.
                        yesItemLiteAdapter.addHeaderItem(itemLiteList, true);
                        //itemLiteList设为itemLiteList
                        YSTopicPhotoGalleryFragment.this.itemLiteList.clear();
                        // The old list is cleared and refilled rather than replaced, so the
                        // parent's reference to this same object stays valid.
                        YSTopicPhotoGalleryFragment.this.itemLiteList.addAll(itemLiteList);

                        // Only the first load decides the footer state: fewer than 24 items, for
                        // example 12, ends loading, and 24 or more keeps it on.
                        if (!loadMoreInit) {        //如果是第一次
                            if (itemLiteList.size() < 24) {
                                loadMore.loadMoreFinish(false, false);
                            } else {
                                loadMore.loadMoreFinish(false, true);
                            }
                            loadMoreInit = true;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        if (!loadMoreInit) {
                            loadMore.loadMoreFinish(false, false);
                            loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
                        }
                    }
                });
    }

    @Override
    protected void loadFooterData() {
        if (topicEntity == null) {
            return;
        }

        String cdate = DateUtil.getDateTime();
        // Once items exist, the last item's cdate, converted by DateUtil.strToDateLong, becomes
        // the cursor for the next page.
        if (yesItemLiteAdapter.getLastObject() != null) {
            YSItemLiteEntity lastObject = (YSItemLiteEntity) yesItemLiteAdapter.getLastObject();
            cdate = lastObject.cdate;
            cdate = DateUtil.strToDateLong(cdate);
        }

        topicEntity.loadTopicItem(cdate, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_ITEM) {
            @Override
            public void onSuccessTopicItemIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
                yesItemLiteAdapter.addFooterItem(itemLiteList);
                // A page of fewer than 24 items ends loading and clears loadMoreInit for the next
                // first-page load.
                if (itemLiteList.size() < 24) {
                    loadMore.loadMoreFinish(false, false);
                    loadMoreInit = false;
                } else {
                    loadMore.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
            }
        });
    }

    @Override
    protected void loadLocalData() {
        // The list is null until setTopicEntity runs. The footer state follows the same 24-item
        // rule, and the pinned header is added only from here.
        if (itemLiteList != null) {
            yesItemLiteAdapter.addHeaderItem(itemLiteList, true);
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
            // Parallax applies only when the first child is not the pinned header and the first
            // visible position is past 1. For example, at position 3 the view moves by deltaY,
            // while at position 0 or 1 nothing moves.
            @Override
            public void transformItem(View view, float deltaY) {      //用来主头cell 做视差View的
                //不是添加了headView.如果不是点击到了headItem
                if (listView.getChildAt(0).getId() != R.id.linear_topic_item && listView.getFirstVisiblePosition() > 1) {
                    yesItemLiteAdapter.parallaxView(view, deltaY, listView.getHeight());
                }
            }
        });
    }

    /**
     * Reloads when the held list has no first element or a different list object arrives. Passing
     * the same non-empty list again does nothing.
     */
    public void setTopicEntity(List itemLiteList, int id) {
        //itemLiteList发生了变化就需要重新加载数据
        if (CollectionUtil.getObjectAt(0, this.itemLiteList) == null || itemLiteList != this.itemLiteList) {
            topicEntity.id = id;
            this.itemLiteList = itemLiteList;
            //设置确定了状态就及时刷新数据
            if (yesItemLiteAdapter != null) {
                // Before initViewData the adapter is null, so only the fields are stored here.
                loadLocalData();
            }
        }

    }

    /**
     * listview Scroll Position
     * //滚动Item到合适的位置
     */
    public void onScrollPosition(ItemLiteMessage message) {
        int diffPosition = message.diffPosition;
        int abs_diffPosition = Math.abs(diffPosition);
        int currPosition = message.currentPosition;
        //假设当前position为最后一个，将其设为倒数第二个，便于滚动
        if (currPosition == yesItemLiteAdapter.getCount() - 1) {
            // Example: with 30 rows and a current position of 29, the target becomes 28.
            currPosition = yesItemLiteAdapter.getCount() - 2;
        }

        // The scroll is skipped when the jump is not shorter than the row count. Otherwise the
        // list scrolls HOMEITEMLITECELLHEIGHT pixels per row, for example two cell heights upward
        // for a diffPosition of -2. setSelection then adds the header count so the header rows do
        // not shift the target.
        if (abs_diffPosition < yesItemLiteAdapter.getCount()) {
            listView.smoothScrollBy(CommonConstant.HOMEITEMLITECELLHEIGHT * diffPosition, 0);    //单位 ：px
            listView.setSelection(currPosition + listView.getHeaderViewsCount());
        }
    }

    /**
     * Remove ItemLite
     *
     * @param objectEntity
     */
    public void removeItem(YSObjectEntity objectEntity) {
        // The parent removes the item from the shared list itself and calls this to update only
        // the adapter.
        yesItemLiteAdapter.removeItem(objectEntity);
    }

    /**
     * 添加headView
     */
    private void setListHeadData() {
        if (this.topItems == null) {
            // Read once from the local topic detail and reused on later calls.
            topItems = topicEntity.getLocalTopicDetail().topItems;
        }

        // The header is built only when pinned items exist. The header-count check stops a second
        // copy when loadLocalData runs again.
        if (topItems != null && listView.getHeaderViewsCount() == 0) {
            final View headView = mInflater.inflate(R.layout.cell_topic_item_layout, null, false);
            LinearLayout linearLayout = (LinearLayout) headView.findViewById(R.id.linear_topic_item);
            int size = topItems.size();
            for (int i = 0; i < size; i++) {
                // A final copy of the index, so the inner classes below can read it.
                final int pos = i;

                // The first and last rows pass 20 instead of 1 for the two constructor values.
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
                                // Opens the detail view for this one pinned item, passing a
                                // one-element list, cellPosition 0 and its id as entity_id.
                                YSItemDetailWrapFragment fragment = new YSItemDetailWrapFragment();
                                ArrayList<YSObjectEntity> itemLites = new ArrayList<>();
                                itemLites.add((YSItemLiteEntity) topItems.get(pos));

                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("itemLites", itemLites);
                                bundle.putInt("cellPosition", 0);
                                bundle.putBoolean("backNotByEventBus", true);
                                bundle.putInt("entity_id", itemLites.get(0).id);
                                fragment.setArguments(bundle);
                                mCallback.addContent(fragment, R.anim.next_right_in);
                                Variable.measure_flag = false;  //重新刷新一下变量
                            }
                        });
                    }
                };
                linearLayout.addView(linearItemLayout);
            }
            //在4.4以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KITKAT on, a header can be added while the adapter is set. Below that,
                // ListView refuses addHeaderView after setAdapter, so the adapter is detached and
                // set again around the call.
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
