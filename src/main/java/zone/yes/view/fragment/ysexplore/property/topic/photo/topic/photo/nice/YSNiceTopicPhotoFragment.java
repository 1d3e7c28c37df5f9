/*
 * Hosts the nice photos of one topic in a pager that shows them in either gallery or grid style,
 * building on the user photo screen. setPhotoItem stores the list, the topic id and the style. If
 * the adapter already exists, the content fragment is set up at once; otherwise initData does it
 * once both a list and a non-zero topic id are present. Removal events for this fragment's
 * position take the item out of the shared list and the current content fragment. A style change
 * from onCallBack swaps the content fragment and saves the new style to the server and, on
 * success, locally.
 */
package zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.nice;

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

public class YSNiceTopicPhotoFragment extends YSUserPhotoFragment {
	public static final String TAG = YSNiceTopicPhotoFragment.class.getName();

	private Fragment mContent;
	private int topic_id;

	@Override
	protected void initView(View view) {
		pagerView = (FilngPagerView) view.findViewById(R.id.user_photo_fragment);
	}

	@Override
	protected void initViewData() {
		// Both content fragments are created up front; resetPhotoData and onCallBack choose the
		// shown one through addFragment(0) for the gallery or addFragment(1) for the grid.
		adapter = new PhotoFragmentPagerAdapter(getChildFragmentManager(), new Fragment[] {
				new YSNiceTopicPhotoGalleryFragment(),
				new YSNiceTopicPhotoGridFourFragment()
		});

		pagerView.setAdapter(adapter);

		eventHandler = new EventHandler() {
			public void onEvent(ItemLiteMessage message) {
				// Messages are filtered by fragmentPosition, so only those meant for this page
				// reach postEvent.
				if(message.fragmentPosition == fragmentPosition) {
					postEvent(message);
				}
			}
		};

		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
	}

	@Override
	protected void initData() {
		// Both a list and a non-zero topic id are required; if either is missing here,
		// setPhotoItem calls resetPhotoData later, once the adapter exists.
		if(null != itemLiteList && topic_id != 0) {
			resetPhotoData();
		}
	}

	@Override
	public void setPhotoItem(List _itemLiteList, int id, YSMeEntity.ME_SHOW_STYLE style) {
		meEntity.ssstn = style;
		itemLiteList = _itemLiteList;
		topic_id = id;

		// Before initViewData has created the adapter, the values are only stored, and initData
		// applies them.
		if(null != adapter) {
			resetPhotoData();
		}
	}

	@Override
	public void postEvent(ItemLiteMessage message) {
		// Removal runs only for BACK_TO_REMOVE and only after resetPhotoData or onCallBack has set
		// mContent. The item leaves both the shared list and the shown fragment's adapter.
		if(message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE && null != mContent) {
			if(mContent instanceof YSNiceTopicPhotoGalleryFragment) {
				itemLiteList.remove(message.removeObj);
				((YSNiceTopicPhotoGalleryFragment) mContent).removeItem(message.removeObj);
			} else if(mContent instanceof YSNiceTopicPhotoGridFourFragment) {
				itemLiteList.remove(message.removeObj);
				((YSNiceTopicPhotoGridFourFragment) mContent).removeItem(message.removeObj);
			}
		}
	}

	@Override
	public void onScrollPosition(ItemLiteMessage message) {
		// The scroll position goes to whichever content fragment sits at position 0, and then this
		// screen goes back.
		if(adapter.getItem(0) instanceof YSNiceTopicPhotoGalleryFragment) {
			((YSNiceTopicPhotoGalleryFragment) adapter.getItem(0)).onScrollPosition(message);
		} else if(adapter.getItem(0) instanceof YSNiceTopicPhotoGridFourFragment) {
			((YSNiceTopicPhotoGridFourFragment) adapter.getItem(0)).onScrollPosition(message);
		}

		onBack(R.anim.next_right_out);
	}

	@Override
	protected void resetPhotoData() {
		// Any style other than GALLERY or GRIDFOUR leaves the pager and mContent unchanged.
		if(meEntity.ssstn == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
			adapter.addFragment(0);
			mContent = adapter.getItem(0);
			((YSNiceTopicPhotoGalleryFragment)adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);
		} else if(meEntity.ssstn == YSMeEntity.ME_SHOW_STYLE.GRIDFOUR) {
			adapter.addFragment(1);
			// The grid fragment is read back from position 0 after addFragment(1), so the cast
			// relies on addFragment placing the chosen fragment there.
			mContent = adapter.getItem(0);
			((YSNiceTopicPhotoGridFourFragment)adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);
		}
	}

	@Override
	public void onCallBack(final int show_style) {
		// show_style is compared with each style's styleOrdinal; a value that matches neither
		// changes nothing and saves nothing.
		if (YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal == show_style) {
			adapter.addFragment(0);
			mContent = adapter.getItem(0);
			((YSNiceTopicPhotoGalleryFragment)adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);

			// The view switches at once, but the local "ssstn" value is updated only after the
			// server call succeeds.
			meEntity.loadMeRefreshShowStyle("show-style-topic-nice", show_style, new YSJsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					meEntity.updateLocalMeDetail("ssstn", show_style);
				}
			});
		} else if (YSMeEntity.ME_SHOW_STYLE.GRIDFOUR.styleOrdinal == show_style) {
			adapter.addFragment(1);
			mContent = adapter.getItem(0);
			((YSNiceTopicPhotoGridFourFragment)adapter.getItem(0)).setTopicEntity(itemLiteList, topic_id);

			meEntity.loadMeRefreshShowStyle("show-style-topic-nice", show_style, new YSJsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					meEntity.updateLocalMeDetail("ssstn", show_style);
				}
			});
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
