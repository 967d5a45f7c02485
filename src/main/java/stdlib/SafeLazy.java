/*
 * A thread-safe lazy value whose initializer may run more than once under contention, but whose
 * first published result is returned to every caller.
 */
package stdlib;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.jvm.functions.Function0;

public final class SafeLazy implements Lazy<Object>, Serializable {
    // The updater finds the value field by its name "w"
    public static final AtomicReferenceFieldUpdater<SafeLazy, Object> VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "w");
    public volatile Object w;
    public volatile Function0<? extends Object> initializer;

    @Override
    public final Object getValue() {
        Object value = this.w;
        Object obj = Uninitialized.INSTANCE;
        if (value != obj) {
            return value;
        }
        Function0<? extends Object> action = this.initializer;
        if (action != null) {
            // Several threads can reach this call at once; the compare-and-set below lets only one
            // result replace Uninitialized. Example: threads A and B both compute, A's swap
            // succeeds and returns its value, B's fails, the loop sees w set and exits, and B
            // returns A's value from w.
            Object invoke = action.invoke();
            do {
                if (VALUE_UPDATER.compareAndSet(this, obj, invoke)) {
                    // A caller that later finds the initializer null falls through to read w.
                    this.initializer = null;
                    return invoke;
                }
            } while (VALUE_UPDATER.get(this) == obj);
        }
        return this.w;
    }

    @Override
    public final boolean isInitialized() {
        return this.w != Uninitialized.INSTANCE;
    }

    @Override
    public final String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
