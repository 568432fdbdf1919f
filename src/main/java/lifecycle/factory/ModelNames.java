package lifecycle.factory;

import reflect.KotlinClass;

public abstract class ModelNames {
    /**
     * Returns null for a null class instead of throwing.
     */
    public static final String canonicalName(KotlinClass modelClass) {
        if (modelClass != null) {
            return modelClass.qualifiedName();
        }
        return null;
    }
}
