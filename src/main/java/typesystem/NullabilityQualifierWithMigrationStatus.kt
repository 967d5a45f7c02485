package typesystem

/**
 * A nullability qualifier that may be reported as a warning only.
 */
data class NullabilityQualifierWithMigrationStatus(
    val qualifier: NullabilityQualifier,
    val isForWarningOnly: Boolean = false
)
