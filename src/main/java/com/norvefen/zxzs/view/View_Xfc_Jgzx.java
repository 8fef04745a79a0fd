package com.norvefen.zxzs.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Laser crosshair window of the older generation. FloatWindowService keeps a field of this type;
 * the laser is drawn by View_Xfc_Crosshair's laser part inside CrosshairOverlay.
 */
public class View_Xfc_Jgzx extends FrameLayout {

    public View_Xfc_Jgzx(Context context) {
        super(context);
    }
}
