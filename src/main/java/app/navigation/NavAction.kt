/*
 * Maps an integer kind to one NavController operation, so a screen callback can be a plain object
 * built from a navigator and a number. Kinds 0 to 11 either navigate to a fixed route or pop the
 * back stack. Kind 12 and every other value run the login completion step.
 */
package app.navigation

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController

class NavAction(val navigator: NavController, val kind: Int) : () -> Unit {
    override fun invoke(): Unit {
        // Several kinds share a behaviour: 2, 4, 8, 10 and 11 all pop, 1, 3 and 5 all open
        // account, and 6 and 9 both open paywall.
        when (kind) {
            0 -> navigator.navigate("settings")
            1 -> navigator.navigate("account")
            2 -> navigator.popBackStack()
            3 -> navigator.navigate("account")
            4 -> navigator.popBackStack()
            5 -> navigator.navigate("account")
            6 -> navigator.navigate("paywall")
            7 -> navigator.navigate("tutorial")
            8 -> navigator.popBackStack()
            9 -> navigator.navigate("paywall")
            10 -> navigator.popBackStack()
            11 -> navigator.popBackStack()
            12 -> {
                // Completes a pending login: clears the waiting flag, reports success and goes back
                val entry = navigator?.currentBackStackEntry
                val savedState = if (entry != null) entry.savedStateHandle else null
                // Only a stored Boolean true matches; a missing key, false or any other value
                // leaves the back stack unchanged. The flag is cleared before popping, so a
                // repeated call does nothing.
                if (savedState != null && savedState.get<Any>("awaiting_login_success") == true) {
                    savedState.set("awaiting_login_success", false)
                    navigator?.previousBackStackEntry?.savedStateHandle?.set("login_success", true)
                    navigator?.popBackStack()
                }
            }
            else -> {
                val entry = navigator?.currentBackStackEntry
                val savedState = if (entry != null) entry.savedStateHandle else null
                if (savedState != null && savedState.get<Any>("awaiting_login_success") == true) {
                    savedState?.set("awaiting_login_success", false)
                    navigator?.previousBackStackEntry?.savedStateHandle?.set("login_success", true)
                    navigator?.popBackStack()
                }
            }
        }
    }
}
