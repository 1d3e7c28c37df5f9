/*
 * Hosts the heart tab: a header pager whose icon tabs switch between a gallery page and, when the
 * online config enables it, a today page. The page list heart is built once in initView, and its
 * index (pagerIndex, which follows the selected page) is used to forward clicks, scope-refresh
 * events and tab re-taps to the current page fragment. The right nav button shows a filter-scope
 * icon on the gallery page and an info icon on the today page. setNoticeStatus shows a notice
 * banner inside the gallery page's view, and tapping that banner records the notice and opens its
 * detail screen.
 */
package zone.yes.view.fragment.ysheart;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import zone.yes.R;
import zone.yes.common.constant.CommonOnlineConfig;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.widget.viewpager.PagerAdapterIconWrapper;
import zone.yes.mclibs.widget.viewpager.PagerChangeListener;
import zone.yes.mclibs.widget.viewpager.PagerInfo;
import zone.yes.mclibs.widget.viewpager.PagerSlidingTabStrip;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.HeartEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysheart.today.YSTodayItemLiteFragment;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;

public class YSTabHeartFragment extends YSAbstractMainFragment {

	public static final String TAG = YSTabHeartFragment.class.getName();

	/**
	 * Order matches the pages in heart: index 0 is NAV_YES and index 1 is NAV_TODAY.
	 */
	private enum NAV_TYPE {
		NAV_YES,
		NAV_TODAY,
	}

	private RadioGroup mTabRadio;
	private PagerSlidingTabStrip mIndicator;
	private PagerView mViewPager;
	private TextView btnScope;

	/**
	 * Index 0 is always the YSYesItemLiteGalleryFragment page, which setNoticeStatus and onClick
	 * cast to directly; the today page is only at index 1 when it is enabled.
	 */
	private List<PagerInfo> heart;

	private int pagerIndex;

	private RelativeLayout mNoticeLayout;
	private TextView mNoticeTxt;
	private JSONArray noticeArray;
	/**
	 * Replaced in initViewData by the locally stored notice item, so its id is the baseline that
	 * incoming notices are compared against.
	 */
	private YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated and wired only once; later calls return the cached view, so
		// listeners and the event handler are not registered again.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_heart, container, false);

			initView(contentView);
			initViewData();
			initListener();

