package ui.tutorial

/** How a tutorial card is coloured: the slide's main card stands out, the others are plain. */
internal enum class CardVariant { HIGHLIGHT, PLAIN }
