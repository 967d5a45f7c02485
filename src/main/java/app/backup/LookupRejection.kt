package app.backup

/** Why a lookup was refused: ErrorRejection or ProRequiredRejection. */
sealed class LookupRejection
