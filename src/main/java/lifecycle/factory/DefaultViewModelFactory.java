package lifecycle.factory;

import androidx.lifecycle.O_2;
import androidx.lifecycle.P;

import jvm.ClassMapping;

import reflect.KotlinClass;

import viewmodel.CreationExtras;

import kotlinsupport.KotlinIntrinsics;

/**
 * Single shared factory that ignores the extras and builds each model from its Java class only.
 */
public final class DefaultViewModelFactory implements P.c_2 {
    public static final DefaultViewModelFactory INSTANCE = new DefaultViewModelFactory();

    private DefaultViewModelFactory() {
    }

    @Override
    public O_2 c(KotlinClass modelClass, CreationExtras extras) {
        KotlinIntrinsics.checkNotNullParameter(modelClass, "modelClass");
        KotlinIntrinsics.checkNotNullParameter(extras, "extras");
        return ViewModelInstantiator.INSTANCE.createViewModel(ClassMapping.javaClassOf(modelClass));
    }
}
