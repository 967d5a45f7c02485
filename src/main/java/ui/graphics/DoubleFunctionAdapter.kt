package ui.graphics

import java.util.function.DoubleUnaryOperator

// Adapts a Kotlin function to DoubleUnaryOperator; every mode calls the same function.
class DoubleFunctionAdapter(val function: (Double) -> Double, val mode: Int) : DoubleUnaryOperator {
    /**
     * Returns exactly what function returns, including NaN or infinities.
     */
    override fun applyAsDouble(operand: Double): Double =
        when (mode) {
            0 -> function(operand)
            else -> function(operand)
        }
}
