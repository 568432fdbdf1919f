/*
 * Builds a model through a factory that may implement only some of its creation methods. It calls
 * c with the Kotlin class and extras, then b with the Java class and extras, then a with the Java
 * class alone.
 */
package viewmodel;

import androidx.lifecycle.O_2;
import androidx.lifecycle.P;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.reflect.KClass;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewModelCreator {
    // Tries the newest factory overload first and falls back to older ones the factory does not implement.
    public static final O_2 create(final P.c_2 factory, KClass modelClass, final CreationExtras extras) {
        Intrinsics.checkNotNullParameter(factory, "factory");
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        try {
            return factory.c(modelClass, extras);
        } catch (AbstractMethodError unused) {
            try {
                return factory.b(JvmClassMappingKt.getJavaClass(modelClass), extras);
            } catch (AbstractMethodError unused2) {
                // This last attempt drops the extras, and an AbstractMethodError from it
                // propagates.
                return factory.a(JvmClassMappingKt.getJavaClass(modelClass));
            }
        }
    }
}
