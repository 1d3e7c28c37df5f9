/*
 * Implemented by objects that collect EventHandler instances handed to them.
 */
package zone.yes.modle.event;

/**
 * <p/>
 * 用来管理活动组件的容器
 */
public interface EventHandlerContainer
{

    void addComponent(EventHandler matrixComponent);
}
