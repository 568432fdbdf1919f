/*
 * Converts any Collection into an ArrayList by delegating to ListUtils.toArrayList.
 */
package R;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ArrayListUtils {

    public static final ArrayList toArrayList(Collection collection) {
        return ListUtils.toArrayList(collection);
    }
}