			resetNavHeight(R.dimen.nav_height);
		}
		return contentView;
	}

	private void initView(View view) {
		btnScope = (TextView) view.findViewById(R.id.nav_btn_right);
		mViewPager = (PagerView) view.findViewById(R.id.heart_content_pager);
		mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.nav_content_pagerindicator);
		
		heart = new ArrayList<PagerInfo>();
		PagerInfo yesItemLite = new PagerInfo(true, R.drawable.nav_red_yes,
				R.drawable.nav_white_yes, new YSYesItemLiteGalleryFragment());
		heart.add(yesItemLite);
				
		if (CommonOnlineConfig.getInstance().getIndexShowTodaySegment()) {
			PagerInfo todayItemLite = new PagerInfo(false, R.drawable.nav_red_today, R.drawable.nav_white_today,
					new YSTodayItemLiteFragment());
			heart.add(todayItemLite);
		}
		
		PagerAdapterIconWrapper adapter = new PagerAdapterIconWrapper(getChildFragmentManager(), heart);
		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);
		mViewPager.setScrolled(false);
		
        mTabRadio = (RadioGroup) view.findViewById(R.id.main_radio);
        RadioButton radioHeart = (RadioButton) mTabRadio.findViewById(R.id.radio_heart);
        // Bounds must be set before setCompoundDrawables, or the drawable has no size and is not
        // drawn.
        Drawable drawableTop = mContext.getResources().getDrawable(R.drawable.tab_heart_selected);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
        		drawableTop.getMinimumHeight());
        radioHeart.setCompoundDrawables(null, drawableTop, null, null);
        
        // load Nav Right Button
        loadNavButton(NAV_TYPE.NAV_YES);
	}

	private void initViewData() {

		itemLiteEntity = itemLiteEntity.getLocalNoticeItem();

		eventHandler = new EventHandler(){
			// Updates the scope icon with the chosen filter, has the current page refresh through
			// onCallBack(1), and pops a screen only when one sits above the root.
			public void onEvent(HeartEventMessage.HeartScopeRefreshMessage message) {
				if(CollectionUtil.getObjectAt(pagerIndex, heart) != null) {
					loadYesScope(message.filter_scope);
					((YSAbstractMainFragment) heart.get(pagerIndex).getFragment()).onCallBack(1);
					if (mCallback.getFragmentPosition() > 0)
						onBack(R.anim.next_bottom_out);
				}
			}
		};
		// Registration happens in initViewData, which runs only on the first onCreateView.
		EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();

	}
	
	private void initListener() {
		mIndicator.setOnPageChangeListener(new PagerChangeListener() {
			public void onPageSelected(int position, LinearLayout indicator) {
				pagerIndex = position;
				ImageButton selectImageButton = (ImageButton) indicator
						.getChildAt(position);
				selectImageButton.setImageResource(heart.get(position)
						.getSelectIcon());
				// lastPosition comes from the parent class; checking it against heart.size() keeps
				// the lookup in range, and skipping it when equal to position avoids undoing the
				// icon just selected.
				if (lastPosition < heart.size() && lastPosition != position) {
					ImageButton recoverImageButton = (ImageButton) indicator
							.getChildAt(lastPosition);
					recoverImageButton.setImageResource(heart
							.get(lastPosition).getUnSelectIcon());
				}
				lastPosition = position;
				
				// load Nav Right Button
				loadNavButton(getNavType(position));
			}

			@Override
			public void onPageClickListener(int position, View view) {
				// Tapping the tab of the page already shown asks that page to act through
				// onCallBack(0); tapping another tab switches pages and reloads the nav button.
				if (CollectionUtil.getObjectAt(pagerIndex, heart) != null && lastPosition == position)
					((YSAbstractMainFragment) heart.get(position).getFragment()).onCallBack(0);
				else {
					if (mViewPager.getAdapter() != null) {
						mViewPager.setCurrentItem(position);
						
						// load Nav Right Button
						loadNavButton(getNavType(position));
					}
				}
			}
		});
	}
	
	private void loadYesScope(int res) {
		btnScope.setBackgroundResource(res);
		btnScope.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Positions other than 0 and 1 leave type null.
	 */
	private NAV_TYPE getNavType(int pager) {
		NAV_TYPE type = null;
		switch (pager) {
		case 0:
			type = NAV_TYPE.NAV_YES;
			break;
		case 1:
			type = NAV_TYPE.NAV_TODAY;
			break;
		}
		return type;
	}

	private void loadNavButton(NAV_TYPE type) {
		switch (type) {
		case NAV_YES:
			// The stored preference value is used as a drawable resource id, and nav_item_all is
			// the default when nothing has been saved.
			int defaultScope = PreferenceUtil.getValue(mContext,
					"heart_set", "heart_filter_set", R.drawable.nav_item_all);
			loadYesScope(defaultScope);
			break;
		case NAV_TODAY:
			btnScope.setBackgroundResource(R.drawable.nav_explore_info);
			btnScope.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setNoticeStatus(final JSONArray notice_array) {
		try {
			// The banner views are looked up once inside the gallery page's content view, so that
			// page's view must already exist on the first call.
			if (mNoticeLayout == null) {
				mNoticeLayout = (RelativeLayout) ((YSYesItemLiteGalleryFragment) heart.get(0).getFragment()).getContentView().findViewById(R.id.rl_notice_layout);
				mNoticeTxt = (TextView) ((YSYesItemLiteGalleryFragment) heart.get(0).getFragment()).getContentView().findViewById(R.id.tv_notice_item_title);
			}

			// Only the first notice in the array is shown. If its id equals the current item's id
			// (say both 7), nothing changes; if it differs (say 9), the banner appears with its
			// title and the gallery is told to show its list interval.
			if (notice_array != null && notice_array.length() > 0) {
				YSItemLiteEntity itemLite = new YSItemLiteEntity(notice_array.optJSONObject(0));
				if (itemLiteEntity.id != itemLite.id) {
					itemLiteEntity = itemLite;
					noticeArray = notice_array;

					mNoticeLayout.setVisibility(View.VISIBLE);
					mNoticeTxt.setText(itemLiteEntity.title);

					((YSYesItemLiteGalleryFragment) heart.get(0).getFragment()).setShowListInterval(true);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_notice_layout:
			if (noticeArray != null) {
				// The banner is hidden 300 ms after the tap rather than at once, and the gallery
				// interval is switched off at the same time.
				mNoticeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mNoticeLayout.setVisibility(View.GONE);
						((YSYesItemLiteGalleryFragment) heart.get(0).getFragment()).setShowListInterval(false);
					}
				}, 300);

				// Storing the opened notice locally gives the id that getLocalNoticeItem returns
				// next time, so setNoticeStatus skips the same notice.
				itemLiteEntity.saveLocalNoticeItem(noticeArray.optJSONObject(0));

				YSItemDetailWrapFragment detailFragment = new YSItemDetailWrapFragment();
				ArrayList<YSObjectEntity> itemLites = new ArrayList<YSObjectEntity>();
				itemLites.add(itemLiteEntity);
				Bundle bundle = new Bundle();
				// The detail screen gets a one-item list whose position and entity id both refer
				// to the opened notice.
				bundle.putParcelableArrayList("itemLites", itemLites);
				bundle.putInt("cellPosition", 0);
				bundle.putInt("entity_id", itemLites.get(0).id);
				detailFragment.setArguments(bundle);
				mCallback.addContent(detailFragment, R.anim.next_right_in);
			}
			break;
		case R.id.nav_layout_right:
			// The right nav click is handed to the current page fragment, which decides what the
			// scope or info button does.
			if (CollectionUtil.getObjectAt(pagerIndex, heart) != null)
				((YSAbstractMainFragment) heart.get(pagerIndex).getFragment()).onClick(v);
			break;
		case R.id.radio_heart:
			if (CollectionUtil.getObjectAt(pagerIndex, heart) != null) {
				((YSAbstractMainFragment) heart.get(pagerIndex).getFragment()).onCallBack(1);
				showHintPrompt(false);
			}
			break;
		case R.id.radio_explore:
		// Taps on the other bottom tabs switch the main content, while a tap on the heart tab
		// itself refreshes the current page and hides the hint prompt.
		case R.id.radio_camera:
		case R.id.radio_chat:
		case R.id.radio_me:
			switchContent(v.getId());
			break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
}
