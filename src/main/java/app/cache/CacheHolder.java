/*
 * Lazily builds one shared RecallRequest and returns it on every call. The null check and the
 * creation both run under the INSTANCE lock, so concurrent first callers still get the same
 * object.
 */
package app.cache;

import recall.RecallRequest;

import android.content.Context;

public final class CacheHolder {
    public static final CacheHolder INSTANCE = new CacheHolder();
    public RecallRequest cache = null;

    public static RecallRequest getCache(Context context) {
       synchronized (INSTANCE) {
        if (INSTANCE.cache == null) {
            // Passes the application context when one exists and falls back to the given context
            // otherwise.
            Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
            INSTANCE.cache = new RecallRequest(appContext, (byte) 0);
        }
        return INSTANCE.cache;
       }

    }
}
