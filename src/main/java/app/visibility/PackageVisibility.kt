package app.visibility

import Y8.b0_2
import Y8.c0_2
import Y8.d0_2
import Y8.h0_2

// An analog of "package" Java visibility
public object PackageVisibility : h0_2("package", false) {

    // Ordering against another visibility
    override fun a(visibility: h0_2): Int? = when {
        this === visibility -> 0
        // Never null here. Returns 1 for b0_2 or c0_2 and -1 for every other visibility.
        visibility == b0_2 ||
                visibility == c0_2 -> 1

        else -> -1
    }

    override fun b(): String = "public/*package*/"

    override fun c(): h0_2 = d0_2
}
