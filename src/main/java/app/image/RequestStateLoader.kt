/*
 * Builds and runs an image request for a FileSource. Unset parts are filled from the target: the
 * painter binding becomes the target and, when no size resolver is set, also the size resolver.
 * Scale follows contentScale, and precision drops to INEXACT unless EXACT was asked for. The
 * loader's result becomes a SuccessState or an ErrorState.
 */
package app.image

import G0.ContentScaleDefaults
import N3.ErrorResult
import N3.ImageRequest
import N3.SuccessResult
import O3.Precision
import O3.Scale

suspend fun FileSource.RequestStateLoader(request: ImageRequest): ImageState {
    // Apply the target's defaults to the request.
    val imageLoader = imageLoader
    val targetRequest = request.newBuilder()
    targetRequest.target = PainterBinding(this)
    targetRequest.resolvedLifecycle = null
    targetRequest.resolvedSizeResolver = null
    targetRequest.resolvedScale = null
    val defined = request.defined

    // Update the current request's dimensions if they're unspecified.
    if (defined.sizeResolver == null) {
        targetRequest.sizeResolver = PainterBinding(this)
        targetRequest.resolvedLifecycle = null
        targetRequest.resolvedSizeResolver = null
        targetRequest.resolvedScale = null
    }
    if (defined.scale == null) {
        targetRequest.scale =
            if (contentScale == ContentScaleDefaults.Fit || contentScale == ContentScaleDefaults.Inside) {
                Scale.FIT
            } else {
                Scale.FILL
            }
    }
    // Any precision other than EXACT, including an unset one, becomes INEXACT.
    if (defined.precision != Precision.EXACT) {
        targetRequest.precision = Precision.INEXACT
    }

    // Execute the image request.
    val finalRequest = targetRequest.build()
    // Suspends until the loader returns a success or an error result.
    val result = imageLoader.execute(finalRequest)

    // Map the image result to the target's state.
    return when (result) {
        is SuccessResult -> SuccessState(toPainter(result.drawable), result)
        is ErrorResult -> ErrorState(result.drawable?.let { toPainter(it) }, result)
    }
}
