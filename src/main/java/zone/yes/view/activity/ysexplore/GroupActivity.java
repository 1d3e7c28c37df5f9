package zone.yes.view.activity.ysexplore;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysexplore.focus.GroupCreateMessage;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.focus.ygroup.YSCreateYGroupFragment;

/**
 * Creating a group, column or community: the choice, its form and the submit screen. It closes on
 * back at its root, when a screen goes back past the root (the -3 after an application), and when
 * a group is created.
 */
public class GroupActivity extends MainActivity {
    public static final String TAG = GroupActivity.class.getName();

    /**
     * Takes GroupCreateMessage before the Focus list (higher priority) and stops it there: the
     * Focus handler would go back three screens in MainActivity, where they are not. The
     * FocusAttentionEventMessage posted with it refreshes the Focus list.
     */
    private final Object mCreateHandler = new Object() {
        public void onEvent(GroupCreateMessage message) {
            if (message.topicLiteEntity != null) {
                EventCenter.getInstance().cancelEventDelivery(message);
                LoadDialog.getInstance(null).dismiss();
                finish();
            }
        }
    };

    @Override
    protected void initView() {
        onResetDialog();
        YSCreateYGroupFragment createFragment = new YSCreateYGroupFragment();
        mFragmentManager.beginTransaction().add(R.id.content_fragment, createFragment, createFragment.getClass().getName()).commit();
        mContent = createFragment;
        EventCenter.getInstance().register(mCreateHandler, 1);
    }

    /**
     * Claims the dialogs its screens use; MainActivity takes them back on its resume.
     */
    @Override
    protected void onResetDialog() {
        if (ButtonDialog.getInstance(this).getOwnContext() != this) {
            ButtonDialog.resetContext(this);
            ToastDialog.resetContext(this);
            LoadDialog.resetContext(this);
        }
    }

    @Override
    public void onBack(int transition_type) {
        if (getFragmentPosition() == 0 || getFragmentPosition() + transition_type < 0) {
            finish();
            overridePendingTransition(R.anim.next_null, R.anim.next_bottom_out);
        } else {
            super.onBack(transition_type);
        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        EventCenter.getInstance().unregister(mCreateHandler);
    }
}
