/*
 * Reads a loose JSON flag as boolean: a Boolean as is, an Integer as nonzero, anything else false.
 */
package zone.yes.mclibs.constant;

public class JsonUtil {

    public static boolean optBoolean (Object object){
        if(object instanceof Boolean){
            return (boolean)object;
        }else if(object instanceof Integer){
          return ((int)object != 0);
        }
        return false;
    }
}
