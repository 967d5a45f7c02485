/*
 * Declares no members, so subclasses inherit nothing beyond Object.
 */
package app.library;

public abstract class ReaderBase {
}
