/*
 * Shows a user's photos in one of three styles (gallery, timeline, nine-grid) inside a pager that
 * holds a single page at a time. A caller hands over the item list, user id and style through
 * setPhotoItem. Once the views exist, resetPhotoData swaps the matching child fragment into the
 * adapter and passes the same list on to it. onCallBack does the same swap for a style picked
 * later and also sends that style to the server. Item messages reach postEvent through an event
 * handler filtered by this fragment's position, and removals there are made both on the shared
 * list and in the shown child.
 */
package zone.yes.view.fragment.ysuser.photo.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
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
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSUserPhotoFragment extends YSAbstractMainFragment {
	public static final String TAG = YSUserPhotoFragment.class.getName();

	protected PhotoFragmentPagerAdapter adapter;
	protected FilngPagerView pagerView;

	// data
	protected YSMeEntity meEntity = new YSMeEntity();
	/**
	 * Set from getFragmentPosition() and compared with each ItemLiteMessage, so only messages
	 * meant for this instance are handled.
	 */
	protected int fragmentPosition = 0;
	/**
	 * The same list object is passed to the shown child fragment, so changes made to it here are
	 * visible there.
	 */
	protected List itemLiteList;
	/**
	 * Zero is treated as not set: initData loads nothing until a non-zero id has arrived.
	 */
	private int user_id;
	/**
	 * The child fragment currently in the pager; null until a style is first applied, and while
	 * null postEvent only goes back without removing anything.
	 */
	private Fragment mContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept, so coming back to this fragment reuses the same view
		// and its loaded children.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_user_photo,
					container, false);

			fragmentPosition = getFragmentPosition();

			// The order matters: initViewData needs the pager found by initView, and initData
			// needs the adapter created by initViewData.
			initView(contentView);
			initViewData();
			initData();
		}

		return contentView;
	}

	// init view
	protected void initView(View view) {
		pagerView = (FilngPagerView) view
				.findViewById(R.id.user_photo_fragment);
	}

	// init view data
	protected void initViewData() {
		// All three style fragments are created up front, and the adapter shows one of them,
		// picked by index 0, 1 or 2.
		adapter = new PhotoFragmentPagerAdapter(getChildFragmentManager(),
				new Fragment[] { new YSUserPhotoGalleryFragment(),
						new YSUserPhotoTimeLineFragment(),
						new YSUserPhotoGridNineFragment() });
		pagerView.setAdapter(adapter);

		eventHandler = new EventHandler() {
			public void onEvent(ItemLiteMessage message) {
				if (message.fragmentPosition == fragmentPosition) {
					postEvent(message);
				}
			};
		};
		EventCenter.bindContainerAndHandler(mContext, eventHandler)
				.tryToRegisterIfNot();
	}

	// init data
	protected void initData() {
		// setPhotoItem may run before the view exists; its data then waits in the fields and is
		// applied here once the view is created.
		if (itemLiteList != null && user_id != 0) {
			resetPhotoData();
		}
	}

	public void setPhotoItem(List itemLiteList, int id,
			YSMeEntity.ME_SHOW_STYLE style) {
		meEntity.sssui = style;

		this.itemLiteList = itemLiteList;
		this.user_id = id;

		// Before onCreateView the adapter is null, so the data is only stored and initData applies
		// it later.
		if (adapter != null) {
			this.resetPhotoData();
		}
	}

	// remove a deleted item from the shown style and go back
	public void postEvent(ItemLiteMessage message) {
		// delete
		if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE
				&& message.delete) {
			// Only an item whose uid equals Variable.ME_ID is removed from the list and the shown
			// child; in every case the screen then goes back with the same animation.
			if (mContent != null
					&& ((YSItemLiteEntity) message.removeObj).uid == Variable.ME_ID) {
				if (mContent instanceof YSUserPhotoGalleryFragment) {
					this.itemLiteList.remove(message.removeObj);
					((YSUserPhotoGalleryFragment) mContent)
							.removeItem(message.removeObj);
					onBack(R.anim.next_right_out);
				} else if (mContent instanceof YSUserPhotoTimeLineFragment) {
					this.itemLiteList.remove(message.removeObj);
					((YSUserPhotoTimeLineFragment) mContent)
							.removeItem(message.removeObj);
					onBack(R.anim.next_right_out);
				} else if (mContent instanceof YSUserPhotoGridNineFragment) {
					this.itemLiteList.remove(message.removeObj);
					((YSUserPhotoGridNineFragment) mContent)
							.removeItem(message.removeObj);
					onBack(R.anim.next_right_out);
				}
			} else {
				onBack(R.anim.next_right_out);
			}
		}
	}

	/**
	 * Forwards the scroll request to the pager's only page, index 0, whichever style it is, and
	 * then goes back.
	 */
	public void onScrollPosition(ItemLiteMessage message) {
		// scroll
		if (adapter.getItem(0) instanceof YSUserPhotoGalleryFragment) {
			((YSUserPhotoGalleryFragment) adapter.getItem(0))
					.onScrollPosition(message);
		} else if (adapter.getItem(0) instanceof YSUserPhotoTimeLineFragment) {
			((YSUserPhotoTimeLineFragment) adapter.getItem(0))
					.onScrollPosition(message);
		} else if (adapter.getItem(0) instanceof YSUserPhotoGridNineFragment) {
			((YSUserPhotoGridNineFragment) adapter.getItem(0))
					.onScrollPosition(message);
		}
		onBack(R.anim.next_right_out);
	}

	/**
	 * After addFragment the adapter holds just the chosen fragment, so getItem(0) returns it and
	 * the cast matches the branch. A style outside the three leaves the pager unchanged.
	 */
	protected void resetPhotoData() {
		if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
			adapter.addFragment(0);
			mContent = adapter.getItem(0);
			((YSUserPhotoGalleryFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, user_id);
		} else if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.TIMELINE) {
			adapter.addFragment(1);
			mContent = adapter.getItem(0);
			((YSUserPhotoTimeLineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, user_id);
		} else if (meEntity.sssui == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
			adapter.addFragment(2);
			mContent = adapter.getItem(0);
			((YSUserPhotoGridNineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, user_id);
		}
	}

	/**
	 * Same swap as resetPhotoData, but chosen by styleOrdinal, followed by a request that saves
	 * the style remotely; the local "sssui" detail is updated only when that request succeeds.
	 */
	@Override
	public void onCallBack(final int show_style) {
		// switch to the chosen show style and save it
		if (YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal == show_style) {
			adapter.addFragment(0);
			mContent = adapter.getItem(0);
			((YSUserPhotoGalleryFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, user_id);

			meEntity.loadMeRefreshShowStyle(
					"show-style-user-item",
					show_style, new YSJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							meEntity.updateLocalMeDetail(
									"sssui",
									show_style);
						}
					});
		} else if (YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal == show_style) {
			adapter.addFragment(1);
			mContent = adapter.getItem(0);
			((YSUserPhotoTimeLineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, user_id);

			meEntity.loadMeRefreshShowStyle(
					"show-style-user-item",
					show_style, new YSJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							meEntity.updateLocalMeDetail(
									"sssui",
									show_style);
						}
					});
		} else if (YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal == show_style) {
			adapter.addFragment(2);
			mContent = adapter.getItem(0);
			((YSUserPhotoGridNineFragment) adapter.getItem(0)).setPhotoItem(
					itemLiteList, user_id);

			meEntity.loadMeRefreshShowStyle(
					"show-style-user-item",
					show_style, new YSJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							meEntity.updateLocalMeDetail(
									"sssui",
									show_style);
						}
					});
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Pager adapter whose page list holds at most one fragment, taken from the fixed array by
	 * addFragment.
	 */
	public class PhotoFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments = new ArrayList<Fragment>();
		private FragmentManager fm;
		protected Fragment[] fragment;

		public PhotoFragmentPagerAdapter(FragmentManager fm, Fragment[] f) {
			super(fm);
			this.fm = fm;
			this.fragment = f;
		}

		/**
		 * Clearing first keeps getCount at one, so position 0 is always the chosen style. Example:
		 * addFragment(2) makes getItem(0) the grid fragment.
		 */
		public void addFragment(int index) {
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
			// POSITION_NONE makes the pager drop and recreate its page on every
			// notifyDataSetChanged, which is how a style switch takes effect.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base adapter looks up a fragment by a tag built from the container id and item
			// id. Since the position is always 0, that tag never changes, so after a switch the
			// lookup can return the previous style's fragment.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);

			String fragmentName = fragment.getClass().getName();

			// When the found fragment is of another class, one transaction replaces it with the
			// chosen one under the same tag, so the next lookup finds the new fragment.
			if (!fragmentName.equals(fragments.get(0).getClass().getName())) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);

				fragment = fragments.get(0);

				ft.add(container.getId(), fragment,
						makeFragmentName(container.getId(), getItemId(position)));
				ft.attach(fragment);
				ft.commit();
			}
			return fragment;
		}

		/**
		 * Same tag format that FragmentPagerAdapter builds, so its own lookup in instantiateItem
		 * finds the fragment added here.
		 */
		private String makeFragmentName(int viewId, long id) {
			return "android:switcher:" + viewId + ":" + id;
		}

	}

}
