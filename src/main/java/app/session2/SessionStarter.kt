/*
 * Combines the auth user flow with the subscription info flow and hands each latest pair to a new
 * ProStateCollector; collectLatest cancels an unfinished handle when a newer pair arrives.
 */
package app.session2

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal class SessionStarter(
    private val manager: SessionManager
) {
    suspend fun start() {
        val authFlow = manager.authRepository.currentUser
        val subFlow = manager.subscriptionRepository.stateFlow
        combine(authFlow, subFlow) { user, info -> user to info }
            .collectLatest { (user, info) ->
                val collector = ProStateCollector(manager)
                collector.handle(user, info)
            }
    }
}
