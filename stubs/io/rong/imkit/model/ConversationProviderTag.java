// Stand-in for the IM SDK (no registry serves it): names the conversation type a conversation provider shows, written from the app's call sites.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {
    /** A ConversationType name, e.g. "private". */
    String conversationType();

    /** Where the list shows the portrait: 1 left, 2 right, anything else none. */
    int portraitPosition() default 1;
}
