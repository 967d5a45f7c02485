/*
 * Wraps a SimpleType as a type parameter that is never nullable. It reports itself as non-null and
 * as a type parameter, drops the wrapper only when asked to become nullable, and keeps it through
 * delegate and attribute replacement. Substitution strips nullability from the replacement so the
 * not-null guarantee survives.
 */
package typesystem

import types.DelegatingType
import types.FlexibleType
import types.KotlinType
import types.SimpleType
import types.TypeAttributes
import types.TypeFactory
import types.TypeParameterMarker
import types.TypeUtils
import types.UnwrappedType

class DefinitelyNotNullType(override val delegate: SimpleType) : DelegatingType(), TypeParameterMarker {
    override val isMarkedNullable: Boolean
        get() = false

    override val isTypeParameter: Boolean
        get() = true

    /**
     * Asking for nullable returns the delegate made nullable, losing the wrapper; asking for
     * not-null returns this unchanged.
     */
    override fun makeNullableAsSpecified(newNullable: Boolean): SimpleType = if (newNullable) delegate.makeNullableAsSpecified(true) else this

    override fun replaceDelegate(delegate: SimpleType): DelegatingType = DefinitelyNotNullType(delegate)

    override fun substitutionResult(replacement: KotlinType): UnwrappedType {
        val substitutedType: UnwrappedType = replacement.unwrap()
        // A replacement that is neither a type parameter nor nullable, such as String, is returned
        // unchanged; String? becomes String, and T? becomes T wrapped again.
        if (!TypeUtils.isTypeParameterType(substitutedType) && !TypeUtils.isNullableType(substitutedType)) return substitutedType
        return when (substitutedType) {
            is SimpleType -> substitutedType.prepareReplacement()
            is FlexibleType -> TypeFactory.wrapEnhancement(
                TypeFactory.flexibleType(
                    substitutedType.lowerBound.prepareReplacement(),
                    substitutedType.upperBound.prepareReplacement()
                ),
                TypeFactory.enhancementOf(substitutedType)
            )
        }
    }

    // Makes the type not nullable and keeps the not-null wrapper when the original is a type parameter
    private fun SimpleType.prepareReplacement(): SimpleType {
        val result = makeNullableAsSpecified(false)
        return if (TypeUtils.isTypeParameterType(this)) DefinitelyNotNullType(result) else result
    }

    override fun replaceAttributes(newAttributes: TypeAttributes): SimpleType = DefinitelyNotNullType(delegate.replaceAttributes(newAttributes))
}
