/*
 * Pairs a coroutine Mutex with an optional, replaceable m_2 subscriber.
 */
package app.session

import A6.m_2
import kotlinx.coroutines.sync.Mutex

data class Dependency(
    val mutex: Mutex,
    var subscriber: m_2? = null,
)
