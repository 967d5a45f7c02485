package app.user

/** The signed-in user, as the auth backend knows them. */
data class AppUser(
    val id: String,
    val email: String?,
    val phone: String?,
    val provider: String,
)
