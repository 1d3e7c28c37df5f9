/*
 * Holds app-wide mutable state in public static fields: tokens, the current user's id and UI
 * flags, which any class may read or set with no synchronization.
 */
package zone.yes.mclibs;

public class Variable {
    public static boolean prompt_hint_heart_tab_show = false;

    /**
     * 是否测量了Title及Tabhost的高度
     */
    public static boolean measure_flag   = true;
    public static boolean scroll_top_fling = false;

    public static boolean BINDED_PHONE              = false;

    public static String  BASE_UID_TOKEN            = "";
    /**
     * 融云token
     */
    public static String  RONG_IM_TOKEN             = "";
    /**
     * 我的id
     */
    public static int ME_ID = 0;

    /**
     * The array is fixed at three slots, and each slot stays null until something assigns it.
     */
    public static String[] album_item = new String[3];

}
