// Stand-in for the IM SDK (no registry serves it): the input part of the conversation screen, written from the app's call sites.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar (the app's YSInputView, named by the layout) with the primary input provider the
 * app registers, which sends what is typed, and the plugins registered for the conversation type.
 * It lives inside a ConversationFragment and sends into its conversation.
 */
public class MessageInputFragment extends Fragment {
    private final List<InputProvider> mProviders = new ArrayList<InputProvider>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_messageinput, container, false);
        InputView input = (InputView) view.findViewById(R.id.rc_input);
        Conversation conversation = getParentFragment() instanceof ConversationFragment
                ? ((ConversationFragment) getParentFragment()).getConversation() : null;
        RongContext context = RongContext.getInstance();
        if (conversation == null || context == null)
            return view;
        InputProvider.MainInputProvider main = context.getPrimaryInputProvider();
        InputProvider.MainInputProvider voice = new VoiceInputProvider(context);
        List<InputProvider.ExtendProvider> plugins = context.getExtendProviders(conversation.getConversationType());
        mProviders.clear();
        if (main != null)
            mProviders.add(main);
        mProviders.add(voice);
        mProviders.addAll(plugins);
        for (InputProvider provider : mProviders)
            provider.onAttached(this, conversation);
        input.setExtendProviders(plugins);
        if (main != null)
            input.setInputProvider(main, voice);
        return view;
    }

    /** Hands an activity result to the providers, which started it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (InputProvider provider : mProviders)
            provider.onActivityResult(requestCode, resultCode, data);
    }

    /** The alternative input; the app's input view draws the voice panel itself. */
    private static class VoiceInputProvider extends InputProvider.MainInputProvider {

        VoiceInputProvider(RongContext context) {
            super(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView) {
            return null;
        }

        @Override
        public void onActive(Context context) {
        }

        @Override
        public void onInactive(Context context) {
        }
    }
}
