// Small replacement for the material-intro hint library, written for this project: how much of the target is lit.
package co.mobiwise.materialintro.shape;

public enum Focus {
    ALL, MINIMUM, NORMAL
}
