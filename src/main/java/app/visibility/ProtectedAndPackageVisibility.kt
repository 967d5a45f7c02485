package app.visibility

import Y8.Y_2
import Y8.b0_2
import Y8.c0_2
import Y8.d0_2
import Y8.h0_2

public object ProtectedAndPackageVisibility : h0_2("protected_and_package", true) {

    // Ordering against another visibility; null where there is none
    override fun a(visibility: h0_2): Int? = when {
        this == visibility -> 0
        else -> when (visibility) {
            // There is no ordering against Y_2, so null comes back and callers must handle it.
            Y_2 -> null
            // Returns 1 for b0_2 or c0_2 and -1 for the rest.
            b0_2,
            c0_2,
                -> 1

            else -> -1
        }
    }

    override fun b(): String = "protected/*protected and package*/"

    override fun c(): h0_2 = d0_2
}
