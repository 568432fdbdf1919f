/*
 * Stateless singleton factory that builds the requested model by handing its Java class to
 * ViewModelInstantiator.
 */
package lifecycle.factory;

import androidx.lifecycle.O_2;
import androidx.lifecycle.P;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.reflect.KClass;

import viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultViewModelFactory implements P.c_2 {
    public static final DefaultViewModelFactory INSTANCE = new DefaultViewModelFactory();

    private DefaultViewModelFactory() {
    }

    @Override
    public O_2 c(KClass modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        // The extras are null-checked but otherwise unused. The Kotlin class is converted because
        // the instantiator takes a Java class.
        return ViewModelInstantiator.INSTANCE.createViewModel(JvmClassMappingKt.getJavaClass(modelClass));
    }
}
