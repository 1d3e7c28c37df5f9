package io.rong.imkit.modle;

import io.rong.imkit.model.Emoji;

/**
 * An image emoticon of the keyboard: str is its "[xxx]" key in the text, res its drawable.
 */
public class Ymoji extends Emoji {

    private String str;

    public Ymoji(int code, int res, String str) {
        super(code, res);
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
