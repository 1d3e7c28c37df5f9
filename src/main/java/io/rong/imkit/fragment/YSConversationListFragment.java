package io.rong.imkit.fragment;

/**
 * The conversation list of the chat tab: the kit's list, whose rows the conversation providers
 * registered in RongCloudEvent draw.
 */
public class YSConversationListFragment extends ConversationListFragment {
}
