package app.image

import Ba.LambdaRefresh
import N3.ImageRequest
import X.snapshotFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.mapLatest

// Loads a state for each emitted request, cancelling the previous load, and forwards it.
@OptIn(ExperimentalCoroutinesApi::class)
suspend fun FileSource.ImageLoadCollector() = snapshotFlow(LambdaRefresh(this, 1))
    .mapLatest { RequestStateLoader(it as ImageRequest) }
    .collect(StateForwarder(this))
