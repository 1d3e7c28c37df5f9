package zone.yes.mclibs.constant;

/**
 * 数组工具类
 */
public class ArrayUtil {

    /**
     * 判断数组中是否含有某个数字
     * @param array 数组
     * @param number 数字
     * @return 是否含有
     */
    public static boolean containNumber(int[] array,int number){
        // Stops at the first match; an empty array gives false, a null array throws.
        boolean bol = false;
        for (int n : array) {
            if (n==number){
                bol = true;
                break;
            }
        }
        return bol;
    }

}
