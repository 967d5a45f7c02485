/*
 * Gives subclasses a createdAt value fixed at construction from the caller's argument.
 */
package app.reader;

public abstract class TimestampedBase {
    public final long createdAt;

    public TimestampedBase(long createdAt) {
        System.currentTimeMillis();
        this.createdAt = createdAt;
    }
}
