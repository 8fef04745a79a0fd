// Small replacement for the material-intro hint library, written for this project: the shape of the light.
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    CIRCLE, RECTANGLE
}
