package app.graphics;

import androidx.compose.ui.graphics.Color;

/**
 * Utility helpers operating on primitive Color long values to build hash values.
 */
public abstract class ColorHashing {
    /**
     * Compute hash using color hashCode and a seed and multiplier.
     */
    public static int hashColor(long color, int seed, int multiplier) {
        // Overflow wraps in int arithmetic; e.g. hash 10, seed 1, multiplier 31 gives 341.
        return (Color.hashCode_impl(color) + seed) * multiplier;
    }
}
