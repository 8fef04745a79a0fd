// Small replacement written for this project for the QuadFlask colour picker (not served by Maven): only the members the app calls.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
