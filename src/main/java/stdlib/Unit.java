/*
 * A single shared instance stands for a call with no useful result.
 */
package stdlib;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
