package app.calibre.discovery

import com.google.android.gms.internal.play_billing.u0_2

/**
 * Rejects any address outside the local network before a Calibre connection is made.
 */
internal fun checkLanAddress(address: String) {
    // A failed check throws rather than returning, so a connection can't go ahead by mistake.
    if (!u0_2.B(address)) {
        throw SecurityException("Calibre connections only allowed to LAN addresses: $address")
    }
}
