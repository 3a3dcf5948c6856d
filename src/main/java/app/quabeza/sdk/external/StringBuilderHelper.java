package app.quabeza.sdk.external;

/**
 * Appends a string and a separator character and returns the resulting text.
 */
public abstract class StringBuilderHelper {
    public static String appendWithSeparator(StringBuilder sb, String s, char sep) {
        // sb is mutated, and the result includes its earlier contents, not only s.
        return sb.append(s).append(sep).toString();
    }
}
