package app.postgrest

import io.github.jan.supabase.postgrest.Postgrest as c_2
import io.ktor.http.Headers

/** A response returned from Postgrest. */
class PostgrestResponse(
    /** The content returned from the Postgrest client. */
    val data: String,
    val headers: Headers,
    val postgrest: c_2,
) {

    /**
     * Headers lookup by name yields null, not an error, when Content-Range is absent.
     */
    init {
        // The Content-Range header is read, but its value is not kept.
        headers["Content-Range"]
    }
}
