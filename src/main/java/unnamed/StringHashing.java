package unnamed;

public abstract class StringHashing {
    /**
     * Return combined hash for a String using hashCode and an additional mix value.
     */
    public static int hashString(String s, int additive, int multiplier) {
        // A null s throws NullPointerException; e.g. hash 2, additive 3, multiplier 31 gives 155.
        return (s.hashCode() + additive) * multiplier;
    }
}
