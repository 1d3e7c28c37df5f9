// Stand-in for the IM SDK (no registry serves it): the providers of the input bar, written from the app's call sites.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * A provider is registered once and attached to the conversation screen that is open; publish
 * sends into that conversation.
 */
public abstract class InputProvider {
    private final RongContext mContext;
    private Conversation mCurrentConversation;
    private Fragment mFragment;

    public InputProvider(RongContext context) {
        mContext = context;
    }

    public RongContext getContext() {
        return mContext;
    }

    /** Called by the input fragment of the conversation screen that opens. */
    public void onAttached(Fragment fragment, Conversation conversation) {
        mFragment = fragment;
        mCurrentConversation = conversation;
    }

    public Conversation getCurrentConversation() {
        return mCurrentConversation;
    }

    public void publish(MessageContent content) {
        publish(content, null);
    }

    public void publish(MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        if (content == null || mCurrentConversation == null || RongIMClient.getInstance() == null)
            return;
        Message message = Message.obtain(mCurrentConversation.getTargetId(), mCurrentConversation.getConversationType(), content);
        RongIMClient.getInstance().sendMessage(message, null, null, null, callback);
    }

    /** Starts an activity whose result comes back to {@link #onActivityResult}. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mFragment.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A plugin of the "more" panel. */
    public static abstract class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }

    /** The main input of the bar. onCreateView adds its own view to parent. */
    public static abstract class MainInputProvider extends InputProvider {

        public MainInputProvider(RongContext context) {
            super(context);
        }

        public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView);

        public abstract void onActive(Context context);

        public abstract void onInactive(Context context);
    }
}
