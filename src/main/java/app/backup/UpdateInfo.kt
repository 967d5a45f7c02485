package app.backup

/** An update that the app_config table asks for, with the message to show. */
data class UpdateInfo(
    val message: String,
)
