// Stand-in for the IM SDK (no registry serves it): a message as the conversation screen hands it to a provider, written from the app's call sites.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage extends Message {

    public static UIMessage obtain(Message message) {
        UIMessage ui = new UIMessage();
        ui.setConversationType(message.getConversationType());
        ui.setTargetId(message.getTargetId());
        ui.setMessageId(message.getMessageId());
        ui.setMessageDirection(message.getMessageDirection());
        ui.setSenderUserId(message.getSenderUserId());
        ui.setReceivedStatus(message.getReceivedStatus());
        ui.setSentStatus(message.getSentStatus());
        ui.setReceivedTime(message.getReceivedTime());
        ui.setSentTime(message.getSentTime());
        ui.setObjectName(message.getObjectName());
        ui.setContent(message.getContent());
        return ui;
    }
}
