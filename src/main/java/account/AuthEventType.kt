package account

/** The kind of a message shown to the user after an account action. */
enum class AuthEventType {
    INFO,
    ACCOUNT_CREATED,
    SUBSCRIPTION_RESTORED
}
