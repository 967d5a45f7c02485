/*
 * Immutable snapshot of the deep recall screen: its status, separate loading flags for status,
 * generation and result, the result or its preview, session counts, timestamps kept as strings,
 * cooldown, daily quota and an error message.
 */
package app.library

data class DeepRecallUiState(
    val state: DeepRecallStatus = DeepRecallStatus.IDLE,
    val isLoadingStatus: Boolean = false,
    val isGenerating: Boolean = false,
    val isLoadingResult: Boolean = false,
    val isResultVisible: Boolean = false,
    val deepRecallId: String? = null,
    val result: String? = null,
    val preview: String? = null,
    val hasFullResult: Boolean = false,
    val totalSessions: Int = 0,
    val usedSessions: Int = 0,
    val trimmed: Boolean = false,
    val generatedAt: String? = null,
    val sourceMaxSessionCreatedAt: String? = null,
    val cooldownUntil: String? = null,
    val dailyRemaining: Int? = null,
    val errorMessage: String? = null,
)
