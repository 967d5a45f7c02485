package app.navigation

import H2.ReadingSession
import I8.Action
import androidx.lifecycle.SavedStateHandle

/**
 * Kinds 0 to 11 go back or open a fixed route; 12 and any higher value complete a pending login.
 */
class NavAction(val navigator: ReadingSession, val kind: Int) : Action {
    override fun invoke(): Unit {
        when (kind) {
            0 -> navigator.navigateToUrl("settings")
            1 -> navigator.navigateToUrl("account")
            2 -> navigator.navigateBack()
            3 -> navigator.navigateToUrl("account")
            4 -> navigator.navigateBack()
            5 -> navigator.navigateToUrl("account")
            6 -> navigator.navigateToUrl("paywall")
            7 -> navigator.navigateToUrl("tutorial")
            8 -> navigator.navigateBack()
            9 -> navigator.navigateToUrl("paywall")
            10 -> navigator.navigateBack()
            11 -> navigator.navigateBack()
            12 -> {
                // Completes a pending login: clears the waiting flag, reports success and goes back
                val entry = navigator?.getCurrentEntry()
                val savedState = if (entry != null) entry.F.value as SavedStateHandle? else null
                // Only a stored true counts; a missing key, false or non-Boolean value leaves the
                // saved state and back stack unchanged.
                if (savedState != null && savedState.get<Any>("awaiting_login_success") == true) {
                    // Clearing the flag before going back makes a repeated call do nothing.
                    savedState.set("awaiting_login_success", false)
                    savedState.set("login_success", true)
                    navigator?.navigateBack()
                }
            }
            else -> {
                val entry = navigator?.getCurrentEntry()
                val savedState = if (entry != null) entry.F.value as SavedStateHandle? else null
                if (savedState != null && savedState.get<Any>("awaiting_login_success") == true) {
                    savedState?.set("awaiting_login_success", false)
                    savedState?.set("login_success", true)
                    navigator?.navigateBack()
                }
            }
        }
    }
}
