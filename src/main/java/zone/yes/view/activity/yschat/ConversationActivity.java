package zone.yes.view.activity.yschat;

import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.yschat.chat.YSChatDetailFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * One chat, opened by rong://<package>/conversation/<type>?targetId=…&title=… (the IM kit and the
 * notifications). It is a MainActivity, so screens that cast the dialog owner to MainActivity
 * work inside it; back at its root closes it.
 */
public class ConversationActivity extends MainActivity {
    public static final String TAG = ConversationActivity.class.getName();

    private EventHandler mEventHandler;

    @Override
    protected void initView() {
        onResetDialog();
        Uri uri = getIntent().getData();
        Bundle bundle = new Bundle();
        if (uri != null) {
            bundle.putString("targetId", uri.getQueryParameter("targetId"));
            bundle.putString("targetIds", uri.getQueryParameter("targetIds"));
            bundle.putString("title", uri.getQueryParameter("title"));
            // The Uri carries the type's lower-case name; the detail reads the enum constant name.
            bundle.putString("conversationTypeStr", uri.getLastPathSegment().toUpperCase(Locale.US));
        }
        YSChatDetailFragment detailFragment = new YSChatDetailFragment();
        detailFragment.setArguments(bundle);
        mFragmentManager.beginTransaction().add(R.id.content_fragment, detailFragment, detailFragment.getClass().getName()).commit();
        mContent = detailFragment;
    }

    /**
     * Claims the dialogs its screens use; MainActivity takes them back on its resume.
     */
    @Override
    protected void onResetDialog() {
        if (ToastDialog.getInstance(this).getOwnContext() != this) {
            ToastDialog.resetContext(this);
            ButtonDialog.resetContext(this);
            LoadDialog.resetContext(this);
            MoreDialog.resetContext(this);
        }
    }

    /**
     * Listens with the handler until the next one is set or the chat closes (the card pickers
     * hand back the chosen card through it).
     */
    public void setEventHandler(EventHandler eventHandler) {
        if (mEventHandler != null) {
            mEventHandler.tryToUnregister();
        }
        mEventHandler = eventHandler;
        EventCenter.bindContainerAndHandler(this, eventHandler).tryToRegisterIfNot();
    }

    @Override
    public void onBack(int transition_type) {
        if (getFragmentPosition() == 0) {
            finish();
        } else {
            super.onBack(transition_type);
        }
    }
}
