package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

// An analog of "package" Java visibility
public object PackageVisibility : Visibility("package", false) {

    // Ordering against another visibility
    override fun compareTo(visibility: Visibility): Int? = when {
        this === visibility -> 0
        // Never null here. Returns 1 for Private or PrivateToThis and -1 for every other visibility.
        visibility == Visibilities.Private.INSTANCE ||
                visibility == Visibilities.PrivateToThis.INSTANCE -> 1

        else -> -1
    }

    override fun getInternalDisplayName(): String = "public/*package*/"

    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE
}
