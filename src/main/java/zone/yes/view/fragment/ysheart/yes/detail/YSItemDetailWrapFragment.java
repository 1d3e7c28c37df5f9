/*
 * Shows a swipeable detail view over a list of item entries handed in through the fragment
 * arguments, starting at the entry at index cellPosition. The pager reuses three
 * YSItemDetailPageFragment slots in a cycle, so the entry index of a page is always cellPosition
 * plus its pager position, and the same sum appears in every handler below. A "more" menu is built
 * from parallel arrays. Each action first dismisses the shared MoreDialog, then posts a delayed
 * runnable that opens the next dialog or screen or sends a request, showing LoadDialog while the
 * request runs. An EventHandler registered with EventCenter updates list entries when edits or
 * album choices come back, and leaving the screen either posts an ItemLiteMessage or pops
 * directly, depending on the backNotByEventBus argument.
 */
package zone.yes.view.fragment.ysheart.yes.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.listener.viewpager.LoopPagerOnPauseScrollListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler;
import zone.yes.control.response.ystopic.YSTopicLiteHttpResponseHandler;
import zone.yes.control.share.YSOneKeyShare;
import zone.yes.control.share.YSShareBackAction;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.ListDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.viewpager.view.loop.LoopBouncePagerView;
import zone.yes.mclibs.widget.viewpager.view.loop.LoopPagerView;
import zone.yes.mclibs.widget.viewpager.view.slider.Tricks.FixedSpeedScroller;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yscamera.PhotoMultipleMessage;
import zone.yes.modle.event.message.ysheart.HeartEventMessage;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoToAlbumFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.yes.detail.update.YSItemDetailContentUpdateFragment;
import zone.yes.view.fragment.ysheart.yes.detail.update.YSItemDetailTitleUpdateFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSItemDetailWrapFragment extends YSAbstractMainFragment {

    /**
     * Returned by getFragmentTag and passed to showPromptView, so the prompt shown and the
     * fragment lookup both use this class name.
     */
    public static final String TAG = YSItemDetailWrapFragment.class.getName();

    /**
     * Looping pager that holds the three reusable page slots; its cellPosition and totalPager
     * fields are set in initView before the adapter is attached.
     */
    private LoopBouncePagerView mViewPager;

    /**
     * Filled once from the "itemLites" argument; a page at pager position p shows the entry at
     * index cellPosition + p, and the menu, event and back handlers write fields such as title,
     * aid and scope straight into these entries.
     */
    private List<YSItemLiteEntity> itemLites = new ArrayList<YSItemLiteEntity>();
    /**
     * Used only by reportPhoto to send the report request for the current item.
     */
    private YSTicketEntity ticketEntity = new YSTicketEntity();

    /**
     * Last pager position reported by onPageSelected; cellPosition + diffPosition picks the entry
     * the menu and the back messages act on, and it stays 0 until the first page change, which
     * means the starting entry.
     */
    private int diffPosition = 0;
    /**
     * Index in itemLites of the entry shown at pager position 0; pager positions to the left of
     * the start are negative, so every lookup adds this offset and checks the range.
     */
    private int cellPosition = 0;
    /**
     * Captured 200 ms after the adapter is set and compared with
     * PhotoMultipleMessage.fragmentPosition, so only album choices tagged with this screen's stack
     * position are acted on.
     */
    private int fragmentPosition = 0;

    /**
     * Read from the arguments; when true, onBackToHeart and onBackToRemove pop with onBack instead
     * of posting an ItemLiteMessage for the previous screen.
     */
    private boolean backNotByEventBus = false;

    // 定义正则表达式
    private Pattern html_pattern = Pattern.compile("<.+?>", Pattern.DOTALL);

    /**
     * Builds the view only while contentView is null and returns the cached view afterwards, so
     * returning to this fragment keeps the pager, adapter and registered event handler rather than
     * making them again.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;

            contentView = inflater.inflate(
                    R.layout.fragment_item_detail_wrap, container, false);

            // initData must run before initView, because initView copies cellPosition and the list
            // size into the pager; the adapter is set in initViewData before initListener attaches
            // the page listener that reads it.
            initData();
            initView(contentView);

            initViewData();
            initListener();

            // The prompt is shown 300 ms later through the pager's message queue rather than
            // during view creation.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.showPromptView(TAG);
                }
            }, 300);

            // Applies the scrolling navigation height dimension to this screen's navigation bar.
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }

        return contentView;
    }

    /**
     * Copies the starting state from the arguments; without a bundle or list, itemLites stays
     * empty and cellPosition stays 0.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            backNotByEventBus = bundle.getBoolean("backNotByEventBus");
            // The list is read untyped and added as is, so its elements are expected to be
            // YSItemLiteEntity.
            List arrayList = bundle.getParcelableArrayList("itemLites");
            if (arrayList != null) {
                itemLites.addAll(arrayList);
                cellPosition = bundle.getInt("cellPosition");
                // entity_id starts as the id of the entry opened; cellPosition must be a valid
                // index here, since List.get throws IndexOutOfBoundsException otherwise.
                entity_id = itemLites.get(cellPosition).id;
            }
        }
    }

    /**
     * Finds the pager and hands it the start index and the entry count before the adapter exists.
     */
    private void initView(View view) {
        mViewPager = (LoopBouncePagerView) view.findViewById(R.id.item_detail_pager);

        mViewPager.cellPosition = cellPosition;
        mViewPager.totalPager = itemLites.size();

        // Replaces the pager's scroller so each programmatic page change animates over 500 ms; a
        // null interpolator is passed on to FixedSpeedScroller.
        setSliderTransformDuration(500, null);
    }

    /**
     * Installs the three-slot adapter, records this screen's stack position and registers the
     * event handler for edit and album messages.
     */
    private void initViewData() {
        // Child fragment manager is used so the three page fragments belong to this fragment and
        // not to the activity.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            private boolean fail_init = false;
            // Only these three fragments ever exist; each one is rebound to a different entry
            // through setItem as the user swipes.
            private Fragment[] fragments = {new YSItemDetailPageFragment(), new YSItemDetailPageFragment(), new YSItemDetailPageFragment()};

            @Override
            public Fragment getItem(int position) {
                // Maps any pager position, including a negative one, to a slot: for position -1,
                // -1 % 3 is -1 and (3 + -1) % 3 is 2; for position 4, (3 + 1) % 3 is 1.
                int index = (fragments.length + position % fragments.length) % fragments.length;
                return fragments[index];
            }

            @Override
            public int getCount() {
                // Reports three pages regardless of how many entries there are; the entry range is
                // enforced by the pos checks in instantiateItem, resetFragment and
                // refreshFragment.
                return fragments.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass is called with the slot index rather than the pager position, so
                // FragmentPagerAdapter only ever sees positions 0 to 2 and returns the already
                // attached fragment for a slot.
                int index = (fragments.length + position % fragments.length) % fragments.length;

                YSItemDetailPageFragment fragment = (YSItemDetailPageFragment) super.instantiateItem(container, index);

                // Converts the pager position to an entry index; with cellPosition 5 and position
                // -1 the slot shows entry 4, and when pos is out of range the slot keeps whatever
                // item it had.
                int pos = position + cellPosition;
                if (fragment != null && pos >= 0 && pos < itemLites.size()) {
                    fragment.setItem(itemLites.get(pos));
                }

                // A reused fragment's view is added back only when it has no parent; if it is
                // still attached elsewhere, fail_init is set so that the next destroyItem leaves
                // the view in place.
                if (fragment.getView() != null) {
                    if (fragment.getView().getParent() == null) {
                        container.addView(fragment.getView(), index);
                        fail_init = false;
                    } else {
                        fail_init = true;
                    }
                }

                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The superclass destroyItem is never called, so slot fragments stay attached to
                // the child manager; only their views are removed, and not at all after a failed
                // re-add.
                int index = (fragments.length + position % fragments.length) % fragments.length;
                if (!fail_init) {
                    container.removeView(((Fragment) object).getView());
                }
            }

        });

        // getFragmentPosition is read 200 ms after the adapter is set, and fragmentPosition keeps
        // its initial 0 until then.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentPosition = getFragmentPosition();
            }
        }, 200L);

        // Each onEvent overload handles one message type posted through EventCenter; all of them
        // locate the current entry with cellPosition plus the pager's current item.
        eventHandler = new EventHandler() {

            // Writes the edited title into the list entry as well, because the page binds from
            // itemLites, then redraws only the current slot.
            public void onEvent(HeartEventMessage.ItemDetailTitleUpdateMessage message) {
                itemLites.get(cellPosition + mViewPager.getCurrentItem()).title = message.title;
                refreshFragment(mViewPager.getCurrentItem(), 0);
            }

            // Content is not copied here; the current slot is told to reload its item through
            // refreshItemPager.
            public void onEvent(HeartEventMessage.ItemDetailContentUpdateMessage message) {
                refreshFragment(mViewPager.getCurrentItem(), 0);
            }

            // Acts only when an album is present and the message was tagged with this screen's
            // stack position; other screens with the same handler ignore it.
            public void onEvent(final PhotoMultipleMessage message) {
                if (message.albumEntity != null && message.fragmentPosition == fragmentPosition) {
                    // The request runs 200 ms later while onBack below is called at once, so the
                    // message's album entity and the pager's current item are read when the
                    // runnable runs.
                    mViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty album title is treated as a move into that album, and an
                            // empty title as a move out of the current album.
                            if (!TextUtils.isEmpty(message.albumEntity.title)) {
                                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();

                                // The entry is fetched once and captured, so both response
                                // callbacks change the same object even if the pager moves
                                // meanwhile.
                                final YSItemLiteEntity moveItem = itemLites.get(cellPosition + mViewPager.getCurrentItem());
                                final int oldAid = moveItem.aid;
                                moveItem.aid = message.albumEntity.id;
                                // aid is changed on the list entry before the request is sent. It
                                // is restored when the request fails or the server refuses it.
                                moveItem.loadItemMoveInAlbum(new YSJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        LoadDialog.getInstance(null).dismiss();

                                        boolean success = response.optBoolean("success");
                                        String messages = response.optString("message");

                                        if (success) {
                                            // The refresh message carries the entry at
                                            // cellPosition + diffPosition, the last selected page,
                                            // and is posted only after the server reports success.
                                            MeEventMessage.MeAddPhotoRefreshMessage message = new MeEventMessage
                                                    .MeAddPhotoRefreshMessage(itemLites.get(cellPosition + diffPosition));
                                            EventCenter.getInstance().post(message);

                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        } else {
                                            // Server answered but refused, so the album id written
                                            // before the request is put back.
                                            moveItem.aid = oldAid;
                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        // Transport or HTTP failure also restores the old album
                                        // id; the base handler then handles the failure itself.
                                        moveItem.aid = oldAid;
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                    }
                                });
                            } else {
                                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                                final YSItemLiteEntity moveItem = itemLites.get(cellPosition + mViewPager.getCurrentItem());
                                // Unlike the move-in branch, aid is left unchanged until the
                                // server confirms, and it is then set to 0.
                                moveItem.loadItemMoveOutAlbum(new YSJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        LoadDialog.getInstance(null).dismiss();

                                        boolean success = response.optBoolean("success");
                                        String messages = response.optString("message");

                                        if (success) {
                                            // aid 0 is what this screen stores for an entry that
                                            // is in no album.
                                            moveItem.aid = 0;
                                            MeEventMessage.MeAddPhotoRefreshMessage message = new MeEventMessage
                                                    .MeAddPhotoRefreshMessage(itemLites.get(cellPosition + diffPosition));
                                            EventCenter.getInstance().post(message);

                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        } else {
                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        }
                                    }
                                });
                            }

                        }
                    }, 200L);

                    onBack(R.anim.next_bottom_out);
                }
            }

        };
        // Binds the handler to the activity context and registers it only if it is not already
        // registered, so repeated calls do not add duplicate deliveries.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    /**
     * Attaches the page listener that rebinds neighbours and tracks selection, and the transformer
     * that gives pages a parallax shift.
     */
    private void initListener() {
        // The base listener is given the ImageLoader instance and two flags; its own state
        // handling runs first through the super call.
        mViewPager.setOnPageChangeListener(
                new LoopPagerOnPauseScrollListener(ImageLoader.getInstance(),
                        true, true) {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);

                        // Once scrolling stops, the slots on both sides of the current page are
                        // rebound to their entries; with cellPosition 5 and current item 1, slot 2
                        // gets entry 7 and slot 0 gets entry 5, so the slot that last showed a
                        // page two steps away is corrected before the next swipe.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            resetFragment(mViewPager.getCurrentItem(), 1);
                            resetFragment(mViewPager.getCurrentItem(), -1);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Stored even when out of range, so diffPosition can point past the list;
                        // onBackToRemove checks the range before using it.
                        diffPosition = position;
                        // Only the upper bound is checked before the entity_id update, and a
                        // negative sum would still reach itemLites.get.
                        if (itemLites.size() > cellPosition + position) {
                            entity_id = itemLites.get(cellPosition + position).id;
                            FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
                            // getItem with the current item returns the slot fragment shown now,
                            // through the same modulo mapping used by the adapter.
                            YSItemDetailPageFragment detailPageFragment = (YSItemDetailPageFragment) pagerAdapter.getItem(mViewPager.getCurrentItem());
                            detailPageFragment.setDetailImageAnim(false);
                        }
                    }
                });

        // Shifts the inner detail layout of each page against the swipe to give a parallax effect.
        mViewPager.setTransformPage(new LoopBouncePagerView.LoopTransformer() {
            @Override
            public void transformPage(View view, float position) {
                final ViewGroup layout = (ViewGroup) view.findViewById(R.id.item_detail_layout);

                if (layout != null) {
                    // setTranslationX exists from API 11; this test lets it run only on API 12 and
                    // above.
                    if (Build.VERSION.SDK_INT > 11) {
                        if (position > -1 && position < 1) {
                            float width = layout.getWidth();
                            // The layout moves by 30% of its width in the opposite sense of
                            // position; for width 1000 and position 0.5 the translation is -150,
                            // and for position -0.5 it is +150.
                            layout.setTranslationX(-(position * width * 0.3f));
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebinds the slot for position + diff to the entry at cellPosition + position + diff; getItem
     * wraps negative positions, and out-of-range entries leave the slot unchanged.
     */
    private void resetFragment(int position, int diff) {
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
        YSItemDetailPageFragment detailPageFragment = (YSItemDetailPageFragment) pagerAdapter.getItem(position + diff);
        if (detailPageFragment != null && cellPosition + position + diff >= 0
                && cellPosition + position + diff < itemLites.size()) {
            detailPageFragment.setItem(itemLites.get(cellPosition + position + diff));
        }
    }

    /**
     * Uses the same slot mapping and range check as resetFragment, but asks the page to reload its
     * current item instead of binding a new one; every caller passes diff 0.
     */
    private void refreshFragment(int position, int diff) {
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
        YSItemDetailPageFragment detailPageFragment = (YSItemDetailPageFragment) pagerAdapter.getItem(position + diff);
        if (detailPageFragment != null && cellPosition + position + diff >= 0
                && cellPosition + position + diff < itemLites.size()) {
            detailPageFragment.refreshItemPager();
        }
    }

    /**
     * Reaches the private mScroller field declared in LoopPagerView by reflection and swaps in a
     * FixedSpeedScroller with the given duration; any exception is caught, and the pager then
     * keeps its existing scroller.
     */
    private void setSliderTransformDuration(int period, Interpolator interpolator) {
        try {
            Field mScroller = LoopPagerView.class
                    .getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // 在这里改变你的速率
            FixedSpeedScroller mScroller_new = new FixedSpeedScroller(
                    mViewPager.getContext(), interpolator, period);
            mScroller.set(mViewPager, mScroller_new);
        } catch (Exception e) {
        }
    }

    /**
     * The superclass handles the click first; the left navigation button leaves the screen and the
     * right one opens the item menu.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.nav_layout_left:
                onBackToHeart();
                break;
            case R.id.nav_layout_right:
                initMoreDialog();
                // The hint prompt is hidden once the menu has been opened.
                showHintPrompt(false);
                break;
        }
    }

    /**
     * The menu is built from the cached detail of the entry at cellPosition + diffPosition; when
     * no cached detail or no user is found, nothing is shown.
     */
    private void initMoreDialog() {
        YSItemEntity itemDetail = new YSItemEntity();
        itemDetail.id = itemLites.get(cellPosition + diffPosition).id;
        itemDetail = itemDetail.getLocalItemDetail(null);
        if (itemDetail == null || itemDetail.user == null) return;
        // aid is taken from the list entry, not the cache, because album moves in the event
        // handler update only the list entry.
        itemDetail.aid = itemLites.get(cellPosition + diffPosition).aid;

        // The current user and the user's followed topics come from local storage; follows may be
        // null, which selects the else branch below.
        YSMeEntity meEntity = new YSMeEntity().getLocalMe(null);
        List<YSTopicLiteEntity> follows = meEntity.getLocalMeFollow(null);

        YSTopicLiteEntity opTip = null;

        // Visibility flags in the order of the ids array: original, share, report, delete, shift,
        // op_pop, op_edit, op_nice, op_manager; report shows only for other users' items, and
        // delete and edit only for the user's own.
        boolean[] bols = new boolean[]{true, true, itemDetail.uid != Variable.ME_ID, itemDetail.uid == Variable.ME_ID, true, false, itemDetail.uid == Variable.ME_ID, false, false};
        String[] names = new String[]{"大图", "分享", "举报", "删除", "移入", "移出", "编辑", "加精", "管理"};
        // Colors, icons and ids are parallel to names, so index i of each array describes the same
        // button and the arrays must keep the same length and order.
        int[] colors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE, 0xFFE1B700, 0xFFE1B700, 0xFFE1B700, 0xFFE1B700, 0xFFE1B700, 0xFFE1B700};
        int[] ress = new int[]{R.drawable.as_item_original, R.drawable.as_item_share, R.drawable.as_item_report, R.drawable.as_delete, R.drawable.as_item_shift, R.drawable.as_item_op_pop, R.drawable.as_setting_gold, R.drawable.as_item_op_nice, R.drawable.as_more_gold};
        int[] ids = new int[]{R.id.id_morelayout_original, R.id.id_morelayout_share, R.id.id_morelayout_report, R.id.id_morelayout_delete, R.id.id_morelayout_shift, R.id.id_morelayout_op_pop, R.id.id_morelayout_op_edit, R.id.id_morelayout_op_nice, R.id.id_morelayout_op_manager};

        // The original-image button shows only for single-picture items, and shift starts visible;
        // topic operator options are then enabled if the item is in a followed topic the user
        // operates.
        if (follows != null && meEntity.opTids != null) {
            bols[0] = itemLites.get(cellPosition + diffPosition).cat ==
                    YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_PICTURE;
            bols[4] = true;
            if (itemDetail.tids != null) {
                // Compares each followed topic with each topic id of the item; a match with isOp
                // hides shift and shows op_pop and op_nice.
                for (int i = 0, sizeFollow = follows.size(); i < sizeFollow; i++) {

                    for (int j = 0, sizeTid = itemDetail.tids.length; j < sizeTid; j++) {
                        // 条目所在的话题由我管理
                        if (follows.get(i).isOp && follows.get(i).id == itemDetail.tids[j]) {
                            bols[4] = false;
                            bols[5] = true;
                            bols[7] = true;
                            // The manager button shows only when the fragment one below this one
                            // in the activity stack is a YSTopicFragment.
                            bols[8] = ((MainActivity) ToastDialog.getInstance(null).getOwnContext())
                                    .getStackListFragmnet(mCallback.getFragmentPosition() - 1) instanceof YSTopicFragment;

                            opTip = follows.get(i);

                            // break leaves only the inner loop, so the outer loop goes on and
                            // opTip ends as the last followed operated topic that holds this item.
                            break;
                        }
                    }

                }
            }
        } else {
            // Without followed topics or operator topic ids the shift button is hidden and no
            // operator option is enabled.
            bols[0] = itemLites.get(cellPosition + diffPosition).cat ==
                    YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_PICTURE;
            bols[4] = false;
        }

        // An item already marked nice gets a different label on index 7; clicking it then only
        // dismisses the menu.
        if (itemDetail.stat == YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_NICE) {
            names[7] = "已加精";
        }

        // MoreDialog is a shared instance, so its click listener is replaced right after by
        // initClickDialog with one that captures this menu's data.
        MoreDialog.getInstance(null).
                resetMenuDialogButton(R.string.more_dialog_menu_title, names, ress, colors, ids, bols).show();

        initClickDialog(meEntity, itemDetail, follows, opTip);
    }

    /**
     * Dispatches menu clicks by view id; each captured argument is the value computed when the
     * menu was built, not re-read at click time.
     */
    private void initClickDialog(final YSMeEntity meEntity, final YSItemEntity itemDetail, final List<YSTopicLiteEntity> follows, final YSTopicLiteEntity opTip) {
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.id_morelayout_original:
                        MoreDialog.getInstance(null).dismiss();
                        // The photo viewer is opened 100 ms after the dismiss and gets the item
                        // detail, an empty picSize and picture index 0.
                        mViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                YSPhotoViewFragment fragment = new YSPhotoViewFragment();

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("itemDetail", itemDetail);
                                bundle.putString("picSize", "");
                                bundle.putInt("position", 0);
                                fragment.setArguments(bundle);

                                mCallback.addContent(fragment, R.anim.next_bottom_in);
                            }
                        }, 100L);
                        break;
                    case R.id.id_morelayout_share:
                        MoreDialog.getInstance(null).dismiss();
                        // Sharing is started 200 ms after the menu is dismissed.
                        mViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sharePhoto(itemDetail);
                            }
                        }, 200L);
                        break;
                    case R.id.id_morelayout_report:
                        reportPhoto(itemDetail);
                        break;
                    case R.id.id_morelayout_delete:
                        deletePhoto(meEntity, itemDetail.id);
                        break;
                    case R.id.id_morelayout_shift:
                        // Items flagged NO_SHARE_RECOMMEND cannot be moved; a toast is shown
                        // instead of the topic picker.
                        if (itemDetail.flag == YSItemLiteEntity.ITEM_FLAG_ENUM.NO_SHARE_RECOMMEND) {
                            MoreDialog.getInstance(null).dismiss();
                            ToastDialog.getInstance(null).
                                    setToastText(R.string.dialog_no_share_recommend).show();
                        } else {
                            movePhoto(meEntity, itemDetail, follows);
                        }
                        break;
                    case R.id.id_morelayout_op_pop:
                        unDockPhoto(itemDetail, opTip);
                        break;
                    case R.id.id_morelayout_op_edit:
                        editPhoto(itemDetail);
                        break;
                    case R.id.id_morelayout_op_nice:
                        // Already nice items need no request, so the click only closes the menu.
                        if (itemDetail.stat == YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_NICE) {
                            MoreDialog.getInstance(null).dismiss();
                        } else {
                            addNice(itemDetail);
                        }
                        break;
                    case R.id.id_morelayout_op_manager:
                        managerPhoto(itemDetail, opTip);
                        break;
                }
            }
        });
    }

    /**
     * Builds one text for the first share target and title, plain content, link and image for the
     * other four, then opens the share dialog.
     */
    private void sharePhoto(YSItemEntity itemDetail) {
        // Uses only the first tag wrapped in '#', so itemTags must hold at least one element.
        String tag = "#" + itemDetail.itemTags.get(0).n + "# ";
        String title = itemDetail.title;
        // Multi-picture items add a picture count; for three pictures this gives "(3图) ", and
        // other items get a single space.
        String s = itemDetail.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE ? "(" + itemDetail.pics.size() + "图) " : " ";
        // The item page address is built from the item id and used as the link on every target.
        String url = "http://photoshare.example/item/" + itemDetail.id + "/mob";

        // The non-greedy DOTALL pattern removes each tag, even one that spans lines;
        // "<b>Hi</b>\n<br/>there" becomes "Hi\nthere", and content that is only markup falls back
        // to the title.
        String str = html_pattern.matcher(itemDetail.content).replaceAll("");
        if (TextUtils.isEmpty(str)) {
            str = itemDetail.title;
        }

        String content = str.trim();

        // Sina微博
        SinaWeibo.ShareParams sinaMovement = new SinaWeibo.ShareParams();
        // The first target gets tag, title, picture count and link joined in one text, with no
        // separate title or link.
        sinaMovement.setText(tag + title + s + url);
        // Every target uses the thumbnail address with the same "!640wm" suffix as its image.
        sinaMovement.setImageUrl(itemDetail.thumb + "!640wm");

        // Wechat
        Wechat.ShareParams wechatMovement = new Wechat.ShareParams();
        wechatMovement.setShareType(4);
        wechatMovement.setTitle(title);
        wechatMovement.setText(content);
        wechatMovement.setUrl(url);
        wechatMovement.setImageUrl(itemDetail.thumb + "!640wm");

        // wechatMoments
        WechatMoments.ShareParams wechatMoments = new WechatMoments.ShareParams();
        wechatMoments.setShareType(4);
        wechatMoments.setTitle(title);
        wechatMoments.setText(content);
        wechatMoments.setUrl(url);
        wechatMoments.setImageUrl(itemDetail.thumb + "!640wm");

        // QQ
        QQ.ShareParams qqShare = new QQ.ShareParams();
        qqShare.setTitle(title);
        qqShare.setTitleUrl(url);
        qqShare.setText(content);
        qqShare.setImageUrl(itemDetail.thumb + "!640wm");

        // QZONE
        QZone.ShareParams qZoneShare = new QZone.ShareParams();
        qZoneShare.setTitle(title);
        qZoneShare.setTitleUrl(url);
        qZoneShare.setText(content);
        qZoneShare.setImageUrl(itemDetail.thumb + "!640wm");

        // The five parameter sets are passed together with a YSShareBackAction callback to the
        // one-key share dialog.
        YSOneKeyShare.showShareDialog(mContext, new Platform.ShareParams[]{sinaMovement, wechatMovement, wechatMoments, qqShare, qZoneShare}, new YSShareBackAction());
    }

    /**
     * Opens a report dialog 200 ms after closing the menu; the chosen reason arrives through the
     * pushReport override and is sent with the item's id, thumbnail and title.
     */
    private void reportPhoto(final YSItemEntity itemDetail) {
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListDialog listDialog = new ListDialog(mContext) {
                    @Override
                    public void pushReport(String reason) {
                        dismiss();

                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        ticketEntity.loadItemReport(itemDetail.id, itemDetail.thumb, itemDetail.title, reason, new YSJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                LoadDialog.getInstance(null).dismiss();

                                boolean success = response.optBoolean("success");
                                String message = response.optString("message");

                                if (success) {
                                    // On success the server message is shown with a success icon
                                    // and a trailing newline.
                                    ToastDialog.getInstance(null).setIcon(R.drawable.ys_success).setToastText(message + "\n").show();
                                } else {
                                    ToastDialog.getInstance(null).setToastText(message).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // The loading dialog is closed before the base failure handling
                                // runs.
                                LoadDialog.getInstance(null).dismiss();
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }
                        });
                    }
                };
                listDialog.setListReportStyle();

                listDialog.show();
            }
        }, 200L);
    }

    /**
     * Asks for confirmation and then deletes the item with the given id; on success
     * onBackToRemove(true) leaves the screen.
     */
    private void deletePhoto(final YSMeEntity meEntity, final int itemId) {
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ButtonDialog.getInstance(null).setTitleText(R.string.dialog_delete_title);
                ButtonDialog.getInstance(null).setContentText(R.string.dialog_delete_content);
                ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                // Texts are set on the shared ButtonDialog before show, and the listener is set
                // right after.
                ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();

                ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                    @Override
                    public void setLeftBtnClickListener() {
                        ButtonDialog.getInstance(null).dismiss();
                    }

                    @Override
                    public void setRightBtnClickListener() {
                        ButtonDialog.getInstance(null).dismiss();

                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();

                        meEntity.loadUserDeletePhoto(itemId, new YSJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                LoadDialog.getInstance(null).dismiss();
                                boolean success = response.optBoolean("success");
                                String message = response.optString("message");

                                if (success) {
                                    // On a failed delete the server message is shown and the
                                    // screen stays open.
                                    onBackToRemove(true);
                                } else {
                                    ToastDialog.getInstance(null).setToastText(message).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                LoadDialog.getInstance(null).dismiss();
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }
                        });
                    }
                });
            }
        }, 200L);
    }

    /**
     * Three steps, each 200 ms after the previous dialog closes: pick a topic from the follows and
     * operator ids, choose the notify option in a ListDialog, then send the shift request.
     */
    private void movePhoto(final YSMeEntity meEntity, final YSItemEntity itemDetail, final List<YSTopicLiteEntity> follows) {
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] opTids = meEntity.opTids;
                MoreDialog.getInstance(null).resetMoveDialogButton(follows, itemDetail, opTids).show();
                MoreDialog.getInstance(null).setMoveOnClickListener(new MoreDialog.MoveOnClickListener() {
                    @Override
                    public void onClick(final int tid, final String name) {
                        MoreDialog.getInstance(null).dismiss();
                        mViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ListDialog moveDialog = new ListDialog(mContext) {
                                    @Override
                                    public void moveToTopic(int notify) {
                                        dismiss();

                                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();

                                        // The chosen topic id, name and the notify value from the
                                        // list dialog are sent together.
                                        itemDetail.loadItemShift(tid, name, notify, new YSJsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                LoadDialog.getInstance(null).dismiss();
                                                boolean success = response.optBoolean("success");
                                                String message = response.optString("message");

                                                if (success) {
                                                    ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
                                                    // After a successful move the item detail is fetched
                                                    // again with the detail-index response type.
                                                    itemDetail.loadItemDetail(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_DETAIL_INDEX));
                                                } else {
                                                    ToastDialog.getInstance(null).setToastText(message).show();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                LoadDialog.getInstance(null).dismiss();
                                                super.onFailure(statusCode, headers, responseString, throwable);
                                            }
                                        });
                                    }
                                };
                                moveDialog.setListMoveStyle(name);

                                moveDialog.show();
                            }
                        }, 200L);
                    }
                });
            }
        }, 200L);
    }

    /**
     * Removes the item from the operator topic found in initMoreDialog; when opTip is null the
     * runnable returns after the menu has already closed.
     */
    private void unDockPhoto(final YSItemEntity itemDetail, final YSTopicLiteEntity opTip) {
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (opTip == null) {
                    return;
                } else {
                    ButtonDialog.getInstance(null).setContentText(R.string.dialog_undock_content);
                    ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                    ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure);

                    String title = mContext.getResources().getString(R.string.dialog_undock_title);

                    // The title resource is a format string filled with the topic name.
                    ButtonDialog.getInstance(null).setTitleText(String.format(title, opTip.name)).show();
                    ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                        @Override
                        public void setLeftBtnClickListener() {
                            ButtonDialog.getInstance(null).dismiss();
                        }

                        @Override
                        public void setRightBtnClickListener() {
                            LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                            itemDetail.loadItemUnDock(opTip.id, new YSJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    LoadDialog.getInstance(null).dismiss();
                                    boolean success = response.optBoolean("success");
                                    String message = response.optString("message");

                                    if (success) {
                                        ToastDialog.getInstance(null).setIcon(R.drawable.ys_success).setToastText(message).show();

                                        // A successful removal leaves the screen through
                                        // onBackToRemove(false), marking it as not a deletion.
                                        onBackToRemove(false);
                                    } else {
                                        ToastDialog.getInstance(null).setToastText(message).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    LoadDialog.getInstance(null).dismiss();
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                }
                            });
                            // The confirm dialog closes right after the request is sent, before
                            // any response arrives.
                            ButtonDialog.getInstance(null).dismiss();
                        }
                    });
                }
            }
        }, 200L);
    }

    /**
     * Asks for confirmation, then marks the item as nice and fetches its detail again on success.
     */
    private void addNice(final YSItemEntity itemDetail) {
        MoreDialog.getInstance(null).dismiss();

        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ButtonDialog.getInstance(null).setContentText(
                        R.string.dialog_op_nice_content);
                ButtonDialog.getInstance(null).setLeftBtnText(
                        R.string.dialog_btn_cancel);
                ButtonDialog.getInstance(null).setRightBtnText(
                        R.string.dialog_btn_sure);
                ButtonDialog.getInstance(null).setTitleText(
                        R.string.dialog_op_nice_title).show();

                ButtonDialog.getInstance(null)
                        .setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                            @Override
                            public void setLeftBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();
                            }

                            @Override
                            public void setRightBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();

                                LoadDialog.getInstance(null)
                                        .setLoadText(
                                                R.string.dialog_wait_to_request)
                                        .show();
                                itemDetail
                                        .loadItemNice(new YSJsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(
                                                    int statusCode,
                                                    Header[] headers,
                                                    JSONObject response) {
                                                LoadDialog.getInstance(null)
                                                        .dismiss();
                                                boolean success = response
                                                        .optBoolean("success");
                                                String message = response
                                                        .optString("message");

                                                if (success) {
                                                    ToastDialog.getInstance(null)
                                                            .setIcon(R.drawable.ys_smiley)
                                                            .setToastText(
                                                                    message)
                                                            .show();

                                                    itemDetail.loadItemDetail(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_DETAIL_INDEX));
                                                } else {
                                                    ToastDialog.getInstance(null)
                                                            .setToastText(
                                                                    message)
                                                            .show();
                                                }
                                            }

                                            @Override
                                            public void onFailure(
                                                    int statusCode,
                                                    Header[] headers,
                                                    String responseString,
                                                    Throwable throwable) {
                                                LoadDialog.getInstance(null)
                                                        .dismiss();
                                                super.onFailure(statusCode,
                                                        headers,
                                                        responseString,
                                                        throwable);
                                            }
                                        });
                            }
                        });
            }
        }, 200L);
    }

    /**
     * The topic id is the entity_id of the fragment one below this one in the activity stack; it
     * and the current pin state are read before the menu closes.
     */
    private void managerPhoto(final YSItemEntity itemDetail, final YSTopicLiteEntity opTip) {
        final int topic_id = ((MainActivity) ToastDialog.getInstance(null).getOwnContext())
                .getStackListFragmnet(mCallback.getFragmentPosition() - 1).entity_id;
        final boolean is_topic_top = itemDetail.getTopicTop(topic_id);

        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A one-button menu whose label and color show the current pin state, dimmed when
                // the item is already pinned.
                boolean[] bols = new boolean[]{true};
                int[] ress = new int[]{R.drawable.as_item_top};
                String[] names = new String[]{is_topic_top ? "已置顶" : "置顶"};
                int[] colors = new int[]{is_topic_top ? 0x70FFFFFF : 0xFFE1B700};
                int[] ids = new int[]{R.id.id_morelayout_user_data_01};

                MoreDialog.getInstance(null).resetMenuDialogButton(
                        R.string.more_dialog_menu_title, names, ress, colors, ids,
                        bols).show();
                MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            // 置顶
                            case R.id.id_morelayout_user_data_01:
                                MoreDialog.getInstance(null).dismiss();

                                // The request is the opposite of the current state: a pinned item
                                // is unpinned, any other is pinned.
                                if (is_topic_top) {
                                    LoadDialog.getInstance(null).show();
                                    itemDetail.loadItemUnTop(topic_id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                        @Override
                                        public void onSuccessMessage(boolean success, String message) {
                                            LoadDialog.getInstance(null).dismiss();
                                            // Both item detail and topic detail are fetched again
                                            // after the change; opTip must be non-null here, as
                                            // the manager button is only enabled when a topic was
                                            // matched.
                                            itemDetail.loadItemDetail(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_DETAIL_INDEX));
                                            opTip.loadTopicDetail(new YSTopicLiteHttpResponseHandler(YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_DETAIL));
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            super.onFailure(statusCode, headers, responseString, throwable);
                                            // The base failure handling runs first and the loading
                                            // dialog closes after it.
                                            LoadDialog.getInstance(null).dismiss();
                                        }
                                    });
                                } else {
                                    LoadDialog.getInstance(null).show();
                                    itemDetail.loadItemTop(topic_id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                        @Override
                                        public void onSuccessMessage(boolean success, String message) {
                                            LoadDialog.getInstance(null).dismiss();
                                            itemDetail.loadItemDetail(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_DETAIL_INDEX));
                                            opTip.loadTopicDetail(new YSTopicLiteHttpResponseHandler(YSTopicLiteHttpResponseHandler.TOPIC_LITE_RESPONSE_TYPE.TOPIC_DETAIL));
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            super.onFailure(statusCode, headers, responseString, throwable);
                                            LoadDialog.getInstance(null).dismiss();
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
            }
        }, 200L);
    }

    /**
     * Opens a settings menu with title, content, scope and album options; content shows only for
     * multi-picture items.
     */
    private void editPhoto(final YSItemEntity itemDetail) {
        MoreDialog.getInstance(null).dismiss();

        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean[] bols = new boolean[]{true, itemDetail.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE, true, true};
                int[] ress = new int[]{R.drawable.as_item_title, R.drawable.as_item_content, R.drawable.as_private_gold, R.drawable.as_album_gold};
                String[] names = new String[]{"标题", "内容", "私密", "专辑"};
                int[] colors = new int[]{0xFFE1B700, 0xFFE1B700, 0xFFE1B700, 0xFFE1B700};
                int[] ids = new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03, R.id.id_morelayout_user_data_04};

                MoreDialog.getInstance(null).resetMenuDialogButton(
                        "照片设置", names, ress, colors, ids, bols).show();
                MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            // 编辑标题
                            case R.id.id_morelayout_user_data_01:
                                MoreDialog.getInstance(null).dismiss();

                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The title editor gets the item detail, and its update
                                        // comes back as ItemDetailTitleUpdateMessage to the
                                        // handler in initViewData.
                                        YSItemDetailTitleUpdateFragment fragment = new YSItemDetailTitleUpdateFragment();

                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("itemEntity", itemDetail);
                                        fragment.setArguments(bundle);

                                        mCallback.addContent(fragment, R.anim.next_bottom_in);
                                    }
                                }, 200L);
                                break;
                            // 编辑内容
                            case R.id.id_morelayout_user_data_02:
                                MoreDialog.getInstance(null).dismiss();

                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        YSItemDetailContentUpdateFragment fragment = new YSItemDetailContentUpdateFragment();

                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("itemEntity", itemDetail);
                                        fragment.setArguments(bundle);

                                        mCallback.addContent(fragment, R.anim.next_bottom_in);
                                    }
                                }, 200L);
                                break;
                            // 编辑私密
                            case R.id.id_morelayout_user_data_03:
                                setItemPrivate(itemDetail);
                                break;
                            // 添加专辑
                            case R.id.id_morelayout_user_data_04:
                                MoreDialog.getInstance(null).dismiss();

                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        YSAddPhotoToAlbumFragment fragment = new YSAddPhotoToAlbumFragment();

                                        Bundle bundle = new Bundle();
                                        // The album screen gets the item's current album id and
                                        // item id; album choices reach this screen as
                                        // PhotoMultipleMessage, filtered by fragmentPosition.
                                        bundle.putInt("album_id", itemDetail.aid);
                                        bundle.putInt("item_id", itemDetail.id);
                                        bundle.putBoolean("show_dialog", true);
                                        fragment.setArguments(bundle);

                                        mCallback.addContent(fragment, R.anim.next_bottom_in);
                                    }
                                }, 200L);
                                break;
                        }
                    }
                });
            }
        }, 200L);
    }


    /**
     * Shows the three scope choices with the current one checked; the public choice is disabled
     * for note items.
     */
    private void setItemPrivate(final YSItemEntity itemDetail) {
        MoreDialog.getInstance(null).dismiss();
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean[] checks = new boolean[]{
                        itemDetail.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC,
                        itemDetail.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE,
                        itemDetail.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE};
                boolean[] bols = new boolean[]{itemDetail.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE, true, true};
                int[] ress = new int[]{R.drawable.item_scope_public, R.drawable.item_scope_homepage, R.drawable.item_scope_private};
                String[] names = new String[]{"所有用户可见", "个人主页可见", "只有自己可见"};
                int[] colors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE};
                int[] ids = new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03};

                // The left margin of the menu rows is set for this scope menu.
                MoreDialog.getInstance(null).setItemLeftMargin(0.32f);
                MoreDialog.getInstance(null).resetMenuDialogButton(
                        mContext.getResources().getString(R.string.camera_photo_add_scope_title), names, ress, colors, ids, bols, checks).show();

                MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            // 所有用户可见
                            case R.id.id_morelayout_user_data_01:
                                MoreDialog.getInstance(null).dismiss();
                                // The loading dialog is shown at once, and the request follows 200
                                // ms later.
                                LoadDialog.getInstance(null).show();

                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemDetail.loadItemScopeUpdate(YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                            @Override
                                            public void onSuccessMessage(boolean success, String message) {
                                                LoadDialog.getInstance(null).dismiss();
                                                // On success the cached detail's scope is updated
                                                // with the scope's itemOridinal, a refresh message
                                                // is posted, and the list entry and current page are
                                                // updated to match.
                                                itemDetail.updateLocalItemDetail("scope", YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC.itemOridinal);

                                                MeEventMessage.MeAddPhotoRefreshMessage message1 = new MeEventMessage.MeAddPhotoRefreshMessage(itemDetail);
                                                EventCenter.getInstance().post(message1);

                                                // The list entry is found by the current pager item
                                                // at callback time, not by diffPosition.
                                                itemLites.get(cellPosition + mViewPager.getCurrentItem()).scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC;
                                                refreshFragment(mViewPager.getCurrentItem(), 0);

                                            }
                                        });
                                    }
                                }, 200L);
                                break;

                            // 个人主页可见
                            case R.id.id_morelayout_user_data_02:
                                MoreDialog.getInstance(null).dismiss();
                                LoadDialog.getInstance(null).show();

                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemDetail.loadItemScopeUpdate(YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                            @Override
                                            public void onSuccessMessage(boolean success, String message) {
                                                LoadDialog.getInstance(null).dismiss();
                                                // Same sequence as the public case, with the
                                                // homepage scope.
                                                itemDetail.updateLocalItemDetail("scope", YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE.itemOridinal);

                                                MeEventMessage.MeAddPhotoRefreshMessage message1 = new MeEventMessage.MeAddPhotoRefreshMessage(itemDetail);
                                                EventCenter.getInstance().post(message1);

                                                itemLites.get(cellPosition + mViewPager.getCurrentItem()).scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE;
                                                refreshFragment(mViewPager.getCurrentItem(), 0);
                                            }
                                        });
                                    }
                                }, 200L);
                                break;

                            // 只有自己可见
                            case R.id.id_morelayout_user_data_03:
                                MoreDialog.getInstance(null).dismiss();
                                LoadDialog.getInstance(null).show();

                                mViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemDetail.loadItemScopeUpdate(YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                            @Override
                                            public void onSuccessMessage(boolean success, String message) {
                                                LoadDialog.getInstance(null).dismiss();
                                                // Same sequence as the public case, with the private
                                                // scope.
                                                itemDetail.updateLocalItemDetail("scope", YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE.itemOridinal);

                                                MeEventMessage.MeAddPhotoRefreshMessage message1 = new MeEventMessage.MeAddPhotoRefreshMessage(itemDetail);
                                                EventCenter.getInstance().post(message1);

                                                itemLites.get(cellPosition + mViewPager.getCurrentItem()).scope = YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE;
                                                refreshFragment(mViewPager.getCurrentItem(), 0);
                                            }
                                        });
                                    }
                                }, 200L);
                                break;

                        }
                    }
                });
            }
        }, 200L);
    }

    /**
     * Handles only the first back press, no key repeats, and only when keyBack is false.
     */
    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBackToHeart();
        }
    }

    /**
     * Reports where the user ended up; with cellPosition 5 after two swipes right the message
     * carries 2, 7 and the stack position below this one.
     */
    public void onBackToHeart() {
        if (!backNotByEventBus) {
            ItemLiteMessage event = new ItemLiteMessage(diffPosition, diffPosition + cellPosition, getFragmentPosition() - 1);
            EventCenter.getInstance().post(event);
        } else {
            onBack(R.anim.next_right_out);
        }
    }

    /**
     * Posts the current entry and whether it was deleted or only removed from a topic; when
     * diffPosition points past the list nothing is posted and the screen stays.
     */
    public void onBackToRemove(boolean delete) {
        if (!backNotByEventBus) {
            if (diffPosition + cellPosition < itemLites.size()) {
                ItemLiteMessage event = new ItemLiteMessage(itemLites.get(diffPosition + cellPosition), delete, getFragmentPosition() - 1);
                EventCenter.getInstance().post(event);
            }
        } else {
            onBack(R.anim.next_right_out);
        }
    }

    /**
     * Returns true when a touch lands outside the focused EditText's band, which runs from its
     * left edge for a full screen width and spans its height; with the field at x 20, y 300 and
     * height 80, a touch at y 350 returns false and at y 500 returns true, and any other view
     * returns false.
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean bool = false;
        // 判断得到的焦点控件是否包含EditText
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // right is measured with the screen width constant, not the view width, so horizontal
            // touches to the right of the field still count as inside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + CommonConstant.MOBSCREENWIDTH;

            bool = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }

        return bool;
    }

    /**
     * Returns the same class-name tag used for the prompt in onCreateView.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
