/*
 * Declares no fields or methods; only the default constructor exists.
 */
package app.library;

public final class ReaderPlaceholder {
}
