/*
 * Shows the signed-in user's photos from one album in a pager whose single page is a gallery or a
 * timeline child, chosen by the album's style. The caller passes the item list and album through
 * setPhotoItem, before or after the view exists. Whichever of the two happens second calls
 * resetPhotoData, which swaps the adapter's page and records it as mContent. Two event handlers
 * react only to messages tagged with this fragment's position. Item-removal messages may drop a
 * photo and go back; album-move messages go back and send a move-in or move-out request, and the
 * shown child is updated when it succeeds.
 */
package zone.yes.view.fragment.ysuser.album.me.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yscamera.PhotoMultipleMessage;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * Keeps one gallery child and one timeline child for its whole life; the adapter exposes only the
 * one that matches the album style, always at position 0.
 */
public class YSMeAlbumPhotoFragment extends YSAbstractMainFragment {

    public static final String TAG = YSMeAlbumPhotoFragment.class.getName();

    /**
     * Registered in albumOperation and unregistered in onDestroy; it is kept separate from the
     * inherited eventHandler.
     */
    private EventHandler eventAlbumHandler;

    private FilngPagerView pagerView;

    /**
     * This is the reference the caller passed to setPhotoItem, not a copy, so removals made here
     * are seen by the caller and by the child that received it.
     */
    private List itemLiteList;
    private AlbumFragmentPagerAdapter adapter;
    /**
     * The active child, set by resetPhotoData and null until then; postEvent checks for null here,
     * but onActivityResult does not.
     */
    private Fragment mContent;

    private YSAlbumEntity albumEntity = new YSAlbumEntity();

    /**
     * Reused for every move request; id is overwritten each time, while aid is set only on
     * move-in, so a move-out keeps whatever aid the last move-in left.
     */
    private YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();

