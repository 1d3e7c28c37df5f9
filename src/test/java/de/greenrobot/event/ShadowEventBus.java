package de.greenrobot.event;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android lets the bus call a public onEvent method of a non-public (e.g. anonymous) handler
 * class; the JVM refuses. This shadow makes the method accessible before the bus calls it, as on
 * a device.
 */
@Implements(EventBus.class)
public class ShadowEventBus {

    @RealObject
    private EventBus mRealBus;

    @Implementation
    protected void invokeSubscriber(Subscription subscription, Object event) {
        subscription.subscriberMethod.method.setAccessible(true);
        reflector(BusReflector.class, mRealBus).invokeSubscriber(subscription, event);
    }

    @ForType(EventBus.class)
    interface BusReflector {
        @Direct
        void invokeSubscriber(Subscription subscription, Object event);
    }
}
