// Stand-in for the IM SDK (no registry serves it): the tag naming a message type, written from the app's call sites.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a message type for the store and says how it is kept: flag 0 is not stored, bit 1 is
 * stored, bit 2 counts as unread when received (so 3 is stored and counted).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 2;

    String value();

    int flag() default NONE;
}
