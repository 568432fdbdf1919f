/*
 * Returns a Kotlin class's qualified name; a null class, or one Kotlin cannot name, gives null.
 */
package lifecycle.factory;

import kotlin.reflect.KClass;

public abstract class ModelNames {
    public static final String canonicalName(KClass modelClass) {
        if (modelClass != null) {
            return modelClass.getQualifiedName();
        }
        return null;
    }
}
