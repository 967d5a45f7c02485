package app.image

import kotlinx.coroutines.flow.FlowCollector

/** Forwards each emitted [ImageState] to [FileSource.updateState]. */
class StateForwarder(val owner: FileSource) : FlowCollector<ImageState> {

    override suspend fun emit(value: ImageState) {
        // Every emitted state is forwarded, repeats included; nothing is filtered here.
        owner.updateState(value)
    }
}
