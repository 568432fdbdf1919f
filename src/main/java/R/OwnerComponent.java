/*
 * Builds a component that pairs one StateController with a ViewModelStore created from that same
 * controller, so the two share it. Callers go through create, which uses the single static
 * Factory. The factory gives the controller a callback that attaches an OwnerLifecycleObserver to
 * the owner's lifecycle whenever the controller runs it. start, restoreState and saveState are
 * forwarded unchanged to the controller.
 */
package R;

import kotlin.Unit;

import android.os.Bundle;

import controller.StateController;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OwnerComponent {
    public static final Factory factory = new Factory(null);
    private final StateController savedStateController;
    private final ViewModelStore viewModelStore;

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Only runs when the StateController invokes the callback it was given in create, not when
         * the factory is built.
         */
        private static final Unit registerSavedStateProvider(StoreOwner owner) {
            owner.getLifecycle().a(new OwnerLifecycleObserver(owner));
            return Unit.INSTANCE;
        }

        public final OwnerComponent create(StoreOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new OwnerComponent(new StateController(owner, () -> registerSavedStateProvider(owner)), null);
        }

        private Factory() {
        }
    }

    /**
     * The DefaultConstructorMarker overload lets Factory reach the private constructor; the marker
     * argument is ignored.
     */
    public OwnerComponent(StateController controller, DefaultConstructorMarker marker) {
        this(controller);
    }

    public static final OwnerComponent create(StoreOwner storeOwner) {
        return factory.create(storeOwner);
    }

    public final ViewModelStore getViewModelStore() {
        return this.viewModelStore;
    }

    public final void start() {
        this.savedStateController.start();
    }

    public final void restoreState(Bundle bundle) {
        this.savedStateController.restoreState(bundle);
    }

    public final void saveState(Bundle outBundle) {
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateController.saveState(outBundle);
    }

    /**
     * The store is built from the same controller that is kept for the state calls, so both work
     * on one shared controller.
     */
    private OwnerComponent(StateController controller) {
        this.savedStateController = controller;
        this.viewModelStore = new ViewModelStore(controller);
    }
}
