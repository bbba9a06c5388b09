package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.ContextHolder;

/**
 * A text with [KEY] placeholders, filled in one key at a time.
 */
public final class Replace {
    private String text;

    private Replace(String text) {
        this.text = text;
    }

    public static Replace in(int stringRes) {
        // The string is resolved once, when the Replace is made.
        return new Replace(ContextHolder.getInstance().getAppResources().getString(stringRes));
    }

    public static Replace in(String text) {
        return new Replace(text);
    }

    /**
     * Puts the value in place of every [key]; a text without [key] stays as it is.
     */
    public Replace replaceOptional(String key, String value) {
        // Literal replacement of every occurrence, not a regex, e.g. "Hi [NAME]" with NAME and
        // "Ann" gives "Hi Ann".
        text = text.replace("[" + key + "]", value);
        return this;
    }

    public CharSequence format() {
        return text;
    }
}
