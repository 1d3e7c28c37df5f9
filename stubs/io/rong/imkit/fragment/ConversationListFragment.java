// Stand-in for the IM SDK (no registry serves it): the conversation list over the local store, the base of the app's YSConversationListFragment; written from the app's call sites.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the stored conversations of the types its rong://&lt;package&gt;/conversationlist?&lt;type&gt;=…
 * uri names, pinned first, each drawn by the ConversationProvider the app registers for its type.
 * Every conversation has its own row (the uri's values, which ask to fold a type into one row,
 * are not followed). A tap goes to the app's ConversationListBehaviorListener, else opens the
 * conversation. It reloads when the store changes.
 */
public class ConversationListFragment extends Fragment {
    private final List<UIConversation> mConversations = new ArrayList<UIConversation>();
    private ConversationAdapter mAdapter;

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    private Conversation.ConversationType[] getTypes() {
        List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("uri");
        if (uri != null) {
            for (String name : uri.getQueryParameterNames()) {
                for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                    if (type.getName().equals(name.toLowerCase(Locale.US)))
                        types.add(type);
                }
            }
        }
        return types.toArray(new Conversation.ConversationType[types.size()]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        mAdapter = new ConversationAdapter();
        ((ListView) view.findViewById(R.id.rc_list)).setAdapter(mAdapter);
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
     * Every event rebuilds the whole list from the store. The IMKit list updates only the affected
     * row in place when an event arrives.
     */
    private void load() {
        RongIMClient client = RongIMClient.getInstance();
        if (mAdapter == null || client == null)
            return;
        mConversations.clear();
        for (Conversation conversation : client.getConversationList(getTypes())) {
            if (RongContext.getInstance().getConversationTemplate(conversation.getConversationType().getName()) != null)
                mConversations.add(UIConversation.obtain(conversation));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Message message) {
        load();
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        load();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        load();
    }

    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        load();
    }

    public void onEventMainThread(Event.ConversationTopEvent event) {
        load();
    }

    public void onEventMainThread(Event.ConversationNotificationEvent event) {
        load();
    }

    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        load();
    }

    public void onEventMainThread(UserInfo userInfo) {
        load();
    }

    public void onEventMainThread(Group group) {
        load();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UIConversation conversation = mConversations.get(position);
            IContainerItemProvider.ConversationProvider provider = RongContext.getInstance().getConversationTemplate(conversation.getConversationType().getName());
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_container, parent, false);
            FrameLayout content = (FrameLayout) row.findViewById(R.id.rc_content);
            // a row keeps the view of the provider that made it
            if (row.getTag() != provider) {
                content.removeAllViews();
                content.addView(provider.newView(parent.getContext(), content),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setTag(provider);
            }
            View item = content.getChildAt(0);
            ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
            int portraitPosition = tag == null ? 1 : tag.portraitPosition();
            Uri portrait = provider.getPortraitUri(conversation.getConversationTargetId());
            bindPortrait((ImageView) row.findViewById(R.id.rc_left), portraitPosition == 1, portrait, conversation);
            bindPortrait((ImageView) row.findViewById(R.id.rc_right), portraitPosition == 2, portrait, conversation);
            provider.bindView(item, position, conversation);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                    if (listener == null || !listener.onConversationClick(v.getContext(), v, conversation))
                        RongIM.getInstance().startConversation(v.getContext(), conversation.getConversationType(),
                                conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                    return listener != null && listener.onConversationLongClick(v.getContext(), v, conversation);
                }
            });
            return row;
        }

        private void bindPortrait(ImageView view, boolean shown, Uri portrait, final UIConversation conversation) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (!shown)
                return;
            view.setImageResource(R.drawable.rc_default_portrait);
            if (portrait != null && ImageLoader.getInstance().isInited())
                ImageLoader.getInstance().displayImage(portrait.toString(), view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                    if (listener != null)
                        listener.onConversationPortraitClick(v.getContext(), conversation.getConversationType(), conversation.getConversationTargetId());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                    return listener != null && listener.onConversationPortraitLongClick(v.getContext(), conversation.getConversationType(),
                            conversation.getConversationTargetId());
                }
            });
        }
    }
}
