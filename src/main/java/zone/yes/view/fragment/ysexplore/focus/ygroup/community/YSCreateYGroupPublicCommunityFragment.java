/*
 * Reuses the public-group creation screen to create a public community. It inherits the layout,
 * the category fields and the category event handler from its parent. It then overwrites the
 * navigation title and several intro texts, and replaces the click handling. Next checks the title
 * and category, then opens the submit page with open scope and community membership; the other
 * buttons open the category chooser or the guide page, or go back.
 */
package zone.yes.view.fragment.ysexplore.focus.ygroup.community;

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

/**
 * Description 基于小组的创建，只是提示有区别
 */
public class YSCreateYGroupPublicCommunityFragment extends YSCreateYGroupPublicGroupFragment {
    public final static String TAG = YSCreateYGroupPublicCommunityFragment.class.getName();

    /**
     * Runs the parent setup first so that mNav and every text view already exist and hold the
     * parent's texts, then overwrites them; reversed, the parent's public-group title and
     * set-limit intro would remain.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        final TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_focus_create_ygroup_public_community);

        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_join_title))
                .setText(R.string.explore_focus_ygroup_create_join_community);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_join_intro))
                .setText(R.string.explore_focus_ygroup_create_join_community_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_privilege_intro))
                .setText(R.string.explore_focus_ygroup_create_privilege_public_community_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_review_intro))
                .setText(R.string.explore_focus_ygroup_create_review_public_intro);
        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_set_intro))
                .setText(R.string.explore_focus_ygroup_create_set_intro);
    }


    /**
     * Replaces the parent handler without calling super.onClick, so whatever the parent's
     * superclass does on a click is skipped here; only these four ids are acted on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hands the current category positions to the chooser; the choice comes back through
            // the FocusClassMessage handler registered by the parent, not as a return value.
            case R.id.explore_focus_create_class_chose_layout: {
                /* 选择分类 */
                final YSCreateYGroupClassFragment fragment = new YSCreateYGroupClassFragment();
                final Bundle bundle = new Bundle();
                bundle.putIntArray("classPositions", classPositions);
                fragment.setArguments(bundle);

                mCallback.addContent(fragment, R.anim.next_right_in);

            }
            break;
            // Passes this screen's own title resource as backRes and next_right_out as backAnim,
            // so the guide page receives the community title rather than the public-group one.
            case R.id.explore_focus_create_class_guide: {
               /* 显示网页 */
                final YSAboutFragment fragment = new YSAboutFragment();

                final Bundle bundle = new Bundle();
                bundle.putBoolean("showBackIcon", true);
                bundle.putInt("backAnim", R.anim.next_right_out);
                bundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_public_community);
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
                // A category counts as chosen only when classTxt no longer shows the default
                // prompt, and the title must also be non-empty; on failure, an empty title is
                // reported before a missing category, e.g. an empty title with no category gives
                // the title-null toast.
                final String groupTitleStr = groupTitle.getText().toString();
                if (!default_class_txt.equals(classTxt.getText().toString())
                        && !TextUtils.isEmpty(groupTitleStr)) {
                    /*标题长度*/
                    if (groupTitle.length() > 1) {
                        final YSSubmitYGroupFragment fragment = new YSSubmitYGroupFragment();

                        final Bundle bundle = new Bundle();
                        bundle.putStringArray("classStrs", classStrs);
                        bundle.putString("title", groupTitleStr);
                        bundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_public_community);
                        // Open scope with community membership is what sets this submission apart
                        // from the public group (open, public) and the private group (secret,
                        // public).
                        bundle.putInt("scope", YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN.scopeOrdinal);
                        bundle.putInt("belong", YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COMMUNITY.belongOrdinal);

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
     * Returns this class's TAG, which hides the parent's field of the same name, so the
     * private-group screen is identified separately.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
