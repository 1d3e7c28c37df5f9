/*
 * Shows a list of photo items in one of three child fragments (gallery, timeline, nine-grid)
 * inside a pager, and keeps that child, the shared item list and the server in step. setPhotoItem
 * and initData both lead to resetPhotoData, which picks the child from meEntity.sssmi, so the data
 * applies whichever of the two runs once both the adapter and the list exist. mContent holds the
 * chosen child; item deletions, album moves and style changes act through it. Two EventCenter
 * handlers react only to messages whose fragmentPosition matches this fragment's.
 */
package zone.yes.view.fragment.ysuser.photo.me;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yscamera.PhotoMultipleMessage;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysuser.photo.user.YSUserPhotoFragment;

public class YSMePhotoFragment extends YSUserPhotoFragment {

	public static final String TAG = YSMePhotoFragment.class.getName();
	/**
	 * Child fragment set by resetPhotoData or onCallBack; while null, the instanceof checks fail,
	 * so deletions and album-move UI refreshes skip the child.
	 */
	private Fragment mContent;
	/**
	 * The same list reference is handed to the child through setPhotoItem, so removals and aid
	 * updates made here act on the list the child was given.
	 */
	protected List itemLiteList;
	/**
	 * 0 means no data has been set yet; initData checks for it.
	 */
	private int me_id;
	protected YSMeEntity meEntity = new YSMeEntity();

	private EventHandler eventAlbumHandler;
	/**
	 * One entity reused for every album request; its id and aid are overwritten just before each
	 * call.
	 */
	private YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();

	@Override
	protected void initView(View view) {
		pagerView = (FilngPagerView) view.findViewById(R.id.user_photo_fragment);
	}

	@Override
	protected void initViewData() {
		// All three children are created up front; the show style decides which one addFragment
		// puts into use.
		adapter = new PhotoFragmentPagerAdapter(getChildFragmentManager(),
				new Fragment[] { new YSMePhotoGalleryFragment(),
						new YSMePhotoTimeLineFragment(), new YSMePhotoGridNineFragment() });
		pagerView.setAdapter(adapter);

		eventHandler = new EventHandler() {
			public void onEvent(ItemLiteMessage message) {
				// Only messages tagged with this fragment's pager position are handled, so other
				// instances ignore them.
				if (message.fragmentPosition == fragmentPosition) {
					postEvent(message);
				}
			}
		};

		EventCenter.bindContainerAndHandler(mContext, eventHandler)
				.tryToRegisterIfNot();


		albumOperation();
	}

	@Override
	protected void initData() {
		// Both a list and a nonzero id are needed, so nothing is applied before setPhotoItem has
		// supplied them.
		if (itemLiteList != null && me_id != 0) {
			resetPhotoData();
		}
	}

	@Override
	public void setPhotoItem(List itemLiteList, int me_id,
			YSMeEntity.ME_SHOW_STYLE show_style) {
		this.me_id = me_id;
		meEntity.sssmi = show_style;
		this.itemLiteList = itemLiteList;
		// Before initViewData has built the adapter, the values are only stored, and initData
		// applies them later.
		if (adapter != null) {
			resetPhotoData();
		}
	}

