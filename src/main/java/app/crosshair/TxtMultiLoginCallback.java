package app.crosshair;

/**
 * Reads the d_login reply for the text multi-crosshair switch, as ImgMultiLoginCallback does for the
 * image one.
 */
class TxtMultiLoginCallback extends ImgMultiLoginCallback {

    TxtMultiLoginCallback() {
        super("txt_multi_crosshair_enabled", CrosshairPrefsFragment.txtMultiSwitchPref, CrosshairPrefsFragment.txtMultiCountPref);
    }
}
