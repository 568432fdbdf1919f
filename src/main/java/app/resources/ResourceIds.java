/*
 * Holds three resource ids as public mutable statics, read by field name.
 */
package app.resources;

public abstract class ResourceIds {
   public static int firstResId = 0x7f0800a7;
   public static int secondResId = 0x7f080121;
   public static int thirdResId = 0x7f080163;
}
