/*
 * Drives the screen for creating a public group and serves as the base for the community and
 * private-group screens. The view is inflated once and cached; initView wires fields and resizes
 * the navigation bar, and initViewData registers a handler for FocusClassMessage. The chooser
 * sends that message, which updates the shared fields classPositions, classStrs and the category
 * label, then closes the chooser. Next validates the category label and title and passes
 * classStrs, the title, a back title, a scope and a membership to the submit page.
 */
package zone.yes.view.fragment.ysexplore.focus.ygroup.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysexplore.focus.FocusClassMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.YSSubmitYGroupFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.classes.YSCreateYGroupClassFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;

/**
 * Subclasses override initView and onClick but rely on the fields below, which both the event
 * handler and the Next validation read and write.
 */
public class YSCreateYGroupPublicGroupFragment extends YSAbstractMainFragment {
    public final static String TAG = YSCreateYGroupPublicGroupFragment.class.getName();

    protected TextView classTxt;
    /**
     * Holds the chooser prompt text; Next treats the category as chosen only when classTxt differs
     * from it.
     */
    protected String default_class_txt;

    /**
     * Start at -1 in both slots until a FocusClassMessage replaces the whole array; they are
     * passed to the chooser each time it opens.
     */
    protected int[] classPositions = {-1, -1};
    /**
     * Two category names, either of which may be empty; joined for display by the event handler
     * and sent to the submit page unchanged.
     */
    protected String[] classStrs = {"", ""};

    protected EditText groupTitle;
    protected LinearLayout mNav;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView is reused on later calls, so inflation, initView, handler registration and
        // nav resizing happen only once per fragment instance.
        if (contentView == null) {
            mInflater = inflater;

            contentView = inflater.inflate(R.layout.fragment_explore_focus_ygroup_create, container,
                    false);
            initView(contentView);
            initViewData();
            // Runs after initView has set the navigation layout parameters.
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }

        return contentView;
    }

    protected void initView(View view) {
        groupTitle = ((EditText) view.findViewById(R.id.explre_focus_create_ygroup_title));

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        // Read before classTxt is assigned; any text compared against it must come from this same
        // resource.
        default_class_txt = mContext.getResources().getString(R.string.explore_focus_ygroup_create_class_chose);
        classTxt = (TextView) view.findViewById(R.id.explore_focus_create_class_txt);

        TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        // Clears the right button's drawables so that it shows text only.
        nextBtn.setCompoundDrawables(null, null, null, null);
        nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
        nextBtn.setText(R.string.nav_bar_explore_focus_create_ygroup_next);

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);

        final TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_focus_create_ygroup_public_group);


        ((TextView) view.findViewById(R.id.explore_focus_create_class_txt_set_intro)).setText(R.string
                .explore_focus_ygroup_create_set_limit_intro);

        /*修改大小*/
        int backWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout
                .getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);

        RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams)
                navRightLayout.getLayoutParams();
        navRightParams.width = backWidth;
        navRightLayout.setLayoutParams(navRightParams);

        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextBtn
                .getLayoutParams();
        nextParams.width = backWidth;
        nextBtn.setLayoutParams(nextParams);

    }

    /**
     * Registers the handler that receives the chooser's result; since onCreateView caches the
     * view, this runs once per instance.
     */
    private void initViewData() {
        /*设置分类*/
        eventHandler = new EventHandler() {
            // Builds the label from the two names: {"A","B"} gives "A、B", {"A",""} gives "A",
            // {"","B"} gives "B", and {"",""} gives the empty string, which restores the default
            // prompt.
            public void onEvent(FocusClassMessage message) {
                // Keeps the message's arrays by reference, so the next chooser and the submit page
                // see exactly what the message carried.
                classPositions = message.classPositions;
                classStrs = message.classStrs;
                final StringBuffer classStr = new StringBuffer();
                if ("".equals(message.classStrs[1])) {
                    classStr.append(message.classStrs[0]);
                } else {
                    if (!"".equals(message.classStrs[0])) {
                        classStr.append(message.classStrs[0]);
                        classStr.append("、");
                    }
                    classStr.append(message.classStrs[1]);
                }

                classTxt.setText("".equals(classStr.toString()) ? default_class_txt : classStr);
                // Leaves the chooser page with the same call the back button uses, as soon as a
                // choice has been shown.
                onBack(R.anim.next_right_out);
            }
        };

        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
    }

    @Override
    public void onClick(View v) {
        // Calls the superclass handler before acting on ids; the subclasses skip this call.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.explore_focus_create_class_chose_layout: {
                 /* 选择分类 */
                final YSCreateYGroupClassFragment fragment = new YSCreateYGroupClassFragment();
                final Bundle bundle = new Bundle();
                bundle.putIntArray("classPositions", classPositions);
                fragment.setArguments(bundle);

                mCallback.addContent(fragment, R.anim.next_right_in);
            }
            break;
            case R.id.explore_focus_create_class_guide: {
                 /* 显示网页 */
                final YSAboutFragment fragment = new YSAboutFragment();

                final Bundle bundle = new Bundle();
                bundle.putBoolean("showBackIcon", true);
                bundle.putInt("backAnim", R.anim.next_right_out);
                bundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_public_group);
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
                final String groupTitleStr = groupTitle.getText().toString();
                // A category must differ from the prompt and the title must be non-empty; on
                // failure the empty title is reported before the missing category.
                if (!default_class_txt.equals(classTxt.getText().toString()) && !TextUtils.isEmpty(groupTitleStr)) {
                    /*标题长度*/
                    if (groupTitle.length() > 1) {
                        final YSSubmitYGroupFragment fragment = new YSSubmitYGroupFragment();

                        final Bundle bundle = new Bundle();
                        bundle.putStringArray("classStrs", classStrs);
                        bundle.putString("title", groupTitleStr);
                        bundle.putInt("backRes", R.string.nav_bar_explore_focus_create_ygroup_public_group);
                        // Open scope and public membership mark the plain public group; subclasses
                        // send other pairs.
                        bundle.putInt("scope", YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN.scopeOrdinal);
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
     * Subclasses return their own TAG values, so each screen variant is identified separately.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
