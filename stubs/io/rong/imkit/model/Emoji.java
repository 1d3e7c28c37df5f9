// Stand-in for the IM SDK (no registry serves it): one emoji of the keyboard, written from the app's call sites.
package io.rong.imkit.model;

/** code is the emoji's code point (0 for an empty cell), res its drawable. */
public class Emoji {
    private int mCode;
    private int mRes;

    public Emoji(int code, int res) {
        mCode = code;
        mRes = res;
    }

    public int getCode() {
        return mCode;
    }

    public int getRes() {
        return mRes;
    }
}