    /**
     * Read once in onCreateView; messages with a different fragmentPosition are ignored.
     */
    private int fragmentPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView survives view recreation, so inflating, adapter setup and handler
        // registration happen only on the first call.
        if (contentView == null) {
            this.mInflater = inflater;
            // 初始化主视图
            contentView = inflater.inflate(R.layout.fragment_user_album_photo,
                    container, false);
            fragmentPosition = getFragmentPosition();
            // Order matters: initViewData needs pagerView, and initData may call resetPhotoData,
            // which needs the adapter.
            initView(contentView);
            initViewData();
            initData();
        }
        return contentView;
    }

    private void initView(View view) {
        pagerView = (FilngPagerView) view.findViewById(R.id.album_photo_fragment);
    }

    private void initViewData() {
        // Index 0 is the gallery and index 1 is the timeline, matching the indexes resetPhotoData
        // passes to addFragment.
        adapter = new AlbumFragmentPagerAdapter(this.getChildFragmentManager(),
                new Fragment[]{new YSMeAlbumPhotoGalleryFragment(), new YSMeAlbumPhotoTimeLineFragment()});
        pagerView.setAdapter(adapter);

        eventHandler = new EventHandler() {
            public void onEvent(final ItemLiteMessage msg) {
                if (msg.fragmentPosition == fragmentPosition) {
                    postEvent(msg);
                }
            }
        };
        EventCenter.bindContainerAndHandler(this.mContext, eventHandler)
                .tryToRegisterIfNot();

        albumOperation();

    }

    private void postEvent(final ItemLiteMessage msg) {
        // A BACK_TO_REMOVE message with delete false does nothing; any other back type goes back
        // with a right slide-out.
        if (msg.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE) {
            if (msg.delete) {
                // A deleted item owned by another user, or one that arrives before a child is set,
                // skips local removal and only goes back.
                if (mContent != null && ((YSItemLiteEntity) msg.removeObj).uid == Variable.ME_ID) {
                    if (mContent instanceof YSMeAlbumPhotoGalleryFragment) {
                        itemLiteList.remove(msg.removeObj);
                        ((YSMeAlbumPhotoGalleryFragment) mContent).removeItem(msg.removeObj);
                        onBack(R.anim.next_right_out);
                    }
                } else {
                    onBack(R.anim.next_right_out);
                }
            }
        } else {
            onBack(R.anim.next_right_out);
        }
    }

    private void initData() {
        // Runs only if setPhotoItem was called before the view was built; otherwise setPhotoItem
        // performs the reset itself once the adapter exists.
        if (itemLiteList != null && this.albumEntity.id != 0) {
            resetPhotoData();
        }
    }

    private void albumOperation() {
        eventAlbumHandler = new EventHandler() {

            public void onEvent(final PhotoMultipleMessage msg) {
                // A message without an album is ignored; the album's title decides the direction
                // of the move below.
                if (msg.albumEntity != null && msg.fragmentPosition == fragmentPosition) {
                    // The request is posted 200 ms later while onBack below runs at once, so the
                    // screen starts closing before the call is sent; the callbacks still update
                    // this instance's mContent and itemLiteList.
                    pagerView.postDelayed(new Runnable() {
                        public void run() {
                            // 移进相册
                            if (!TextUtils.isEmpty(msg.albumEntity.title)) {
                                // A non-empty title means moving the item into msg.albumEntity; an
                                // empty or null title takes the move-out branch.
                                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                                itemLiteEntity.id = msg.item_id;
                                itemLiteEntity.aid = msg.albumEntity.id;
                                itemLiteEntity.loadItemMoveInAlbum(new YSJsonHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          JSONObject response) {
                                        LoadDialog.getInstance(null).dismiss();
                                        // A reply without a success key counts as a failure and
                                        // just shows its message.
                                        boolean success = response.optBoolean("success");
                                        String messages = response.optString("message");
                                        if (success) {
                                            // A new entity carrying only the moved item's id is
                                            // what the active child and the shared list are asked
                                            // to remove.
                                            YSObjectEntity objectEntity = new YSObjectEntity();
                                            objectEntity.id = msg.item_id;
                                            // If mContent is still null, neither child branch
                                            // runs, but the list removal below still happens.
                                            if (mContent instanceof YSMeAlbumPhotoGalleryFragment) {
                                                ((YSMeAlbumPhotoGalleryFragment)mContent).removeItem(objectEntity);
                                            } else if (mContent instanceof YSMeAlbumPhotoTimeLineFragment) {
                                                ((YSMeAlbumPhotoTimeLineFragment)mContent).removeItem(objectEntity);
                                            }
                                            itemLiteList.remove(objectEntity);
                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        } else {
                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          String responseString, Throwable throwable) {
                                        // The wait dialog is dismissed before the base handler's
                                        // own failure handling, just as onSuccess does.
                                        LoadDialog.getInstance(null).dismiss();
                                        super.onFailure(statusCode, headers, responseString,
                                                throwable);
                                    }
                                });
                                // 移出相册
                            } else {
                                // The move-out path uses the same dialog, reply handling and
                                // removal as move-in, but sets no album id.
                                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                                itemLiteEntity.id = msg.item_id;
                                itemLiteEntity.loadItemMoveOutAlbum(new YSJsonHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          JSONObject response) {
                                        LoadDialog.getInstance(null).dismiss();
                                        boolean success = response.optBoolean("success");
                                        String messages = response.optString("message");
                                        if (success) {
                                            YSObjectEntity objectEntity = new YSObjectEntity();
                                            objectEntity.id = msg.item_id;
                                            if (mContent instanceof YSMeAlbumPhotoGalleryFragment) {
                                                ((YSMeAlbumPhotoGalleryFragment)mContent).removeItem(objectEntity);
                                            } else if (mContent instanceof YSMeAlbumPhotoTimeLineFragment) {
                                                ((YSMeAlbumPhotoTimeLineFragment)mContent).removeItem(objectEntity);
                                            }
                                            itemLiteList.remove(objectEntity);
                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        } else {
                                            ToastDialog.getInstance(null).setToastText(messages).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          String responseString, Throwable throwable) {
                                        LoadDialog.getInstance(null).dismiss();
                                        super.onFailure(statusCode, headers, responseString,
                                                throwable);
                                    }
                                });
                            }
                        }
                    }, 200);
                    // Goes back with a bottom slide-out for every accepted message, whatever the
                    // request's outcome.
                    onBack(R.anim.next_bottom_out);
                }
            }
        };
        EventCenter.bindContainerAndHandler(mContext, eventAlbumHandler)
                .tryToRegisterIfNot();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Can be called before or after onCreateView; the adapter check leaves the reset to initData
     * when the view is not yet built.
     */
    public void setPhotoItem(List itemLiteList, YSAlbumEntity albumEntity) {
        this.itemLiteList = itemLiteList;
        this.albumEntity = albumEntity;
        if (adapter != null) {
            resetPhotoData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only successful results, and only to the active child, so resetPhotoData must
        // have run first.
        if (resultCode == Activity.RESULT_OK) {
            mContent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventAlbumHandler != null) {
            eventAlbumHandler.tryToUnregister();
        }
    }

    /**
     * Forwards to the child at position 0, cast according to the current style. resetPhotoData
     * must have run with the same style; otherwise getItem(0) fails on the empty list or the cast
     * fails.
     */
    public void updateAlbum() {
        if (this.albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY) {
            ((YSMeAlbumPhotoGalleryFragment) adapter.getItem(0)).updateAlbum();
        } else if (this.albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE) {
            ((YSMeAlbumPhotoTimeLineFragment) adapter.getItem(0)).updateAlbum();
        }
    }

    /**
     * Uses the same dispatch as updateAlbum, asking the active child to reorder its items.
     */
    public void orderItem() {
        if (this.albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY) {
            ((YSMeAlbumPhotoGalleryFragment) adapter.getItem(0)).orderItem();
        } else if (this.albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE) {
            ((YSMeAlbumPhotoTimeLineFragment) adapter.getItem(0)).orderItem();
        }
    }

    /**
     * A style that is neither GALLERY nor TIMELINE leaves the page and mContent unchanged.
     */
    public void resetPhotoData() {
        if (this.albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.GALLERY) {
            adapter.addFragment(0);
            mContent = adapter.getItem(0);
            ((YSMeAlbumPhotoGalleryFragment) adapter.getItem(0)).setPhotoItem(itemLiteList, this.albumEntity);
        } else if (this.albumEntity.style == YSAlbumEntity.ALBUM_SHOW_STYLE.TIMELINE) {
            adapter.addFragment(1);
            // Reads position 0 even though index 1 was added, because the page list always holds
            // exactly one child.
            mContent = adapter.getItem(0);
            ((YSMeAlbumPhotoTimeLineFragment) adapter.getItem(0)).setPhotoItem(itemLiteList, this.albumEntity);
        }
    }

    /**
     * A pager adapter that always shows exactly one page, picked from a fixed array of candidate
     * fragments.
     */
    protected class AlbumFragmentPagerAdapter extends FragmentPagerAdapter {

        protected Fragment[] fragment;
        /**
         * The live page list: empty until the first addFragment call, then one element.
         */
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private FragmentManager fm;

        public AlbumFragmentPagerAdapter(FragmentManager fm, Fragment[] f) {
            super(fm);
            this.fm = fm;
            fragment = f;
        }

        public void addFragment(int index) {
            // Clearing first keeps the count at one, so switching style replaces the page instead
            // of adding a second one.
            fragments.clear();
            fragments.add(fragment[index]);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a rebuild on each notifyDataSetChanged, which is
            // needed because the page at position 0 can change type.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter reuses a fragment found by a tag built from the container id and
            // item id. The default item id equals the position, so both children share the tag for
            // position 0, and the fragment found may be of the other type.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String fragmentName = fragment.getClass().getName();
            // Swap in the current fragment when the restored one is of a different type
            if (!fragmentName.equals(fragments.get(0).getClass().getName())) {
                // The stale fragment is removed and the current one is added under the same tag,
                // so later lookups find it. The commit is asynchronous, so the swap lands after
                // this method returns.
                FragmentTransaction ft = this.fm.beginTransaction();
                ft.remove(fragment);
                fragment = fragments.get(0);
                ft.add(container.getId(), fragment, this.makeFragmentName(container.getId(),
                        getItemId(position)));
                ft.attach(fragment);
                ft.commit();
            }
            return fragment;
        }

        /**
         * Rebuilds the tag format that FragmentPagerAdapter uses; for container id 5 and item id 0
         * it gives "android:switcher:5:0".
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }

}
