/*
 * Holds the integer IDs of the app's XML resources, which Android APIs such as Resources.getXml
 * accept. Its ten public, static, non-final fields carry data only, and the private constructor
 * blocks instantiation.
 */
package com.norvefen.zxzs;

public final class R$xml {
    public static int file_paths = 2132148224;
    public static int pref_about = 2132148229;
    public static int pref_allten_setting = 2132148230;
    public static int pref_index = 2132148231;
    public static int pref_jgzx_settings = 2132148232;
    public static int pref_ohter_setting = 2132148233;
    public static int pref_oozx_setting = 2132148234;
    public static int pref_putong = 2132148235;
    public static int pref_rgb_setting = 2132148236;
    public static int pref_settings = 2132148237;

    private R$xml() {
    }
}
