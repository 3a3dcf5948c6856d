/*
 * Maps permission states to integer codes and back.
 */
package app.quabeza.sdk.internal.analytics

internal enum class PermissionState(val value: Int) {
    NONE(-1),
    REQUESTED(0),
    GRANTED(1),
    DENIED(2);

    companion object {
        /**
         * Any unlisted code, including -1, gives NONE; for example, fromValue(7) returns NONE.
         */
        fun fromValue(state: Int): PermissionState = when (state) {
            0 -> REQUESTED
            1 -> GRANTED
            2 -> DENIED
            else -> NONE
        }
    }
}
