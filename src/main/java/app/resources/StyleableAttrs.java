/*
 * Groups arrays of attribute ids and small index constants as public mutable statics.
 */
package app.resources;

public abstract class StyleableAttrs {
   /**
    * Five plain int constants with the values 0, 1, 2, 0 and 1; nothing here ties any of them to a
    * particular array.
    */
   public static int zeroValue = 0;
   public static int valueOne = 1;
   public static int valueTwo = 2;
   public static int zeroValueAlt = 0;
   public static int valueOneAlt = 1;
   /**
    * Each array is sorted in ascending order, which Android's styled-attribute lookup expects, so
    * a new id must go in its sorted place; some ids appear in more than one array.
    */
   public static int[] cardAttrs = new int[]{16843173, 16843551, 16844359, 2130903083, 2130903291};
   public static int[] layoutAttrs = new int[]{2130903257, 2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903263};
   public static int[] itemAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903255, 2130903264, 2130903265, 2130903266, 2130903575};
   public static int[] gravityAttrs = new int[]{16842755, 16842960, 16842961};
   public static int[] orientationAttrs = new int[]{16842755, 16842961};
   public static int[] textAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static int[] indicatorAttrs = new int[]{16843173, 16844052};
}
