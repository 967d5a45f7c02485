/*
 * A NullPointerException subtype adding no members; NullPointerException handlers catch it too.
 */
package stdlib;

public final class NullValueException extends NullPointerException {
}
