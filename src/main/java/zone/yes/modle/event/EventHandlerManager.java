package zone.yes.modle.event;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 组件容器管理类
 */
public class EventHandlerManager implements EventHandlerContainer
{

    private HashMap<String, EventHandler> mComponentList;

    /**
     * EventHandlerManager的静态绑定方法
     *
     * @param component              an activeMatrixComponent you're going to destroy after a period
     * @param matrixContainerContext a activity or fragment context
     */
    public static void tryAddEventHandlerToContainer(EventHandler component,
                                                     Object matrixContainerContext)
    {
        tryAddEventHandlerToContainer(component, matrixContainerContext, true);
    }

    /**
     * 工具方法,用于统一将各组件绑定至指定容器
     *
     * @param component              an activeMatrixComponent you're going to destroy after a period
     * @param matrixContainerContext a activity or fragment context
     * @param throwEx                whether throw an exception if argument error
     * @return true as successfully bound
     */
    public static boolean tryAddEventHandlerToContainer(EventHandler component,
                                     Object matrixContainerContext, boolean throwEx)
    {
        final boolean result;
        // A null component still returns true here, and addComponent ignores it.
        if(matrixContainerContext instanceof EventHandlerContainer)
        {
            result = true;
            ((EventHandlerContainer) matrixContainerContext).addComponent(component);
        }
        else
        {
            // With throwEx false a wrong context is reported only through the false result.
            result = false;
            if(throwEx)
                throw new IllegalArgumentException("componentContainerContext should " +
                        "implements EventHandlerContainer");
        }

        return result;
    }

    @Override
    public void addComponent(EventHandler matrixComponent)
    {
        if(matrixComponent != null)
        {

            if(mComponentList == null)
            {
                // Created lazily, so a manager that never receives a handler never allocates a
                // map.
                mComponentList = new HashMap<String, EventHandler>();
            }

            // Keyed by toString(). The default Object form includes the identity hash, but
            // handlers with equal toString values replace each other.
            mComponentList.put(matrixComponent.toString(), matrixComponent);
        }
    }

    public void onDestroy()
    {
        if(mComponentList != null)
        {
            EventHandler component;
            // Unregisters every handler but keeps the entries, so they can be registered again
            // later.
            for(Map.Entry<String, EventHandler> entry : mComponentList.entrySet())
            {
                component = entry.getValue();
                if(component != null)
                {
                    component.onDestroy();
                }
            }
        }
    }


    /**
     * componentID is the toString() value used as the key in addComponent.
     */
    public void onDestroy(String componentID)
    {
        if(mComponentList == null)
        {
            return;
        }
        EventHandler component = mComponentList.get(componentID);
        if(component != null)
        {
            component.onDestroy();
        }
    }
}
