package share

import android.net.Uri

/** EPUB files shared or opened into the app, waiting to be imported. */
data class ShareImport(
    val uris: List<Uri>,
    val isSingleFileImport: Boolean,
)
