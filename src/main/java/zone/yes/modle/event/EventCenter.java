package zone.yes.modle.event;

import de.greenrobot.event.EventBus;

/**
 * <p/>
 * 用于事件传递的构造类
 */
public class EventCenter
{

    /**
     * This is the default bus, the same one EventHandler registers with.
     */
    private final static EventBus instance = EventBus.getDefault();

    /**
     * Static helpers only; no instances.
     */
    private EventCenter()
    {
    }

    /**
     * 将handler绑定到container
     *
     * @param componentContainerContext an <b>Activity or Fragment context</b>
     * @param matrixComponent           you're going to use
     * @return finally matrixComponent
     */
    public static EventHandler bindContainerAndHandler(Object componentContainerContext,
                                                       EventHandler matrixComponent)
    {
        // Throws IllegalArgumentException unless the context implements EventHandlerContainer. The
        // handler is only recorded, not registered.
        EventHandlerManager.tryAddEventHandlerToContainer(matrixComponent,
                componentContainerContext);

        return matrixComponent;
    }

    public final static EventBus getInstance()
    {
        return instance;
    }

}
