/*
 * Shows the class list as a picker in which at most two classes can be chosen, and posts the picks
 * to the rest of the app. Earlier picks arrive as a "classPositions" int array in the arguments;
 * initData marks them chosen on the adapter. Each tap toggles a position through
 * setClassPositions, which keeps the two slots of classPositions, the adapter's chose flags and
 * classChoseNum in step. The title then shows the new count. The right nav button posts a
 * FocusClassMessage with both positions and their resolved titles through EventCenter.
 */
package zone.yes.view.fragment.ysexplore.focus.ygroup.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.property.YSClassAdapter;
import zone.yes.control.adapter.ysexplore.property.YSClassAdapter.Class;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysexplore.focus.FocusClassMessage;
import zone.yes.view.fragment.ysexplore.property.classes.YSClassFragment;

public class YSCreateYGroupClassFragment extends YSClassFragment {

	public static final String TAG = YSCreateYGroupClassFragment.class.getName();

	private TextView tilte;
	/**
	 * Format string for the title; the current value of classChoseNum fills it each time the
	 * selection changes.
	 */
	private String titleStr;
	/**
	 * Two selection slots holding list positions; -2 marks an empty slot, and every check treats
	 * any negative value as empty.
	 */
	private int[] classPositions = {-2, -2};
	/**
	 * Number of filled slots, from 0 to 2; it is raised and lowered only together with a slot
	 * change.
	 */
	private int classChoseNum = 0;
	
	@Override
	protected void initView(View view) {
		classListview = (ListView) view.findViewById(R.id.explore_class_listview);
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		
		TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		nextBtn.setCompoundDrawables(null, null, null, null);
		nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
		nextBtn.setText(R.string.nav_bar_explore_focus_create_ygroup_finish);
		
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.nav_bar_set_back);
		
		tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		titleStr = mContext.getResources().getString(R.string.nav_bar_explore_focus_create_ygroup_class_chose);
		tilte.setText(String.format(titleStr, classChoseNum));
		
		// The left area, the back label, the right area and the finish button all get the same
		// width, twice the navigation height, so the centred title sits between equal sides.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);
		
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);
		
		RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
		RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
		navRightParams.width = backWidth;
		navRightLayout.setLayoutParams(navRightParams);
		
		RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
		nextParams.width = backWidth;
		nextBtn.setLayoutParams(nextParams);
	}

	@Override
	protected void initViewData() {
		classAdapter = new YSClassAdapter(1, mContext);
		classListview.setAdapter(classAdapter);
	}

	@Override
	protected void initData() {
		// classAdapter is read here, so the adapter from initViewData must already exist. The
		// incoming array is expected to hold two entries; a negative entry leaves that slot empty.
		Bundle bundle = getArguments();
		if(bundle != null) {
			int[] classChosePositions = bundle.getIntArray("classPositions");
			if(classChosePositions[0] >= 0) {
				Class choseClass = (Class) classAdapter.getItem(classChosePositions[0]);
				classPositions[0] = classChosePositions[0];
				choseClass.chose = true;
				classChoseNum++;
			}
			if(classChosePositions[1] >= 0) {
				Class choseClass = (Class) classAdapter.getItem(classChosePositions[1]);
				classPositions[1] = classChosePositions[1];
				choseClass.chose = true;
				classChoseNum++;
			}
			// The chose flags were changed directly on the items, so the list is redrawn and the
			// title count updated once after both slots are restored.
			classAdapter.notifyDataSetChanged();
			tilte.setText(String.format(titleStr, classChoseNum));
		}
	}

	@Override
	protected void initListener() {
		classListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(view != null) {
					// Try the filled second slot first, else the first slot; a true result means
					// that slot neither matched nor was free, so the other slot is tried. Trace
					// from {-2,-2}: tap 3 gives {3,-2}, tap 5 gives {3,5}, tap 7 changes nothing,
					// tap 3 gives {-2,5}, and tap 7 then gives {7,5}.
					if(classPositions[1] >= 0) {
						if(setClassPositions(1, position)) 
							setClassPositions(0, position);
					} else {
						if(setClassPositions(0, position)) 
							setClassPositions(1, position);
					}
					classAdapter.notifyDataSetChanged();
					tilte.setText(String.format(titleStr, classChoseNum));
				}
			}
		});
	}

	/**
	 * Clears the slot if it already holds this position, or fills it if it is empty; both cases
	 * update the item's chose flag and the count, then return false. Returns true, changing
	 * nothing, when the slot holds a different position.
	 */
	private synchronized boolean setClassPositions(int class_pos, int listview_pos) {
		boolean deRepeat = true;
		if(classPositions[class_pos] == listview_pos) {
			classPositions[class_pos] = -2;
			((Class)classAdapter.getItem(listview_pos)).chose = false;
			classChoseNum--;
			deRepeat = false;
		} else if(classPositions[class_pos] < 0) {
			classPositions[class_pos] = listview_pos;
			((Class)classAdapter.getItem(listview_pos)).chose = true;
			classChoseNum++;
			deRepeat = false;
		}
		return deRepeat;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_layout_left:
				onBack(R.anim.next_right_out);
				break;
			case R.id.nav_layout_right:
				// An empty slot is sent as an empty string; a filled slot sends the text of the
				// item's title resource.
				String[] classStr = {"", ""};
				if(classPositions[0] >= 0) classStr[0] = mContext.getResources().getString(((Class)classAdapter.getItem(classPositions[0])).title);
				if(classPositions[1] >= 0) classStr[1] = mContext.getResources().getString(((Class)classAdapter.getItem(classPositions[1])).title);
				FocusClassMessage message = new FocusClassMessage(classPositions, classStr);
				EventCenter.getInstance().post(message);
				break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

}
