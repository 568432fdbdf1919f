package viewmodel;

import androidx.lifecycle.O_2;
import androidx.lifecycle.P;

import jvm.ClassMapping;

import reflect.KotlinClass;

import kotlinsupport.KotlinIntrinsics;

public abstract class ViewModelCreator {
    // Tries the newest factory overload first and falls back to older ones the factory does not implement.
    public static final O_2 create(final P.c_2 factory, KotlinClass modelClass, final CreationExtras extras) {
        KotlinIntrinsics.checkNotNullParameter(factory, "factory");
        KotlinIntrinsics.checkNotNullParameter(modelClass, "modelClass");
        KotlinIntrinsics.checkNotNullParameter(extras, "extras");
        try {
            // AbstractMethodError signals that the factory lacks this overload.
            return factory.c(modelClass, extras);
        } catch (AbstractMethodError unused) {
            try {
                return factory.b(ClassMapping.javaClassOf(modelClass), extras);
            } catch (AbstractMethodError unused2) {
                // The last fallback drops the extras; the model is built from its class alone.
                return factory.a(ClassMapping.javaClassOf(modelClass));
            }
        }
    }
}
