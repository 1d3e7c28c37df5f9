/*
 * Builds the form for creating a private column by reusing the public group form and its fields,
 * including classPositions, classStrs, groupTitle and classTxt. initView runs the parent setup
 * first, then replaces the nav title and the intro texts with the private-column wording. onClick
 * opens the class picker with the current picks, opens the guide page, goes back, or checks the
 * form. A valid form goes on to YSSubmitYGroupFragment.
 */
package zone.yes.view.fragment.ysexplore.focus.ygroup.column;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.view.fragment.ysexplore.focus.ygroup.YSSubmitYGroupFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.classes.YSCreateYGroupClassFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.group.YSCreateYGroupPublicGroupFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;

public class YSCreateYGroupPrivateColumnFragment extends YSCreateYGroupPublicGroupFragment {

	public static final String TAG = YSCreateYGroupPrivateColumnFragment.class.getName();
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		// These lines run after super.initView, so the texts set here replace the ones the parent
		// set on the same views.
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_explore_focus_create_ygroup_private_column);
		
		((TextView) view.findViewById(R.id.explore_focus_create_class_txt_scope_intro)).setText(R.string.explore_focus_ygroup_create_scope_private_intro);
		((TextView) view.findViewById(R.id.explore_focus_create_class_txt_join_title)).setText(R.string.explore_focus_ygroup_create_subscribe);
		((TextView) view.findViewById(R.id.explore_focus_create_class_txt_join_intro)).setText(R.string.explore_focus_ygroup_create_subscribe_private_intro);
		((TextView) view.findViewById(R.id.explore_focus_create_class_txt_privilege_intro)).setText(R.string.explore_focus_ygroup_create_privilege_public_column_intro);
		((TextView) view.findViewById(R.id.explore_focus_create_class_txt_review_intro)).setText(R.string.explore_focus_ygroup_create_review_public_intro);
		((TextView) view.findViewById(R.id.explore_focus_create_class_txt_recommend_intro)).setText(R.string.explore_focus_ygroup_create_recommend_private_intro);
		((TextView) view.findViewById(R.id.explore_focus_create_class_txt_set_intro)).setText(R.string.explore_focus_ygroup_create_set_intro);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The current slot positions go to the picker so it can show the classes already
			// chosen.
			case R.id.explore_focus_create_class_chose_layout:
				YSCreateYGroupClassFragment fragment = new YSCreateYGroupClassFragment();
				Bundle bundle = new Bundle();
				bundle.putIntArray("classPositions", classPositions);
				fragment.setArguments(bundle);
				mCallback.addContent(fragment, R.anim.next_right_in);
				break;
			case R.id.explore_focus_create_class_guide:
				YSAboutFragment about_fragment = new YSAboutFragment();
				Bundle about_bundle = new Bundle();
				about_bundle.putBoolean("showBackIcon", true);
				about_bundle.putInt("backAnim", R.anim.next_right_out);
				// The back resource is this screen's title, passed to the guide page so it can
				// label its way back here.
				about_bundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_private_column);
				about_bundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
				about_bundle.putString("urlStr", "http://static-content.example/community/topic-intro-group.html");
				about_fragment.setArguments(about_bundle);
				mCallback.addContent(about_fragment, R.anim.next_right_in);
				break;
			case R.id.nav_layout_left:
				onBack(R.anim.next_right_out);
				break;
			case R.id.nav_layout_right:
				String groupTitleStr = groupTitle.getText().toString();
				// The form needs a class (classTxt no longer shows the default text) and a
				// non-empty title. If either is missing, the else branch picks a prompt.
				if(!default_class_txt.equals(classTxt.getText().toString()) && !TextUtils.isEmpty(groupTitleStr)) {
					// The title must have at least two characters; for example "A" is non-empty
					// but gets the length prompt.
					if(groupTitle.length() > 1) {
						YSSubmitYGroupFragment submit_fragment = new YSSubmitYGroupFragment();
						Bundle submitBundle = new Bundle();
						submitBundle.putStringArray("classStrs", classStrs);
						submitBundle.putString("title", groupTitleStr);
						submitBundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_private_column);
						// Private columns are submitted with the secret scope and the column
						// belong value; the rest of the bundle matches the public column form.
						submitBundle.putInt("scope", YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET.scopeOrdinal);
						submitBundle.putInt("belong", YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN.belongOrdinal);
						submit_fragment.setArguments(submitBundle);
						mCallback.addContent(submit_fragment, R.anim.next_right_in);
					} else {
						ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_prompt_title_length).show();
					}
				} else {
					// The title is checked first, so when both the title and the class are
					// missing, only the empty-title prompt is shown.
					if(TextUtils.isEmpty(groupTitleStr))
						ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_prompt_title_null).show();
					else
						ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_prompt_class_null).show();
				}
				break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
