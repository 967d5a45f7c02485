/*
 * Declares an empty final class with no fields or methods.
 */
package app.book.entity;

public final class EmptyDao {
}
