package app.reader

/** Told of a tap on an image of the page (by ImageZoomBridge): the image's src and the page's href. */
fun interface ImageZoomListener {
    fun onImageZoomRequested(src: String, baseHref: String)
}
