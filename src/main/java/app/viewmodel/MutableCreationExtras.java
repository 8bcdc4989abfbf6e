package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        // Passes no initial extras (bit 1 of the mask), so the instance starts from
        // CreationExtras.Empty.
        this(null, 1, null);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Entries from initialExtras are copied into this instance's map.
        getMap().putAll(initialExtras.getMap());
    }

    public final <T> void setValue(CreationExtras.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Replaces any value already stored under the same key.
        getMap().put(key, value);
    }

    public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        // Bit 1 in mask means initialExtras was omitted, so Empty is used in its place.
        this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }
}
