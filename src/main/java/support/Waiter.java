package support;

/** The lock that a thread waits on for a BlockingContinuation's result; resumeWith notifies it. */
public final class Waiter {
}
