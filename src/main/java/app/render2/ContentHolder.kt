/*
 * Holds a lambda, which DensityDelegate.bindSource sets when binding.
 */
package app.render2

import kotlin.jvm.internal.Lambda

class ContentHolder {
    var source: Lambda<*>? = null
}
