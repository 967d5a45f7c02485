/*
 * Builds either a Readium AssetRetriever or a DefaultPublicationParser each time it is invoked,
 * using services that a BookUidBackfillWorker holds. Both branches cast
 * worker.fallbackIdentifier.value to DefaultHttpClient, and the parser branch also casts
 * worker.dataStore.value to AssetRetriever, so these casts throw a ClassCastException if the
 * values have other types.
 */
package app.backup

import android.content.Context
import com.renvalor.reader.services.BookUidBackfillWorker
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.parser.DefaultPublicationParser

class ServiceFactory(
    private val context: Context,
    private val worker: BookUidBackfillWorker,
    private val kind: Int           // 0 = AssetRetriever, otherwise DefaultPublicationParser
) : () -> Any {

    override fun invoke(): Any {
        // Only kind 0 builds the retriever; any other value, negatives included, builds the
        // parser.
        return when (kind) {
            0 -> {
                // The retriever combines the app's content resolver with the worker's HTTP client.
                val cr = context.contentResolver
                val httpClient = worker.fallbackIdentifier.value as DefaultHttpClient
                AssetRetriever(cr, httpClient)
            }
            else -> {
                val httpClient = worker.fallbackIdentifier.value as DefaultHttpClient
                // Branch 0 constructs a new retriever, whereas this branch takes the retriever
                // from worker.dataStore.
                val assetRetriever = (worker.dataStore.value as AssetRetriever)
                DefaultPublicationParser(
                    context,
                    httpClient,
                    assetRetriever,
                    null
                )
            }
        }
    }
}
