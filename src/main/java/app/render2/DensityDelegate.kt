package app.render2

import kotlin.jvm.internal.Lambda
import units.Density

class DensityDelegate : Density {
    var binding: ContentHolder? = null
    var fallback: DensitySource = DensitySources.EMPTY

    /**
     * Both values are read from fallback on every call, so replacing fallback takes effect at
     * once.
     */
    override fun fontScale(): Float = fallback.current().fontScale()

    override fun density(): Float = fallback.current().density()

    /**
     * Wraps [source] in a new [ContentHolder] and keeps it as the current binding.
     */
    fun bindSource(source: (Any?) -> Unit): ContentHolder {
        val binding = ContentHolder()
        // The cast throws unless source is a Lambda.
        binding.source = source as Lambda<*>
        this.binding = binding
        return this.binding!!
    }
}
