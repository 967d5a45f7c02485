package app.reader;

/**
 * Nested scroll hook: hands the post-scroll delta back only while the state is at zero
 * and the delta is positive.
 */
public final class PageLimitGuard implements B0.a_2 {
    /**
     * Only controller.a.k() is read, and only to test for zero; nothing else on the controller
     * affects either hook.
     */
    public final x.F0 controller;

    public PageLimitGuard(x.F0 scrollController) {
        this.controller = scrollController;
    }

    @Override
    public final long H(int i, long offset) {
        if (controller.a.k() == 0) {
            p0.c_2.f(offset);
        }
        return 0L;
    }

    @Override
    public final long d0(int i, long offset, long offset2) {
        // Both checks must hold; otherwise 0L comes back whatever offset2 holds, as H always does.
        if (controller.a.k() == 0 && p0.c_2.f(offset2) > 0.0f) {
            return offset2;
        }
        return 0L;
    }
}