	@Override
	public void postEvent(ItemLiteMessage message) {
		if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE) {
			if (message.delete) {
				// Thanks to short-circuiting, removeObj is cast to YSItemLiteEntity only when
				// mContent exists; an item whose uid is not Variable.ME_ID just closes the page.
				if (mContent != null
						&& ((YSItemLiteEntity) message.removeObj).uid == Variable.ME_ID) {
					// If mContent is none of the three child types, nothing is removed and onBack
					// is not called.
					if (mContent instanceof YSMePhotoGalleryFragment) {
						itemLiteList.remove(message.removeObj);
						((YSMePhotoGalleryFragment) mContent)
								.removeItem(message.removeObj);
						onBack(R.anim.next_right_out);
					} else if (mContent instanceof YSMePhotoTimeLineFragment) {
						itemLiteList.remove(message.removeObj);
						((YSMePhotoTimeLineFragment) mContent)
								.removeItem(message.removeObj);
						onBack(R.anim.next_right_out);
					} else if (mContent instanceof YSMePhotoGridNineFragment) {
						itemLiteList.remove(message.removeObj);
						((YSMePhotoGridNineFragment) mContent)
								.removeItem(message.removeObj);
						onBack(R.anim.next_right_out);
					}
				} else {
					onBack(R.anim.next_right_out);
				}
			}
		}
	}
	
	@Override
	public void onScrollPosition(ItemLiteMessage message) {
		// Forwards to whichever child sits at pager index 0, then closes the page.
		if (adapter.getItem(0) instanceof YSMePhotoGalleryFragment) {
			((YSMePhotoGalleryFragment) adapter.getItem(0)).onScrollPosition(message);
		} else if (adapter.getItem(0) instanceof YSMePhotoTimeLineFragment){
			((YSMePhotoTimeLineFragment) adapter.getItem(0)).onScrollPosition(message);
		} else if (adapter.getItem(0) instanceof YSMePhotoGridNineFragment){
			((YSMePhotoGridNineFragment) adapter.getItem(0)).onScrollPosition(message);
		}
		onBack(R.anim.next_right_out);
	}

	/**
	 * 相册操作相关
	 */
	private void albumOperation() {

		eventAlbumHandler = new EventHandler() {
			public void onEvent(final PhotoMultipleMessage message) {
				if (message.albumEntity != null) {
					// The request is delayed by 200ms, while onBack with the bottom-out animation
					// runs right away, so the page closes before the request starts.
					if (message.fragmentPosition == fragmentPosition) {
						pagerView.postDelayed(new Runnable() {
							@Override
							public void run() {
								// A non-empty album title means move into that album; an empty or
								// null title means move out.
								if (!TextUtils.isEmpty(message.albumEntity.title)) {
									// ------------ 移动到相册 ------------
									LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
									itemLiteEntity.id = message.item_id;
									itemLiteEntity.aid = message.albumEntity.id;
									itemLiteEntity.loadItemMoveInAlbum(new YSJsonHttpResponseHandler() {
												public void onSuccess( int statusCode, Header[] headers, JSONObject response) {
													LoadDialog.getInstance(null).dismiss();
													// optBoolean gives false when the field is missing,
													// so such a reply counts as failure; the server
													// message is shown as a toast either way.
													boolean success = response.optBoolean("success");
													String messages = response.optString("message");
													if (success) {

														//更新UI
														if(mContent instanceof YSMePhotoGalleryFragment){
															((YSMePhotoGalleryFragment)mContent).refreshItemAid(message.item_id, message.albumEntity.id);
														}else if(mContent instanceof YSMePhotoTimeLineFragment){
															((YSMePhotoTimeLineFragment)mContent).refreshItemAid(message.item_id, message.albumEntity.id);
														}

														//更新本地数据
														refreshItemAid(message.item_id, message.albumEntity.id);

														ToastDialog.getInstance(null).setToastText(messages).show();
													} else {
														ToastDialog.getInstance(null).setToastText(messages).show();
													}
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
													LoadDialog.getInstance(null).dismiss();
													// The base handler is left to deal with failure
													// reporting after the dialog closes.
													super.onFailure(statusCode, headers, responseString, throwable);
												}
											});
								} else {

									// ------------ 移出相册 ------------
									LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
									itemLiteEntity.id = message.item_id;
									itemLiteEntity.loadItemMoveOutAlbum(new YSJsonHttpResponseHandler() {
												public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
													LoadDialog.getInstance(null).dismiss();
													boolean success = response.optBoolean("success");
													String messages = response.optString("message");
													if (success) {

														//更新UI
														if(mContent instanceof YSMePhotoGalleryFragment){
															((YSMePhotoGalleryFragment)mContent).refreshItemAid(message.item_id, message.albumEntity.id);
														}else if(mContent instanceof YSMePhotoTimeLineFragment){
															((YSMePhotoTimeLineFragment)mContent).refreshItemAid(message.item_id, message.albumEntity.id);
														}

														//更新本地数据
														refreshItemAid(message.item_id, message.albumEntity.id);

														ToastDialog.getInstance(null).setToastText(messages).show();

													} else {
														ToastDialog.getInstance(null).setToastText(messages).show();
													}
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
													LoadDialog.getInstance(null).dismiss();
													super.onFailure(statusCode, headers, responseString, throwable);
												}
											});
								}
							}
						}, 200);

						onBack(R.anim.next_bottom_out);
					}
				}
			}
		};
		EventCenter.bindContainerAndHandler(mContext, eventAlbumHandler)
				.tryToRegisterIfNot();
	}

	/**
	 * 更新相册
	 * @param item_id 项目ID
	 * @param new_aid 相册ID
	 */
	private void refreshItemAid(int item_id ,int new_aid){
		// Linear scan that stops at the first item whose id matches; when nothing matches, the
		// list is unchanged. Items are cast to YSItemLiteEntity, so the list must hold only such
		// entities.
		int size = itemLiteList.size();
		for (int i=0;i<size;i++){
			if(((YSObjectEntity)itemLiteList.get(i)).id == item_id){
				((YSItemLiteEntity)itemLiteList.get(i)).aid = new_aid;
				break;
			}
		}
	}

	/**
	 * 回调设置界面通知更改
	 */
	public void callBackPage(int action) {
		// The instanceof check also rules out null; the action is passed on to the current child.
		if (mContent != null && mContent instanceof YSAbstractMainFragment) {
			((YSAbstractMainFragment) mContent).onCallBack(action);
		}
	}

	@Override
	protected void resetPhotoData() {
		// For example, GALLERY calls addFragment(0) and then casts index 0 to the gallery
		// fragment, so the cast relies on that index now holding the chosen style's child. When no
		// style matches, nothing changes.
		if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
			adapter.addFragment(0);
			mContent = adapter.getItem(0);
			((YSMePhotoGalleryFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, me_id);// 重点重设adapter数据
		} else if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
			adapter.addFragment(1);
			mContent = adapter.getItem(0);
			((YSMePhotoTimeLineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, me_id);// 重点重设adapter数据
		} else if (meEntity.sssmi == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
			adapter.addFragment(2);
			mContent = adapter.getItem(0);
			((YSMePhotoGridNineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, me_id);// 重点重设adapter数据
		}
	}

	@Override
	public void onCallBack(final int show_style) {
		// show_style is compared with each style's styleOrdinal. The child is switched at once,
		// and the choice is sent to the server; the local "sssmi" detail is updated only on
		// success. meEntity.sssmi itself is not changed here.
		if (YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal == show_style) {
			adapter.addFragment(0);
			mContent = adapter.getItem(0);
			((YSMePhotoGalleryFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, me_id);// 重点重设adapter数据
			meEntity.loadMeRefreshShowStyle("show-style-my-item", show_style,
					new YSJsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							meEntity.updateLocalMeDetail("sssmi", show_style);
						}
					});
		} else if (YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal == show_style) {
			adapter.addFragment(1);
			mContent = adapter.getItem(0);
			((YSMePhotoTimeLineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, me_id);// 重点重设adapter数据
			meEntity.loadMeRefreshShowStyle("show-style-my-item", show_style,
					new YSJsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							meEntity.updateLocalMeDetail("sssmi", show_style);
						}
					});
		} else if (YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal == show_style) {
			adapter.addFragment(2);
			mContent = adapter.getItem(0);
			((YSMePhotoGridNineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, me_id);// 重点重设adapter数据
			meEntity.loadMeRefreshShowStyle("show-style-my-item", show_style,
					new YSJsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							meEntity.updateLocalMeDetail("sssmi", show_style);
						}
					});
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// The album handler exists only after initViewData, hence the null check.
		if (eventAlbumHandler != null) {
			eventAlbumHandler.tryToUnregister();
		}
	}
}
