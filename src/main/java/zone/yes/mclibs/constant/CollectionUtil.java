package zone.yes.mclibs.constant;

import java.util.List;

/**
 * 集合
 */
public class CollectionUtil {

    /**
     * 获取集合的item
     * @param position  position
     * @param items     集合
     * @return  Object，越界或集合为空时返回null
     */
    public static Object getObjectAt(int position, List items) {
        // A null or empty list, or an index outside 0..size-1, gives null instead of throwing.
        if (items != null && items.size() >= 1
                && position >= 0 && position <= (items.size() - 1)) {
            return items.get(position);
        }
        return null;
    }

}
