/*
 * Shows a guide screen with rows that each open a YSAboutFragment page, under a styled top
 * navigation bar. The layout is inflated and set up once, then the same view tree is reused. Each
 * guide row builds the same five-key argument bundle, differing only in the title resource and the
 * page address, and pushes the page through mCallback with a right-in animation. The left
 * navigation area goes back with the matching right-out animation.
 */
package zone.yes.view.fragment.ysuser.me.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;

public class YSMeSetGuideFragment extends YSAbstractMainFragment {

	public static final String TAG = YSMeSetGuideFragment.class.getName();

	private LinearLayout mNav;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView is cached on the fragment, so inflating, initView and resetNavHeight run
		// only on the first call; later calls return the same view tree unchanged.
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_user_mine_set_guide, container, false);
			initView(contentView);
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	private void initView(View view) {

		// ---------- 头部导航 ----------
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

		// ----- 导航右边按钮 -----
		mNav.findViewById(R.id.nav_btn_right).setVisibility(View.INVISIBLE);

		// ----- 导航中间标题 -----
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_explore_about_title);

		// ----- 导航左边按钮 -----
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.nav_bar_set_back);
		// The back area is twice the navigation height dimension wide; for example, a height of
		// 48px gives a 96px back area.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		// The container's parent is a RelativeLayout and the back text's parent is a LinearLayout,
		// so each layout-params cast must match its own parent's type or it throws
		// ClassCastException; both get the same width.
		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
		navParams.width = backWidth;
		navLayout.setLayoutParams(navParams);

		LinearLayout.LayoutParams backParams = (android.widget.LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only then are this screen's own view ids
		// matched.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.ll_guide_yes:
			// Every guide row passes showBackIcon, backAnim, backRes, titleRes and urlStr;
			// backAnim is next_right_out, the counterpart of the next_right_in used to push the
			// page.
			YSAboutFragment introduceFragment = new YSAboutFragment();
			Bundle introduceBundle = new Bundle();
			introduceBundle.putBoolean("showBackIcon",
					true);
			introduceBundle.putInt("backAnim",
					R.anim.next_right_out);
			introduceBundle.putInt("backRes",
					R.string.nav_bar_set_back);
			introduceBundle.putInt("titleRes",
					R.string.user_set_guide_yes);
			introduceBundle.putString("urlStr",
					"http://static.app.example/community/beautyphotoism.1.1.html");
			introduceFragment.setArguments(introduceBundle);
			mCallback.addContent(introduceFragment, R.anim.next_right_in);
			break;
		// Same bundle as the previous row; only titleRes and urlStr change.
		case R.id.ll_guide_standard:
			YSAboutFragment standardFragment = new YSAboutFragment();
			Bundle standardBundle = new Bundle();
			standardBundle.putBoolean("showBackIcon",
					true);
			standardBundle.putInt("backAnim",
					R.anim.next_right_out);
			standardBundle.putInt("backRes",
					R.string.nav_bar_set_back);
			standardBundle.putInt("titleRes",
					R.string.user_set_guide_standard);
			standardBundle
					.putString("urlStr",
							"http://static.app.example/community/standard.html");
			standardFragment.setArguments(standardBundle);
			mCallback.addContent(standardFragment, R.anim.next_right_in);
			break;
		case R.id.ll_guide_tag:
			YSAboutFragment tagFragment = new YSAboutFragment();
			Bundle tagBundle = new Bundle();
			tagBundle.putBoolean("showBackIcon", true);
			tagBundle.putInt("backAnim",
					R.anim.next_right_out);
			tagBundle.putInt("backRes",
					R.string.nav_bar_set_back);
			tagBundle.putInt("titleRes",
					R.string.user_set_guide_tag);
			tagBundle.putString("urlStr",
					"http://static.app.example/community/tags.html");
			tagFragment.setArguments(tagBundle);
			mCallback.addContent(tagFragment, R.anim.next_right_in);
			break;
		case R.id.ll_guide_badge:
			YSAboutFragment badgeFragment = new YSAboutFragment();
			Bundle badgeBundle = new Bundle();
			badgeBundle.putBoolean("showBackIcon", true);
			badgeBundle.putInt("backAnim",
					R.anim.next_right_out);
			badgeBundle.putInt("backRes",
					R.string.nav_bar_set_back);
			badgeBundle.putInt("titleRes",
					R.string.user_set_guide_badge);
			badgeBundle
					.putString("urlStr",
							"http://static.app.example/community/user-intro-character.html");
			badgeFragment.setArguments(badgeBundle);
			mCallback.addContent(badgeFragment, R.anim.next_right_in);
			break;
		case R.id.ll_guide_question:
			YSAboutFragment questionFragment = new YSAboutFragment();
			Bundle questionBundle = new Bundle();
			questionBundle.putBoolean("showBackIcon", true);
			questionBundle.putInt("backAnim",
					R.anim.next_right_out);
			questionBundle.putInt("backRes",
					R.string.nav_bar_set_back);
			questionBundle.putInt("titleRes",
					R.string.user_set_guide_question);
			questionBundle.putString("urlStr",
					"http://static.app.example/community/qa.html");
			questionFragment.setArguments(questionBundle);
			mCallback.addContent(questionFragment, R.anim.next_right_in);
			break;

		// The left navigation container closes this screen with the same right-out animation used
		// by the guide pages.
		case R.id.nav_layout_left:
			onBack(R.anim.next_right_out);
			break;
		// Clicks on any other id do nothing here beyond what super.onClick did.
		default:
			break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}


}
