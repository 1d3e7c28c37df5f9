// Stand-in for the IM SDK (no registry serves it): the conversation screen over the local store, written from the app's call sites.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the latest messages of the conversation its rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=…
 * uri names, each drawn by the MessageProvider the app registers for its type (messages of
 * types with no provider are left out), above a MessageInputFragment. Opening it marks the
 * conversation read; it reloads when the store changes.
 */
public class ConversationFragment extends Fragment {
    private static final int MESSAGE_COUNT = 100;

    private final List<UIMessage> mMessages = new ArrayList<UIMessage>();
    private MessageAdapter mAdapter;
    private ListView mListView;

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    Conversation getConversation() {
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("uri");
        if (uri == null || uri.getLastPathSegment() == null)
            return null;
        Conversation conversation = new Conversation();
        conversation.setConversationType(Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US)));
        conversation.setTargetId(uri.getQueryParameter("targetId"));
        return conversation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        mListView = (ListView) view.findViewById(R.id.rc_list);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        if (getChildFragmentManager().findFragmentById(R.id.rc_input_container) == null)
            getChildFragmentManager().beginTransaction().add(R.id.rc_input_container, new MessageInputFragment()).commit();
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Each call rebuilds the whole list from the store and jumps to the newest message. The IMKit
     * screen pages older history in as the user scrolls up; this stub shows only a fixed count of
     * the latest messages, with no way to reach earlier ones.
     */
    private void load() {
        Conversation conversation = getConversation();
        RongIMClient client = RongIMClient.getInstance();
        if (mAdapter == null || conversation == null || client == null)
            return;
        mMessages.clear();
        for (Message message : client.getLatestMessages(conversation.getConversationType(), conversation.getTargetId(), MESSAGE_COUNT)) {
            if (message.getContent() != null && RongContext.getInstance().getMessageTemplate(message.getContent().getClass()) != null)
                mMessages.add(UIMessage.obtain(message));
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mMessages.size() - 1);
        client.clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), null);
    }

    public void onEventMainThread(Message message) {
        Conversation conversation = getConversation();
        if (conversation != null && conversation.getConversationType() == message.getConversationType()
                && conversation.getTargetId() != null && conversation.getTargetId().equals(message.getTargetId()))
            load();
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        load();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        load();
    }

    public void onEventMainThread(UserInfo userInfo) {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mMessages.get(position).getMessageId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UIMessage message = mMessages.get(position);
            final IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_container, parent, false);
            FrameLayout content = (FrameLayout) row.findViewById(R.id.rc_content);
            // a row keeps the view of the provider that made it
            if (row.getTag() != provider) {
                content.removeAllViews();
                content.addView(provider.newView(parent.getContext(), content),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setTag(provider);
            }
            View item = content.getChildAt(0);
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.getLayoutParams();
            params.gravity = sent ? Gravity.END : Gravity.START;
            item.setLayoutParams(params);
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
            boolean portrait = tag == null || tag.showPortrait();
            bindPortrait((ImageView) row.findViewById(R.id.rc_left), portrait && !sent, message);
            bindPortrait((ImageView) row.findViewById(R.id.rc_right), portrait && sent, message);
            provider.bindView(item, position, message.getContent(), message);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                    if (listener == null || !listener.onMessageClick(v.getContext(), v, message))
                        provider.onItemClick(v, position, message.getContent(), message);
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                    if (listener == null || !listener.onMessageLongClick(v.getContext(), v, message))
                        provider.onItemLongClick(v, position, message.getContent(), message);
                    return true;
                }
            });
            return row;
        }

        private void bindPortrait(ImageView view, boolean shown, final UIMessage message) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (!shown)
                return;
            final UserInfo user = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
            view.setImageResource(R.drawable.rc_default_portrait);
            if (user != null && user.getPortraitUri() != null && ImageLoader.getInstance().isInited())
                ImageLoader.getInstance().displayImage(user.getPortraitUri().toString(), view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                    if (listener != null && user != null)
                        listener.onUserPortraitClick(v.getContext(), message.getConversationType(), user);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                    return listener != null && user != null && listener.onUserPortraitLongClick(v.getContext(), message.getConversationType(), user);
                }
            });
        }
    }
}
