/*
 * Supplies a destination's content that renders LibraryScreen, passing screenState and viewModel
 * through unchanged and adding three callbacks built from the navigator. Each callback is built in
 * its own block opened with V and closed with p(false). It is rebuilt only when h(navigator) is
 * true or K returns ComposerEmpty.marker, and otherwise the earlier object is cast and reused.
 */
package app.navigation

import Ba.DescriptorBuilderLambda
import H2.NavBackStackEntry
import H2.ReadingSession
import I8.Action
import I8.ContentFunction
import I8.ValueCallback
import X.ComposerEmpty
import X.ComposerImpl
import ga.ScrollState
import app.library.LibraryScreensKt
import v.NavBackStackScope

class LoginRouteLambda(
    val navigator: ReadingSession,
    val screenState: ScrollState,
    val viewModel: Action
) : ContentFunction {
    override operator fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?): Any? {
        scope as NavBackStackScope
        entry as NavBackStackEntry
        val ref = composer as ComposerImpl
        (changed as Number).toInt()
        ref.V(1109575680)
        val navigator = this.navigator
        val firstChanged = ref.h(navigator)
        var firstRemembered = ref.K()
        val empty = ComposerEmpty.marker
        if (firstChanged || firstRemembered === empty) {
            // DescriptorBuilderLambda with 28 is cast to ValueCallback, unlike the two NavAction
            // callbacks below, which are cast to Action.
            firstRemembered = DescriptorBuilderLambda(navigator, 28)
            ref.f0(firstRemembered)
        }
        val isDarkTheme = firstRemembered as ValueCallback
        ref.p(false)
        ref.V(1109580234)
        val secondChanged = ref.h(navigator)
        var secondRemembered = ref.K()
        if (secondChanged || secondRemembered === empty) {
            // NavAction kind 0 navigates to settings and kind 1 to account; these become
            // LibraryScreen's second and third arguments.
            secondRemembered = NavAction(navigator, 0)
            ref.f0(secondRemembered)
        }
        val onReservationSaved = secondRemembered as Action
        ref.p(false)
        ref.V(1109584073)
        val thirdChanged = ref.h(navigator)
        var thirdRemembered = ref.K()
        if (thirdChanged || thirdRemembered === empty) {
            thirdRemembered = NavAction(navigator, 1)
            ref.f0(thirdRemembered)
        }
        val onBackToMenu = thirdRemembered as Action
        ref.p(false)
        LibraryScreensKt.LibraryScreen(isDarkTheme, onReservationSaved, onBackToMenu, screenState, viewModel, null, ref, 0)
        return Unit
    }
}
