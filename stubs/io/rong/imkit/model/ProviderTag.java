// Stand-in for the IM SDK (no registry serves it): names the message type a message provider shows, written from the app's call sites.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Whether the conversation screen shows the sender's portrait beside the message. */
    boolean showPortrait() default true;
}
