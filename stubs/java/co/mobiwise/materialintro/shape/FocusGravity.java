// Small replacement for the material-intro hint library, written for this project: where on the target the light sits.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    LEFT, CENTER, RIGHT
}
