/*
 * Stores a StoreOwner on a view as a tag keyed by ResourceIds.viewTagKey; a null owner is stored
 * as-is.
 */
package R;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTagUtils {

    public static final void setViewOwner(View view, StoreOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ResourceIds.viewTagKey, owner);
    }
}
