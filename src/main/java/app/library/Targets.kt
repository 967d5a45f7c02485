/*
 * CoroutineUtils case wrapping an untyped list of targets.
 */
package app.library

data class Targets(val targets: List<Any>) : CoroutineUtils()
