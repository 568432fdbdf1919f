/*
 * Holds a single Android resource id in a public, mutable static field.
 */
package viewmodel;

public abstract class LayoutIds {
    public static int layoutRes = 2131231073;
}
