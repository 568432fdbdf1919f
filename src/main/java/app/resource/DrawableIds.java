/*
 * Holds a single Android resource id in a public, mutable static field.
 */
package app.resource;

public abstract class DrawableIds {
    public static int drawableRes = 2131231070;
}
