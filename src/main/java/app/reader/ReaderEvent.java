/*
 * Declares an abstract base type with no declared fields or methods.
 */
package app.reader;

public abstract class ReaderEvent {}
