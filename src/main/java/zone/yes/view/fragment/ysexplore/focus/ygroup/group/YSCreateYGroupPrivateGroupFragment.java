/*
 * Reuses the public-group creation screen to create a private group, changing only texts and the
 * submitted scope. It inherits the layout, the category fields and the category event handler, and
 * after the parent's setup it overwrites the navigation title and the scope, join, privilege,
 * recommend, review and set intros. Its click handler replaces the parent's. On Next it sends
 * secret scope with public membership to the submit page.
 */
package zone.yes.view.fragment.ysexplore.focus.ygroup.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.view.fragment.ysexplore.focus.ygroup.YSSubmitYGroupFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.classes.YSCreateYGroupClassFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;

/**
 * Description 基于小组的创建，只是提示有区别
 */
public class YSCreateYGroupPrivateGroupFragment extends YSCreateYGroupPublicGroupFragment {
    public final static String TAG = YSCreateYGroupPrivateGroupFragment.class.getName();

    /**
     * The parent's initView must run first, because it assigns mNav and sets the public-group
     * title and the set-limit intro that the lines below replace.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        final TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_focus_create_ygroup_private_group);

        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_scope_intro))
                .setText(R.string.explore_focus_ygroup_create_scope_private_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_join_intro))
                .setText(R.string.explore_focus_ygroup_create_join_private_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_privilege_intro))
                .setText(R.string.explore_focus_ygroup_create_privilege_private_group_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_recommend_intro))
                .setText(R.string.explore_focus_ygroup_create_recommend_private_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_review_intro))
                .setText(R.string.explore_focus_ygroup_create_review_public_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_set_intro))
                .setText(R.string.explore_focus_ygroup_create_set_intro);
    }

    /**
     * Does not call super.onClick, unlike the parent, so only the four ids below get a response on
     * this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the stored classPositions so the chooser opens on the current selection; the
            // parent's event handler updates classPositions, classStrs and classTxt when a choice
            // arrives.
            case R.id.explore_focus_create_class_chose_layout: {
                 /* 选择分类 */
                final YSCreateYGroupClassFragment fragment = new YSCreateYGroupClassFragment();
                final Bundle bundle = new Bundle();
                bundle.putIntArray("classPositions", classPositions);
                fragment.setArguments(bundle);

                mCallback.addContent(fragment, R.anim.next_right_in);

            }
            break;
            // Opens the same guide page as the public screens, but passes the private-group title
            // as backRes.
            case R.id.explore_focus_create_class_guide: {
                 /* 显示网页 */
                final YSAboutFragment fragment = new YSAboutFragment();

                final Bundle bundle = new Bundle();
                bundle.putBoolean("showBackIcon", true);
                bundle.putInt("backAnim", R.anim.next_right_out);
                bundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_private_group);
                bundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                bundle.putString("urlStr", "http://static.example/community/topic-intro-group.html");
                fragment.setArguments(bundle);

                mCallback.addContent(fragment, R.anim.next_right_in);
            }
            break;
            case R.id.nav_layout_left: /* 返回 */
                onBack(R.anim.next_right_out);

                break;
            case R.id.nav_layout_right: /* 下一步 */
            {
                // Read once here and reused below so that the empty check and the submitted title
                // use the same text.
                final String groupTitleStr = groupTitle.getText().toString();
                // Both a chosen category and a non-empty title are required; in the failure branch
                // an empty title is reported first, so title "ab" with no category gives the
                // category toast, while an empty title gives the title toast whether or not a
                // category is set.
                if (!default_class_txt.equals(classTxt.getText().toString())
                        && !TextUtils.isEmpty(groupTitleStr)) {
                    /*标题长度*/
                    if (groupTitle.length() > 1) {
                        final YSSubmitYGroupFragment fragment = new YSSubmitYGroupFragment();

                        final Bundle bundle = new Bundle();
                        bundle.putStringArray("classStrs", classStrs);
                        bundle.putString("title", groupTitleStr);
                        // backRes tells the submit page which screen title to use for going back,
                        // here the private-group one.
                        bundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_private_group);
                        // Secret scope paired with public membership; the public group sends open
                        // scope and the community sends community membership.
                        bundle.putInt("scope", YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET.scopeOrdinal);
                        bundle.putInt("belong", YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_PUBLIC.belongOrdinal);

                        fragment.setArguments(bundle);

                        mCallback.addContent(fragment, R.anim.next_right_in);
                    } else {
                        ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_prompt_title_length).show();
                    }
                } else {
                    if (TextUtils.isEmpty(groupTitleStr)) {
                        ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_prompt_title_null).show();
                    } else {
                        ToastDialog.getInstance(null).setToastText(R.string.explore_focus_ygroup_create_prompt_class_null).show();
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns this subclass's own TAG rather than the parent's.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
