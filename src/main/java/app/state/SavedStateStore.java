/*
 * Keeps a key-value map of state, mirrors each write into any flow registered under that key, and
 * packs the whole map into a Bundle when its provider is asked to save. putValue is the single
 * write path: it updates the map and then both flow maps. The provider lambda runs
 * createSavedState, which first pulls current values from pending flows and registered providers
 * back in through putValue, then turns every entry into a pair for the Bundle.
 */
package app.state;

import R.BundleUtils;
import savedstate.StateRegistry;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import flow.ValueFlow;

import android.os.Bundle;

import androidx.core.os.c_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateStore {
    private final Map<String, Object> values;
    private final Map<String, StateRegistry.StateProvider> providers;
    private final Map<String, ValueFlow> liveDataByKey;
    private final Map<String, ValueFlow> pendingLiveData;
    private final StateRegistry.StateProvider savedStateProvider;

    public final StateRegistry.StateProvider getSavedStateProvider() {
        return savedStateProvider;
    }

    public final void putValue(String key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        values.put(key, value);
        ValueFlow liveData = liveDataByKey.get(key);
        if (liveData != null) {
            liveData.setValue(value);
        }
        ValueFlow pending = pendingLiveData.get(key);
        if (pending != null) {
            pending.setValue(value);
        }
    }

    public SavedStateStore(Map<String, ? extends Object> initialState) {
        Intrinsics.checkNotNullParameter(initialState, "initialState");
        // Copied into a new mutable map, so later writes never reach the caller's map.
        this.values = MapsKt.toMutableMap(initialState);
        this.providers = new LinkedHashMap();
        this.liveDataByKey = new LinkedHashMap();
        this.pendingLiveData = new LinkedHashMap();
        // The lambda reads this store when called, so each save reflects values at that moment,
        // not at construction.
        this.savedStateProvider = () -> createSavedState(this);
    }

    // Falls back to an empty initial state when bit 0 of the mask is set.
    public SavedStateStore(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? MapsKt.emptyMap() : map);
    }

    // Pulls current values from flows and providers, then packs all values into a Bundle.
    private static final Bundle createSavedState(SavedStateStore savedStateStore) {
        // Iterates a snapshot from toMap because putValue runs inside the loop. Flows are pulled
        // before providers, so a provider under the same key as a flow has the final say.
        for (Map.Entry entry : (Set<Map.Entry>) MapsKt.toMap(savedStateStore.pendingLiveData).entrySet()) {
            savedStateStore.putValue((String) entry.getKey(), ((ValueFlow) entry.getValue()).getValue());
        }
        for (Map.Entry entry : (Set<Map.Entry>) MapsKt.toMap(savedStateStore.providers).entrySet()) {
            savedStateStore.putValue((String) entry.getKey(), ((StateRegistry.StateProvider) entry.getValue()).saveState());
        }
        Map<String, Object> map = savedStateStore.values;
        Pair[] pairs;
        // An empty map skips list building and passes zero pairs.
        if (map.isEmpty()) {
            pairs = new Pair[0];
        } else {
            Collection collection = new ArrayList<>(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                collection.add(TuplesKt.to(entry.getKey(), entry.getValue()));
            }
            pairs = (Pair[]) collection.toArray(new Pair[0]);
        }
        Bundle bundle = c_2.a(Arrays.copyOf(pairs, pairs.length));
        BundleUtils.wrap(bundle);
        return bundle;
    }
}
