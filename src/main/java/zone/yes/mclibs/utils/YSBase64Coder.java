package zone.yes.mclibs.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of a string's UTF-8 bytes on one line, the same coding YSMeEntity uses for its header.
 */
public final class YSBase64Coder {

    private YSBase64Coder() {
    }

    public static String encodeString(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
