package zone.yes.library.rongcloud.provider;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 融云会话提供者-系统公告: drawn like a private chat; its sender is the YES notice account.
 */
@ConversationProviderTag(conversationType = "system", portraitPosition = 1)
public class YSSystemConversationProvider extends YSPrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {
}
