/*
 * A message text paired with its AuthEventType.
 */
package account

data class UserMessage(val text: String, val type: AuthEventType)
