/*
 * Runs one of four actions chosen by kind, each using the captured fileName. Kind 0 sets it as
 * content description along with a role, kind 1 passes it with a packet reader to Digest.d, and
 * kind 2 stores it as a sign-in token with IdProvider. Any other kind returns whether the given
 * string differs from fileName.
 */
package app.image

import N7.IdProvider
import O7.SignInConfig
import P0.SemanticsReceiver
import P0.setContentDescription
import P0.setRole
import io.ktor.network.tls.Digest
import wa.PacketReader

class StringHandler(
    @JvmField val fileName: String,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p0: Any?): Any? {
        return when (kind) {
            0 -> {
                val it = p0 as SemanticsReceiver
                setContentDescription(it, fileName)
                setRole(it, 5)
                Unit
            }
            1 -> Digest.d(fileName, p0 as PacketReader)
            2 -> {
                val localDateTimeFormatter = p0 as SignInConfig
                localDateTimeFormatter.token = fileName
                localDateTimeFormatter.provider = IdProvider
                Unit
            }
            else -> p0 as String != fileName
        }
    }
}
