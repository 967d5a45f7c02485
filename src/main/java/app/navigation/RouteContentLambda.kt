/*
 * Supplies content for three destinations, chosen by kind: 0 renders BackupScreen, 1 renders
 * AuthScreen and any other value renders ActionsScreen. Each branch casts the four invoke
 * arguments, then builds its callbacks as NavAction objects on the shared navigator. Each callback
 * sits in its own block opened with V and closed with p(false). It is rebuilt only when
 * h(navigator) is true or K returns ComposerEmpty.marker, and otherwise the earlier object is cast
 * and reused.
 */
package app.navigation

import H2.NavBackStackEntry
import H2.ReadingSession
import I8.Action
import I8.ContentFunction
import X.ComposerEmpty
import X.ComposerImpl
import v.NavBackStackScope
import app.auth.AuthUtils
import proto.extensions.BackupUiKt
import t0.ActionsKt

class RouteContentLambda(val navigator: ReadingSession, val kind: Int) : ContentFunction {

    override operator fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?): Any? {
        // kind comes straight from the constructor with no range check, so every value other than
        // 0 and 1 falls into the ActionsScreen branch.
        return when (kind) {
            0 -> {
                // Both casts only check types; a mismatch throws ClassCastException before any
                // callback is built.
                scope as NavBackStackScope
                entry as NavBackStackEntry
                val composer1 = composer as ComposerImpl
                (changed as Number).toInt()
                composer1.V(1109610037)
                // This local copy is both what h checks and what every NavAction in this branch
                // captures.
                val navigator: ReadingSession = this.navigator
                val firstChanged = composer1.h(navigator)
                var firstRemembered = composer1.K()
                val empty = ComposerEmpty.marker
                if (firstChanged || firstRemembered === empty) {
                    // Go by NavAction's mapping rather than the local names: isDarkTheme (kind 4)
                    // pops, onNavigateToProfile (5) opens account, onNavigateToSettings (6) opens
                    // paywall and onNavigateToLogin (7) opens tutorial.
                    firstRemembered = NavAction(navigator, 4)
                    composer1.f0(firstRemembered)
                }
                val isDarkTheme = firstRemembered as Action
                composer1.p(false)
                composer1.V(1109612133)
                val secondChanged = composer1.h(navigator)
                var secondRemembered = composer1.K()
                if (secondChanged || secondRemembered === empty) {
                    secondRemembered = NavAction(navigator, 5)
                    composer1.f0(secondRemembered)
                }
                val onNavigateToProfile = secondRemembered as Action
                composer1.p(false)
                composer1.V(1109614949)
                val thirdChanged = composer1.h(navigator)
                var thirdRemembered = composer1.K()
                if (thirdChanged || thirdRemembered === empty) {
                    thirdRemembered = NavAction(navigator, 6)
                    composer1.f0(thirdRemembered)
                }
                val onNavigateToSettings = thirdRemembered as Action
                composer1.p(false)
                composer1.V(1109617674)
                val fourthChanged = composer1.h(navigator)
                var fourthRemembered = composer1.K()
                if (fourthChanged || fourthRemembered === empty) {
                    fourthRemembered = NavAction(navigator, 7)
                    composer1.f0(fourthRemembered)
                }
                val onNavigateToLogin = fourthRemembered as Action
                composer1.p(false)
                BackupUiKt.BackupScreen(
                    isDarkTheme,
                    onNavigateToProfile,
                    onNavigateToSettings,
                    onNavigateToLogin,
                    null,
                    composer1,
                    0
                )
                Unit
            }
            1 -> {
                scope as NavBackStackScope
                entry as NavBackStackEntry
                val composer1 = composer as ComposerImpl
                (changed as Number).toInt()
                composer1.V(1109624213)
                val navigator: ReadingSession = this.navigator
                val firstChanged = composer1.h(navigator)
                var firstRemembered = composer1.K()
                val empty = ComposerEmpty.marker
                if (firstChanged || firstRemembered === empty) {
                    // Kind 8 pops and kind 9 opens paywall; AuthScreen also receives the navigator
                    // itself as its third argument.
                    firstRemembered = NavAction(navigator, 8)
                    composer1.f0(firstRemembered)
                }
                val onBack = firstRemembered as Action
                composer1.p(false)
                composer1.V(1109626533)
                val secondChanged = composer1.h(navigator)
                var secondRemembered = composer1.K()
                if (secondChanged || secondRemembered === empty) {
                    secondRemembered = NavAction(navigator, 9)
                    composer1.f0(secondRemembered)
                }
                val onNavigateToPaywall = secondRemembered as Action
                composer1.p(false)
                AuthUtils.AuthScreen(onBack, onNavigateToPaywall, this.navigator, null, composer1, 0)
                Unit
            }
            else -> {
                scope as NavBackStackScope
                entry as NavBackStackEntry
                val composer1 = composer as ComposerImpl
                (changed as Number).toInt()
                composer1.V(1109633749)
                val navigator: ReadingSession = this.navigator
                val firstChanged = composer1.h(navigator)
                var firstRemembered = composer1.K()
                val empty = ComposerEmpty.marker
                if (firstChanged || firstRemembered === empty) {
                    // Kinds 10 and 11 both pop the back stack, so onBack and onClose behave the
                    // same.
                    firstRemembered = NavAction(navigator, 10)
                    composer1.f0(firstRemembered)
                }
                val onBack = firstRemembered as Action
                composer1.p(false)
                composer1.V(1109635733)
                val secondChanged = composer1.h(navigator)
                var secondRemembered = composer1.K()
                if (secondChanged || secondRemembered === empty) {
                    secondRemembered = NavAction(navigator, 11)
                    composer1.f0(secondRemembered)
                }
                val onClose = secondRemembered as Action
                composer1.p(false)
                // Besides the two callbacks, ActionsScreen gets two nulls, the composer and the
                // integers 0 and 12, the same on every call.
                ActionsKt.ActionsScreen(onBack, onClose, null, null, composer1, 0, 12)
                Unit
            }
        }
    }
}
