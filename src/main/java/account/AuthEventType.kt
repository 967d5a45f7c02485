package account

/**
 * The kind of a message shown to the user after an account action; the account screen's dialog
 * titles them by this order: "Account Created!", "Subscription Restored!", "Success".
 */
enum class AuthEventType {
    ACCOUNT_CREATED,
    SUBSCRIPTION_RESTORED,
    INFO
}
