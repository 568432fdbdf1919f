/*
 * A lifecycle owner that also supplies a ViewModelStore to OwnerComponent.create.
 */
package R;

import androidx.lifecycle.LifecycleOwner;

public interface StoreOwner extends LifecycleOwner {
    ViewModelStore getViewModelStore();
}
