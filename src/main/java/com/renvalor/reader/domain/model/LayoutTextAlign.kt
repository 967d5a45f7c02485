package com.renvalor.reader.domain.model

import kotlinx.serialization.Serializable

/** Text alignment of the page layout; AUTO leaves it to the engine. */
@Serializable
enum class LayoutTextAlign {
    AUTO,
    LEFT,
    JUSTIFY
}
