package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        // Goes through the synthetic constructor with bit 1 set, so the instance starts from
        // CreationExtras.Empty.
        this(null, 1, null);
    }

    public MutableCreationExtras(CreationExtras creationExtras) {
        Intrinsics.checkNotNullParameter(creationExtras, "initialExtras");
        // Entries from initialExtras are copied into this instance's map.
        getMap().putAll(creationExtras.getMap());
    }

    public final <T> void setValue(CreationExtras.Key<T> key, T t) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Replaces any value already stored under the same key.
        getMap().put(key, t);
    }

    public /* synthetic */ MutableCreationExtras(CreationExtras creationExtras, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 in i means the argument was omitted, so Empty is used in its place.
        this((i & 1) != 0 ? CreationExtras.Empty.INSTANCE : creationExtras);
    }
}
