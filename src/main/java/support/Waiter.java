package support;

/** The thread that waits on a BlockingContinuation for its result. */
public final class Waiter {
}
