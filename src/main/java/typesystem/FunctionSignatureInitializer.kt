/*
 * Records one fixed signature description into a PendingImport builder, with the branch chosen by
 * the variant number given at construction. Being a (PendingImport) -> Unit, an instance can be
 * passed wherever such a callback is expected and repeats its calls on each invoke. Every
 * parameter and returns call passes functionName first, followed by the qualifiers for that
 * position. The builder receives the calls in the order they are written.
 */
package typesystem

import primitives.PrimitiveType

/**
 * functionName is forwarded into every parameter and returns call; variant picks the branch and is
 * not range-checked here.
 */
class FunctionSignatureInitializer(
    private val functionName: String,
    private val variant: Int
) : (PendingImport) -> Unit {
    override fun invoke(builder: PendingImport) {
        // Several variants produce identical calls. Variants 1, 2, 5, 6 and 25 each add one
        // NOT_PLATFORM parameter, and variants 3, 4, 7, 8, 9 and 10 each add one NOT_PLATFORM
        // return.
        when (variant) {
            // One parameter call with two qualifiers, unlike variant 27, which makes two separate
            // parameter calls with one qualifier each.
            0 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM, Qualifiers.NOT_PLATFORM)
            1 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
            2 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
            3 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            4 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            5 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
            6 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
            7 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            8 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            9 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            10 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            11 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM, Qualifiers.NOT_PLATFORM, Qualifiers.NOT_PLATFORM)
            // Variants 12, 13, 16 and 18 all record two NOT_PLATFORM parameters and a NULLABLE
            // return.
            12 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returns(functionName, Qualifiers.NULLABLE)
            }
            13 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returns(functionName, Qualifiers.NULLABLE)
            }
            14 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                // Boolean returns go through returnsPrimitive without functionName; variants 14,
                // 17, 23 and 24 differ only in the parameters recorded before it.
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
            15 -> builder.parameter(
                functionName,
                Qualifiers.NOT_PLATFORM,
                Qualifiers.NOT_PLATFORM,
                Qualifiers.NOT_PLATFORM,
                Qualifiers.NOT_PLATFORM
            )
            16 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returns(functionName, Qualifiers.NULLABLE)
            }
            17 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM, Qualifiers.NOT_PLATFORM)
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
            18 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returns(functionName, Qualifiers.NULLABLE)
            }
            // Variants 19 to 21 are the only ones using NOT_NULLABLE; 19 and 21 pair it with
            // NOT_PLATFORM in a single call.
            19 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM, Qualifiers.NOT_NULLABLE)
            20 -> builder.returns(functionName, Qualifiers.NOT_NULLABLE)
            21 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM, Qualifiers.NOT_NULLABLE)
            // Unlike 12, 13, 16 and 18, variant 22 records only the NULLABLE return with no
            // parameters.
            22 -> builder.returns(functionName, Qualifiers.NULLABLE)
            23 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
            24 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
            25 -> builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
            26 -> builder.returns(functionName, Qualifiers.NOT_PLATFORM, Qualifiers.NOT_PLATFORM)
            27 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
            }
            28 -> {
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            }
            else -> {
                // Any unlisted variant, including negative numbers and those above 28, records two
                // NOT_PLATFORM parameters and a NOT_PLATFORM return.
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.parameter(functionName, Qualifiers.NOT_PLATFORM)
                builder.returns(functionName, Qualifiers.NOT_PLATFORM)
            }
        }
    }
}
