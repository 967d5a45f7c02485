/*
 * Sealed base for payload cases such as Targets and Uris.
 */
package app.library

sealed class CoroutineUtils
