/*
 * Shows the signed-in user's albums in a list and keeps it in step with album events.
 * Pull-to-refresh and setAlbumItem both call loadHeaderData, which requests the album list for
 * meEntity and adds a trailing "+" entry. An EventHandler listens for MeAlbumMessage posts and
 * reloads, removes or prepends albums. The fragment position is captured shortly after setup so a
 * delete message can tell whether this fragment sent it.
 */
package zone.yes.view.fragment.ysuser.album.me;

import android.text.TextUtils;
import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.ysuser.album.YSUserAlbumAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysuser.MeAlbumMessage;
import zone.yes.view.activity.yscamera.PhotoActivity;
import zone.yes.view.fragment.ysuser.album.user.YSUserAlbumFragment;

/**
 * 我的个人主页，封面列表瀑布流展示界面
 */
public class YSMeAlbumFragment extends YSUserAlbumFragment {

    public static final String TAG = YSMeAlbumFragment.class.getName();

    /**
     * Owner of the album request; its id is set in setAlbumItem before each load, since
     * loadHeaderData reads it from here.
     */
    private YSMeEntity meEntity = new YSMeEntity();

    @Override
    protected void initData() {
        // The adapter must exist before the refresh handler or event handler can push albums into
        // it.
        yesUserAlbumAdapter = new YSUserAlbumAdapter(mContext);
        listView.setAdapter(yesUserAlbumAdapter);
        // 下拉刷新配置
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down always reloads the whole album list rather than paging.
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when listView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // 上拉加载更多配置
        loadMore.useDefaultFooter();
        loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            }
        });
        loadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Recorded 200 ms after setup and later compared with message.fragmentPosition, so
                // the toast and back step on delete run only in the fragment that sent the
                // message.
                fragmentPosition = getFragmentPosition();
            }
        }, 200);
        // 监听消息
        eventHandler = new EventHandler() {
            public void onEvent(MeAlbumMessage message) {
                // A message without an album but with update set means the whole list should be
                // reloaded.
                if(message.albumEntity == null && message.update) {
                    // 更新相册列表
                    loadHeaderData();
                } else {
                    // Only albums with a nonzero id and a nonempty banner change the list.
                    if (message.albumEntity.id != 0 && !TextUtils.isEmpty(message.albumEntity.banner)) {
                        if(message.delete) {
                            yesUserAlbumAdapter.removeItem(message.albumEntity);
                            // Other fragments drop the deleted album silently; only the sender
                            // shows the toast and leaves.
                            if(message.fragmentPosition == fragmentPosition) {    // 发送消息和相应消息时同一个Fragment
                                // Uses the message's own text when present, otherwise the default
                                // delete string.
                                ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(TextUtils.isEmpty(message.message) ? mContext.getResources().getString(R.string.me_album_delete) : message.message).show();
                                onBack(R.anim.next_right_out);
                            }
                        } else {
                            // When the loading dialog belongs to PhotoActivity, the fragment stays
                            // open instead of going back.
                            if (!(LoadDialog.getInstance(null).getOwnContext() instanceof PhotoActivity)) {
                                onBack(R.anim.next_bottom_out);    // 如同一个Fragment，弹出对话框，不需要返回
                            }
                            // A new or edited album is put at the front of the list.
                            yesUserAlbumAdapter.addFrontItem(message.albumEntity);
                        }
                    }
                }
            }
        };
        // Binds the handler to this context so onEvent receives MeAlbumMessage posts.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    @Override
    protected void loadLocalData() {
        // Nothing is loaded from local storage; albums come only from the network request.
        return;
    }

    /**
     * 网络请求，加载数据
     */
    private void loadHeaderData() {
        // The current date-time is sent as the request time, so each call fetches the latest list.
        meEntity.loadMeAlbum(DateUtil.getDateTime(), new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_ALBUM) {
            @Override
            public void onSuccessMeAlbum(int statusCode, List albums) {
                if(albums != null) {
                    // The refresh indicator is stopped only when a list arrives; a null list
                    // leaves the adapter unchanged.
                    ptrFrame.refreshComplete();
                    YSAlbumEntity addAlbume = new YSAlbumEntity();
                    addAlbume.title = "+";
                    // Appends a placeholder album titled "+" after the real ones, e.g. 3 albums
                    // become 4 entries with "+" last.
                    albums.add(addAlbume);
                    yesUserAlbumAdapter.addHeaderItem(albums, true);
                }
            }
        });
    }

    @Override
    public void setAlbumItem(List albumList, int id) {
        // The id must be stored before loading because loadHeaderData builds the request from
        // meEntity.
        meEntity.id = id;
        loadHeaderData();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
