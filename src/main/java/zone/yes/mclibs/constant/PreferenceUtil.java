/*
 * Reads and writes boolean and int values in a private SharedPreferences file chosen on each call.
 * The file is opened through the given context every time, so callers keep no state.
 */
package zone.yes.mclibs.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the SharedPreferences file named by the caller, e.g. "prompt_set" or "main_set".
 */
public final class PreferenceUtil {

    private PreferenceUtil() {
    }

    private static SharedPreferences get(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getValue(Context context, String file, String key, boolean defValue) {
        return get(context, file).getBoolean(key, defValue);
    }

    public static int getValue(Context context, String file, String key, int defValue) {
        return get(context, file).getInt(key, defValue);
    }

    /**
     * apply() writes in the background and returns no result. A read right after it still sees the
     * new value, because the in-memory copy updates at once.
     */
    public static void saveValue(Context context, String file, String key, boolean value) {
        get(context, file).edit().putBoolean(key, value).apply();
    }

    public static void saveValue(Context context, String file, String key, int value) {
        get(context, file).edit().putInt(key, value).apply();
    }
}
