package io.rong.imkit.modle;

import io.rong.imkit.model.Emoji;

/**
 * A text emoticon of the keyboard: str is typed into the message as it is.
 */
public class TextJi extends Emoji {

    private String str;

    public TextJi(int code, String str) {
        super(code, 0);
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
