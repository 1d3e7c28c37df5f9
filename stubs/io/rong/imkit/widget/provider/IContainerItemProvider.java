// Stand-in for the IM SDK (no registry serves it): the providers that draw messages and conversations, written from the app's call sites.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    /** Draws one message type, named by its {@link io.rong.imkit.model.ProviderTag}. */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** The short text the conversation list and notifications show for this content. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, T content, UIMessage message);
    }

    /** Draws the list row of one conversation type, named by its {@link io.rong.imkit.model.ConversationProviderTag}. */
    interface ConversationProvider<T> extends IContainerItemProvider {

        void bindView(View view, int position, T data);

        /** The name shown for this user or group id. */
        String getTitle(String id);

        Uri getPortraitUri(String id);
    }
}
