package app.graphics;

import androidx.compose.ui.graphics.Color;

/**
 * String representation helpers for Color primitives.
 */
public abstract class ColorStrings {
    /**
     * Append String representation of color to provided builder and return builder for chaining.
     */
    public static StringBuilder appendColor(long color, StringBuilder sb, String suffix) {
        // sb is modified in place and the same instance is returned, so chained appends follow
        // suffix.
        return sb.append(Color.toString_impl(color)).append(suffix);
    }
}
