package io.rong.imkit.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * The app's emoji in text: system emoji are drawn by the font as they are, and the app's own
 * "[xxx]" keys are set as pictures by YSAndroidYmoji once that is initialised.
 */
public class YSAndroidEmoji {

    /** System emoji need no pictures, so there is nothing to load. */
    public static void init(Context context) {
    }

    /** Null text gives "". */
    public static CharSequence ensure(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        if (text != null && YSAndroidYmoji.getYmojiList() != null) {
            YSAndroidYmoji.ensure(text, ssb);
        }
        return ssb;
    }
}
