/*
 * Maps four animation resource names to integer IDs in public static fields, and the private
 * constructor means the class is only read through those fields.
 */
package com.norvefen.zxzs;

public final class R$anim {
    private R$anim() {
    }

    public static int activity_exit_alpha = 2130771980;
    public static int activity_test = 2130771981;
    public static int anim_about_card_show = 2130771982;
    public static int anim_recycler_item_show = 2130771983;
}
