/*
 * Shows a topic's items in one of three display styles, gallery, timeline or nine-cell grid,
 * inside a FilngPagerView, following the flow of YSUserPhotoFragment. setPhotoItem stores the item
 * list, topic id and style. resetPhotoData then has the adapter show the matching child at index 0
 * and hands it the same list object; it runs at once if the adapter exists, or later from
 * initData. onCallBack does the same when the user picks a style, then saves the choice on the
 * server and, on success, locally. Incoming ItemLiteMessage events are filtered by
 * fragmentPosition and passed to postEvent. For a removal, postEvent deletes the item from both
 * the shared list and the visible child before going back.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoFragment;

/**
 * The Topic detail View
 */
public class YSTopicPhotoFragment extends YSUserPhotoFragment {
    public static final String TAG = YSTopicPhotoFragment.class.getName();

    /**
     * The child currently shown, set by resetPhotoData and onCallBack. While it is still null, a
     * remove event only navigates back.
     */
    private Fragment mContent;
    /**
     * Zero means no topic has been set yet, and initData then skips the reset.
     */
    private int topic_id;

    @Override
    protected void initView(View view) {
        pagerView = (FilngPagerView) view.findViewById(R.id.user_photo_fragment);

    }

    @Override
    protected void initViewData() {
        // All three children are created up front in index order: 0 gallery, 1 timeline, 2 grid.
        // These are the indices that addFragment receives below.
        adapter = new PhotoFragmentPagerAdapter(getChildFragmentManager(),
                new Fragment[]{
                        new YSTopicPhotoGalleryFragment(),
                        new YSTopicPhotoTimeLineFragment(), new YSTopicPhotoGridNineFragment()});


        pagerView.setAdapter(adapter);


        /**
         * 接收传递过来的的View事件
         */
        eventHandler = new EventHandler() {
            // Messages for another pager position are ignored, so only the instance whose
            // fragmentPosition matches reacts.
            public void onEvent(ItemLiteMessage message) {
                if (message.fragmentPosition == fragmentPosition) {
                    postEvent(message);
                }
            }
        };

        // Binds the handler to mContext through EventCenter and registers it.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    @Override
    protected void initData() {
        // Both the list and a nonzero topic id must have come through setPhotoItem before any
        // child can be filled.
        if (itemLiteList != null && topic_id != 0) {
            resetPhotoData();
        }
    }

    @Override
    public void setPhotoItem(List itemLiteList, int id, YSMeEntity.ME_SHOW_STYLE style) {
        // resetPhotoData reads the style from meEntity.sssti, so it is stored before the reset
        // runs.
        this.meEntity.sssti = style;
        this.itemLiteList = itemLiteList;
        this.topic_id = id;

        //设置确定了状态就及时刷新数据
        if (adapter != null) {
            // Before the view is built the adapter is null, and initData performs this reset
            // instead.
            resetPhotoData();
        }
    }

    @Override
    public void postEvent(ItemLiteMessage message) {
        // Only BACK_TO_REMOVE messages are handled. Every other back type is ignored here.
        if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE) {
            if (mContent == null) {
                onBack(R.anim.next_right_out);
                return;
            }
            if (mContent instanceof YSTopicPhotoGalleryFragment) {
                // The child was given this same list object, so it is removed here as well as
                // through the child's removeItem to keep both in step.
                itemLiteList.remove(message.removeObj);
                ((YSTopicPhotoGalleryFragment) mContent).removeItem(message.removeObj);
                onBack(R.anim.next_right_out);
            } else if (mContent instanceof YSTopicPhotoTimeLineFragment) {
                itemLiteList.remove(message.removeObj);
                ((YSTopicPhotoTimeLineFragment) mContent).removeItem(message.removeObj);
                onBack(R.anim.next_right_out);
            } else if (mContent instanceof YSTopicPhotoGridNineFragment) {
                itemLiteList.remove(message.removeObj);
                ((YSTopicPhotoGridNineFragment) mContent).removeItem(message.removeObj);
                onBack(R.anim.next_right_out);
            }
        }
    }

    @Override
    public void onScrollPosition(ItemLiteMessage message) {
        // After addFragment the visible child always sits at index 0, so the scroll goes to
        // whichever type is there. onBack then runs whatever that type is.
        if (adapter.getItem(0) instanceof YSTopicPhotoGalleryFragment) {
            ((YSTopicPhotoGalleryFragment) adapter.getItem(0)).onScrollPosition(message);
        } else if (adapter.getItem(0) instanceof YSTopicPhotoTimeLineFragment) {
            ((YSTopicPhotoTimeLineFragment) adapter.getItem(0)).onScrollPosition(message);
        } else if (adapter.getItem(0) instanceof YSTopicPhotoGridNineFragment) {
            ((YSTopicPhotoGridNineFragment) adapter.getItem(0)).onScrollPosition(message);
        }
        onBack(R.anim.next_right_out);
    }

    /**
     * 重新设置图片数据
     */
    @Override
    protected void resetPhotoData() {
        // Each branch passes addFragment the index for its style, then takes getItem(0) as the
        // shown child. The cast must match that index, for example TIMELINE uses 1 and
        // YSTopicPhotoTimeLineFragment.
        if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
            adapter.addFragment(0);
            mContent = adapter.getItem(0);     //获取确定那个View
            ((YSTopicPhotoGalleryFragment) adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);
        } else if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
            adapter.addFragment(1);
            mContent = adapter.getItem(0);     //获取确定那个View
            ((YSTopicPhotoTimeLineFragment) adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);
        } else if (meEntity.sssti == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
            adapter.addFragment(2);
            mContent = adapter.getItem(0);     //获取确定那个View
            ((YSTopicPhotoGridNineFragment) adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);
        }
    }

    @Override
    public void onCallBack(final int show_style) {
        // The picked value is compared with each style's styleOrdinal, and the view switches at
        // once. The "show-style-topic-item" request then stores the choice, and local "sssti" is
        // updated only on success, so a failed request leaves the saved style unchanged.
        if (YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal == show_style) {
            adapter.addFragment(0);
            mContent = adapter.getItem(0);     //获取确定那个View
            ((YSTopicPhotoGalleryFragment) adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);
            meEntity.loadMeRefreshShowStyle("show-style-topic-item", show_style, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    meEntity.updateLocalMeDetail("sssti", show_style);
                }

            });

        } else if (YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal == show_style) {
            adapter.addFragment(1);
            mContent = adapter.getItem(0);     //获取确定那个View
            ((YSTopicPhotoTimeLineFragment) adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);

            meEntity.loadMeRefreshShowStyle("show-style-topic-item", show_style, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    meEntity.updateLocalMeDetail("sssti", show_style);
                }
            });
        } else if (YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal == show_style) {

            adapter.addFragment(2);
            mContent = adapter.getItem(0);     //获取确定那个View
            ((YSTopicPhotoGridNineFragment) adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);

            meEntity.loadMeRefreshShowStyle("show-style-topic-item", show_style, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    meEntity.updateLocalMeDetail("sssti", show_style);
                }
            });
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
