/*
 * Reports whether the process is bound to a network, whether it already was, and the previous
 * network.
 */
package app.calibre.discovery

import android.net.Network

internal data class ProcessBindResult(
    val bound: Boolean,
    val wasAlreadyBound: Boolean,
    val previousNetwork: Network?,
)
