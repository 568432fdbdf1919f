/*
 * Holds the tag key that ViewTagUtils uses; the field is mutable.
 */
package R;

public abstract class ResourceIds {

    public static int viewTagKey = 2131231072;
}
