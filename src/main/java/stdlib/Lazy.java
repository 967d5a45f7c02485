/*
 * A value that may be computed on demand and reports whether it exists yet.
 */
package stdlib;

public interface Lazy<T> {
    boolean isInitialized();

    T getValue();
}
