package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

public object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {

    // Ordering against another visibility; null where there is none
    override fun compareTo(visibility: Visibility): Int? = when {
        this == visibility -> 0
        else -> when (visibility) {
            // There is no ordering against Internal, so null comes back and callers must handle it.
            Visibilities.Internal.INSTANCE -> null
            // Returns 1 for Private or PrivateToThis and -1 for the rest.
            Visibilities.Private.INSTANCE,
            Visibilities.PrivateToThis.INSTANCE,
                -> 1

            else -> -1
        }
    }

    override fun getInternalDisplayName(): String = "protected/*protected and package*/"

    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE
}
