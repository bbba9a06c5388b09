/*
 * Wraps one private SharedPreferences file, named by the subclass, and hands out Key delegates for
 * string properties. Kotlin calls getValue and setValue on the Key when the delegated property is
 * read or written. Each Key reads and writes its own entry name in the outer object's file.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.reflect.KProperty;

/**
 * A named SharedPreferences file whose string entries are read and written as delegated
 * properties: {@code var token by key("token", "")}.
 */
public class Preferences {
    protected final SharedPreferences preferences;

    public Preferences(Context context, String prefName) {
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public Key key(String name, String defaultValue) {
        return new Key(name, defaultValue);
    }

    /**
     * Removes every entry of this file, both those behind Keys and those written directly.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    public class Key {
        private final String name;
        private final String defaultValue;

        Key(String name, String defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public String getValue(Object thisRef, KProperty<?> property) {
            return preferences.getString(name, defaultValue);
        }

        public void setValue(Object thisRef, KProperty<?> property, String value) {
            preferences.edit().putString(name, value).apply();
        }
    }
}
