/*
 * Base class for subscribers to the default EventBus. A synchronized flag keeps register and
 * unregister idempotent, so repeated lifecycle calls never register twice or unregister an
 * unregistered object.
 */
package zone.yes.modle.event;

import de.greenrobot.event.EventBus;

/**
 * <p/>
 * 所有需要用到EventBUs的地方 都需要继承该组件
 */
public class EventHandler
{

    private boolean mRegistered = false;

    /**
     * 移除注册
     */
    public synchronized EventHandler tryToUnregister()
    {
        if(mRegistered)
        {
            mRegistered = false;
            EventBus.getDefault().unregister(this);
        }
        return this;
    }

    /**
     * 添加注册
     */
    public synchronized EventHandler tryToRegisterIfNot()
    {
        if(!mRegistered)
        {
            mRegistered = true;
            EventBus.getDefault().register(this);
        }
        return this;
    }

    /**
     * if u forget to unregister,here u can do it
     */
    public void onDestroy()
    {
        // Does nothing when already unregistered.
        tryToUnregister();
    }
}
