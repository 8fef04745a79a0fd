/*
 * Maps four array resource names to integer IDs in public static fields, and the private
 * constructor means the class is only read through those fields.
 */
package com.norvefen.zxzs;

public final class R$array {
    private R$array() {
    }

    public static int pref_xfcut_modes_preference_titles = 2130903040;
    public static int pref_xfcut_modes_preference_values = 2130903041;
    public static int reply_entries = 2130903042;
    public static int reply_values = 2130903043;
}
