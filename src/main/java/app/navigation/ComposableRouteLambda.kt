/*
 * Supplies the content for two navigation destinations from one ContentFunction, chosen by kind.
 * The constructor taking AppPreferences sets kind 0 and renders RecallScreen, and the one taking
 * ReaderNavigation sets kind 1 and renders AppearanceSettingsScreen. Each branch casts the four
 * invoke arguments, builds two callbacks on the shared navigator and passes them to its screen.
 * Each callback sits in a block opened with V and closed with p(false). It is rebuilt only when an
 * h check is true or K returns ComposerEmpty.marker, and otherwise the earlier object is cast and
 * reused.
 */
package app.navigation

import H2.NavBackStackEntry
import H2.ReadingSession
import I8.Action
import I8.ContentFunction
import X.ComposerEmpty
import X.ComposerImpl
import app.session2.AppPreferences
import app.library.RecallScreensKt
import v.NavBackStackScope
import app.reader.AppearanceSettingsKt
import app.widget.ReaderNavigation

class ComposableRouteLambda : ContentFunction {
    val kind: Int
    val navigator: ReadingSession

    // AppPreferences for kind 0, ReaderNavigation for kind 1
    val argument: Any

    constructor(navigator: ReadingSession, navArgs: ReaderNavigation) {
        kind = 1
        this.navigator = navigator
        argument = navArgs
    }

    constructor(isDarkTheme: AppPreferences, navigator: ReadingSession) {
        kind = 0
        argument = isDarkTheme
        this.navigator = navigator
    }

    /**
     * scope and entry are only cast, so arguments of other types fail with ClassCastException
     * before any callback is built; both branches return Unit.
     */
    override operator fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?): Any? {
        return when (kind) {
            0 -> {
                scope as NavBackStackScope
                entry as NavBackStackEntry
                val composerImpl = composer as ComposerImpl
                (changed as Number).toInt()
                composerImpl.V(1109554518)
                val preferences = argument as AppPreferences
                // Uses or rather than ||, so both h calls run on every pass even when the first
                // one is already true.
                val firstChanged = composerImpl.h(preferences) or composerImpl.h(navigator)
                var firstRemembered = composerImpl.K()
                val empty = ComposerEmpty.marker
                if (firstChanged || firstRemembered === empty) {
                    // Both blocks give PreferenceNavAction the same preferences and navigator, and
                    // only the trailing 0 or 1 tells them apart; RecallScreen receives them in
                    // that order.
                    firstRemembered = PreferenceNavAction(preferences, navigator, 0)
                    composerImpl.f0(firstRemembered)
                }
                val firstAction = firstRemembered as Action
                composerImpl.p(false)
                composerImpl.V(1109563606)
                val secondChanged = composerImpl.h(preferences) or composerImpl.h(navigator)
                var secondRemembered = composerImpl.K()
                if (secondChanged || secondRemembered === empty) {
                    secondRemembered = PreferenceNavAction(preferences, navigator, 1)
                    composerImpl.f0(secondRemembered)
                }
                val secondAction = secondRemembered as Action
                composerImpl.p(false)
                RecallScreensKt.RecallScreen(firstAction, secondAction, composerImpl, 0)
                Unit
            }
            else -> {
                scope as NavBackStackScope
                entry as NavBackStackEntry
                val composerImpl = composer as ComposerImpl
                (changed as Number).toInt()
                composerImpl.V(1109599061)
                val navigator = this.navigator
                // Only the navigator is checked here, because the NavAction callbacks built in
                // this branch capture nothing else.
                val firstChanged = composerImpl.h(navigator)
                var firstRemembered = composerImpl.K()
                val empty = ComposerEmpty.marker
                if (firstChanged || firstRemembered === empty) {
                    // NavAction kind 2 pops the back stack and kind 3 navigates to account, which
                    // is what onBack and onNavigateToAccount are used for.
                    firstRemembered = NavAction(navigator, 2)
                    composerImpl.f0(firstRemembered)
                }
                val onBack = firstRemembered as Action
                composerImpl.p(false)
                composerImpl.V(1109601253)
                val secondChanged = composerImpl.h(navigator)
                var secondRemembered = composerImpl.K()
                if (secondChanged || secondRemembered === empty) {
                    secondRemembered = NavAction(navigator, 3)
                    composerImpl.f0(secondRemembered)
                }
                val onNavigateToAccount = secondRemembered as Action
                composerImpl.p(false)
                // The cast of argument to ReaderNavigation holds because the constructor that sets
                // kind 1 stores navArgs there; the navigator is also passed directly as the third
                // argument.
                AppearanceSettingsKt.AppearanceSettingsScreen(
                    onBack,
                    onNavigateToAccount,
                    this.navigator,
                    argument as ReaderNavigation,
                    null,
                    composerImpl,
                    0
                )
                Unit
            }
        }
    }
}
