/*
 * Lookup outcome type; Found carries the candidates and the ProbeMethod that produced them.
 */
package app.calibre.discovery

sealed class LookupResult

data class Found(
    val candidates: List<Candidate>,
    val method: ProbeMethod,
) : LookupResult()
