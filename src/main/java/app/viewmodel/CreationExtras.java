/*
 * Holds typed key/value extras in an insertion-ordered map that subclasses fill through getMap.
 * Empty is one shared instance, and its private constructor prevents others.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values handed to a ViewModel factory, stored under typed keys.
 */
public abstract class CreationExtras {
    /**
     * Key declares no equals, so unless an implementation overrides it, a value is found only with
     * the same Key object it was stored under.
     */
    private final Map<Key<?>, Object> map = new LinkedHashMap<>();

    /**
     * The live, mutable map of this instance; subclasses add their entries through it.
     */
    public final Map<Key<?>, Object> getMap() {
        return this.map;
    }

    /**
     * Identifies one extra; T is the type of the value stored under it.
     */
    public interface Key<T> {
    }

    /**
     * Extras with no entries.
     */
    public static final class Empty extends CreationExtras {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
