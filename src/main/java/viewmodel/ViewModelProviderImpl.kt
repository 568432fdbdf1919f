/*
 * Returns the view model stored under a key, or creates one through the factory and stores it; the
 * lookup and creation run under one lock, so calls on this provider never build two instances for
 * a key.
 */
package viewmodel

import M.e_2
import N.f_2
import androidx.lifecycle.O_2
import androidx.lifecycle.P
import androidx.lifecycle.Q_2
import kotlin.reflect.KClass

class ViewModelProviderImpl(
    private val store: Q_2,
    private val factory: P.c_2,
    private val defaultExtras: CreationExtras,
) {
    private val lock = N.d_2()

    fun <VM : O_2> getViewModel(modelClass: KClass<VM>, key: String = f_2.a.c(modelClass)): VM {
        synchronized(lock) {
            val viewModel = store.b(key)

            // A null or differently typed stored value falls through and is replaced under the
            // same key.
            if (modelClass.isInstance(viewModel)) {
                // hand the reused instance to the factory's callback
                if (factory is P.e_2) factory.d(viewModel!!)
                @Suppress("UNCHECKED_CAST")
                return viewModel as VM
            }

            // Copies the default extras and adds the key under P.c before creation.
            val extras = MutableCreationExtras(defaultExtras).apply {
                set(P.c, key)
            }

            val newViewModel = e_2.a(factory, modelClass, extras)
            store.d(key, newViewModel)
            return newViewModel
        }
    }
}
