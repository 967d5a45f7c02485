package app.library

/** Error occurred during loading. */
data class ErrorState(
    val message: String
) : ViewState() {
    /**
     * Overrides the generated form, so output reads Error(...) rather than ErrorState(...).
     */
    override fun toString(): String = "Error(message=$message)"
}
