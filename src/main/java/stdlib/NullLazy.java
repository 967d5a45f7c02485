/*
 * A Lazy that is always initialized and always yields null; toString prints null.
 */
package stdlib;

import java.io.Serializable;

public final class NullLazy implements Lazy<Object>, Serializable {
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final Object getValue() {
        return null;
    }

    @Override
    public final String toString() {
        return "null";
    }
}
