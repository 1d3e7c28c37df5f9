// Stand-in for the IM SDK (no registry serves it): emoji in text, written from the app's call sites.
package io.rong.imkit.util;

import android.text.Spannable;

public class AndroidEmoji {

    /** Emoji stay characters, drawn by the system font, so the text is returned as it is. */
    public static Spannable ensure(Spannable text) {
        return text;
    }
}
