/*
 * Restriction with no fields; FIRST and SECOND are two separate shared instances.
 */
package app.importer;

public final class EmptyState extends ImportRestriction {
    public static final EmptyState FIRST = new EmptyState();
    public static final EmptyState SECOND = new EmptyState();

    public EmptyState() {
    }
}
