/*
 * Maps four dimension resource names to integer IDs in public static fields, and the private
 * constructor means the class is only read through those fields.
 */
package com.norvefen.zxzs;

public final class R$dimen {
    private R$dimen() {
    }

    public static int activity_horizontal_margin = 2131165265;
    public static int activity_vertical_margin = 2131165266;
    public static int fab_margin = 2131165341;
    public static int widget_margin = 2131166240;
}
