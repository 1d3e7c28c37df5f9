/*
 * Shows the user's liked items in a two-page pager, with a gallery view on page 0 and a nine-grid
 * view on page 1. The starting page and nav icon come from the style saved in the local profile.
 * The right nav button opens a dialog to switch style. The new page and icon show at once, but the
 * style is stored on the entity and in local storage only after the server request succeeds. An
 * event handler removes a deleted item from both pages and navigates back when a message matches
 * this fragment's position.
 */
package zone.yes.view.fragment.ysuser.me.like;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.viewpager.view.fling.FilngPagerView;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSMeLikeFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMeLikeFragment.class.getName();
	private FilngPagerView pagerView;
	private FragmentPagerAdapter adapter;
	private LinearLayout mNav;
	private TextView navRightBtn;
	private Drawable drawableGallery;
	private Drawable drawableGrid;
	// 用户
	private YSMeEntity meEntity = new YSMeEntity();
	/**
	 * Compared with each message's fragmentPosition. It stays 0 until the read scheduled 200 ms
	 * after the pager is set up.
	 */
	private int fragmentPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_user_mine_like, container, false);
			initView(contentView);
			initViewData();
			initData();
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	private void initView(View view) {
		pagerView = (FilngPagerView) view.findViewById(R.id.me_like_fragment);
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.nav_bar_set_back);
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.user_mine_like);

		navRightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		drawableGallery = mContext.getResources().getDrawable(R.drawable.as_item_gallery);
		drawableGallery.setBounds(0, 0, drawableGallery.getMinimumWidth(), drawableGallery.getMinimumHeight());
		drawableGrid = mContext.getResources().getDrawable(R.drawable.as_item_grid_nine);
		drawableGrid.setBounds(0, 0, drawableGrid.getMinimumWidth(), drawableGrid.getMinimumHeight());
		navRightBtn.setCompoundDrawables(drawableGallery, null, null, null);

		// 调整按钮宽度
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		// These casts require nav_layout_left to sit in a RelativeLayout and the back text in a
		// LinearLayout; any other parent type throws ClassCastException.
		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
		navParams.width = backWidth;
		navLayout.setLayoutParams(navParams);
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);
	}

	private void initViewData() {
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			// The pages are created once, and getItem returns the same instances on every call.
			// The event handler relies on this when it casts getItem(0) and getItem(1) to reach
			// the two pages.
			private Fragment[] fragments = new Fragment[] {
				new YSMeLikeGralleryFragment(),
				new YSMeLikeGridNineFragment(),};

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		};
		pagerView.setAdapter(adapter);

		pagerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				fragmentPosition = getFragmentPosition();
			}
		}, 200);

		eventHandler = new EventHandler() {
			public void onEvent(ItemLiteMessage message) {
				// BACK_TO_REMOVE with delete set removes the item from both pages and goes back.
				// BACK_TO_REMOVE without delete does nothing. Any other back type just goes back.
				if (message.fragmentPosition == fragmentPosition) {
					if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE) {
						if (message.delete) {
							((YSMeLikeGralleryFragment) adapter.getItem(0)).removeItem(message.removeObj);
							((YSMeLikeGridNineFragment) adapter.getItem(1)).removeItem(message.removeObj);
							onBack(R.anim.next_right_out);
						}
					} else {
						onBack(R.anim.next_right_out);
					}
				}
			}
		};
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
	}

	private void initData() {
		// Replaces the default entity with the locally stored profile. If sssml matches neither
		// style, the pager stays on page 0 with the gallery icon set in initView.
		meEntity = meEntity.getLocalMe(null);
		if (meEntity.sssml == YSMeEntity.ME_SHOW_STYLE.GALLERY) {
			pagerView.setCurrentItem(0);
			navRightBtn.setCompoundDrawables(drawableGallery, null, null, null);
		} else if (meEntity.sssml == YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
			pagerView.setCurrentItem(1);
			navRightBtn.setCompoundDrawables(drawableGrid, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.nav_layout_left:
				onBack(R.anim.next_right_out);
				break;
			case R.id.nav_layout_right:
				meLikeShowStyle();
				break;
		}
	}

	/** 设置 */
	private void meLikeShowStyle() {
		// Index 0 is gallery and index 1 is nine-grid across checks, names, ress and the button
		// ids, so the dialog marks the stored style.
		boolean[] checks = new boolean[] {
				YSMeEntity.ME_SHOW_STYLE.GALLERY == meEntity.sssml,
				YSMeEntity.ME_SHOW_STYLE.GRIDNINE == meEntity.sssml };
		String[] names = new String[] { "画廊", "九宫格" };
		int[] colors = new int[] { Color.WHITE, Color.WHITE };
		int[] ress = new int[] { R.drawable.as_item_gallery,
				R.drawable.as_item_grid_nine };
		MoreDialog.getInstance(null)
				.resetMenuDialogButton(
						mContext.getResources().getString(R.string.item_like_style_title),
						names,
						ress,
						colors,
						new int[] {
								R.id.id_morelayout_user_data_01,
								R.id.id_morelayout_user_data_02 },
						new boolean[] { true, true }, checks).show();
		// The dialog is a shared instance, so each call replaces its listener with one bound to
		// this fragment.
		MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					// 画廊
					case R.id.id_morelayout_user_data_01:
						MoreDialog.getInstance(null).dismiss();
						// Picking the style already stored only closes the dialog. Otherwise the
						// icon changes now, and the page switch and server request follow 200 ms
						// later.
						if (meEntity.sssml != YSMeEntity.ME_SHOW_STYLE.GALLERY) {
							navRightBtn.setCompoundDrawables(drawableGallery, null, null, null);
							pagerView.postDelayed(new Runnable() {
								@Override
								public void run() {
									pagerView.setCurrentItem(0, false);
									meEntity.loadMeRefreshShowStyle("show-style-my-like", YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal, new YSJsonHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
											// Until this success callback runs, sssml keeps the
											// old style, so reopening the dialog still checks the
											// old entry.
											meEntity.sssml = YSMeEntity.ME_SHOW_STYLE.GALLERY;
											meEntity.updateLocalMeDetail("sssml", YSMeEntity.ME_SHOW_STYLE.GALLERY.styleOrdinal);
										}
									});
								}
							}, 200);
						}
						break;
					// 九宫格
					case R.id.id_morelayout_user_data_02:
						MoreDialog.getInstance(null).dismiss();
						if (meEntity.sssml != YSMeEntity.ME_SHOW_STYLE.GRIDNINE) {
							navRightBtn.setCompoundDrawables(drawableGrid, null, null, null);
							pagerView.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Runs only when the pager is not already on page 1. For
									// example, current page 0 gives 1, which is not 2, so it
									// switches; current page 1 gives 2, so nothing is sent.
									if (pagerView.getCurrentItem() + 1 != 2) {
										pagerView.setCurrentItem(1, false);
										meEntity.loadMeRefreshShowStyle("show-style-my-like",
												YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal, new YSJsonHttpResponseHandler() {
													@Override
													public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
														meEntity.sssml = YSMeEntity.ME_SHOW_STYLE.GRIDNINE;
														meEntity.updateLocalMeDetail("sssml", YSMeEntity.ME_SHOW_STYLE.GRIDNINE.styleOrdinal);
													}
												});
									}
								}
							}, 200);
						}
						break;
				}
			}
		});
	}

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
