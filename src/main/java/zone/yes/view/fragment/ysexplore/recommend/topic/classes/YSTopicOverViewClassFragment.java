/*
 * A category picker for recommended topics, reached from the recommend overview, built on the
 * shared class-list screen. After the parent sets up its views, initView turns the left nav button
 * into a text-only cancel button and shows a title. initViewData fills the list with nine fixed
 * categories, with "all" first. The item-click listener checks the tapped row, posts a
 * RecommendOverviewMessage through EventCenter and then ignores further taps for the life of this
 * instance. The nav buttons and the back key close the screen or open YSTopicAddFragment.
 */
package zone.yes.view.fragment.ysexplore.recommend.topic.classes;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.property.YSClassAdapter;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysexplore.recommend.RecommendOverviewMessage;
import zone.yes.view.fragment.ysexplore.property.classes.YSClassFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicAddFragment;

public class YSTopicOverViewClassFragment extends YSClassFragment {

	/**
	 * Returned by getFragmentTag so this screen can be told apart from other fragments.
	 */
	public static final String TAG = YSTopicOverViewClassFragment.class.getName();
	
	/**
	 * Stays null until the first accepted tap; once it is set, the click listener does nothing
	 * more.
	 */
	private RecommendOverviewMessage message;
	
	@Override
	protected void initView(View view)
	{
		super.initView(view);
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		// Clearing all four compound drawables removes the back arrow, leaving only the cancel
		// text.
		back.setCompoundDrawables(null, null, null, null);
		back.setText(R.string.nav_bar_set_cancel);

		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_explore_recommend_topic_classes_title);
	}
	
	@Override
	protected void initViewData()
	{
		classAdapter = new YSClassAdapter(mContext);
		// Each entry's list position is the index sent in the posted message, so inserting or
		// reordering entries changes the index listeners receive for a category.
		YSClassAdapter.Class[] topicClasses = new YSClassAdapter.Class[] {
				classAdapter.new Class(R.drawable.explore_group_class_all, R.string.explore_class_all_txt, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_clothing, R.string.explore_topic_class_clothing, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_sneaker, R.string.explore_topic_class_sneaker, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_digital, R.string.explore_topic_class_digital, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_sound, R.string.explore_topic_class_sound, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_car, R.string.explore_topic_class_car, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_city, R.string.explore_topic_class_city, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_comic, R.string.explore_topic_class_comic, R.string.app_str_null),
				classAdapter.new Class(R.drawable.explore_topic_class_sport, R.string.explore_topic_class_sport, R.string.app_str_null)
		};
		classAdapter.setClassArray(topicClasses);
		classListview.setAdapter(classAdapter);
	}

	@Override
	protected void initListener()
	{
		// choose the recommend type once and post it
		classListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A non-null message means a choice has already been posted, so each instance
				// posts at most one message.
				if (view != null && message == null) {
					// The row at classPosition is unchecked first so that only the new row shows
					// as chosen after notifyDataSetChanged.
					YSClassAdapter.Class topicClass_old = (YSClassAdapter.Class) classAdapter.getItem(classPosition);
					topicClass_old.chose = false;
					
					YSClassAdapter.Class topicClass_new = (YSClassAdapter.Class) classAdapter.getItem(position);
					topicClass_new.chose = true;
					
					classAdapter.notifyDataSetChanged();

					// The title resource is resolved to text here, so listeners get the displayed
					// category name with its position, for example the sneaker name with position
					// 2.
					message = new RecommendOverviewMessage(mContext.getResources().getString(topicClass_new.title), position);
					EventCenter.getInstance().post(message);
				}
			}
		});
	}
	
	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// keyBack comes from the parent class; while it is true the back key is ignored here.
			if (!keyBack)
				onBack(R.anim.next_bottom_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_layout_left:
			onBack(R.anim.next_bottom_out);
			break;
		case R.id.nav_layout_right:
			YSTopicAddFragment stepFragment = new YSTopicAddFragment();
			mCallback.addContent(stepFragment, R.anim.next_right_in);
			break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
}
