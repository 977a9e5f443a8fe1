package f0;

public final class HashHelper {
    /** Adds the string's hash to the running hash, then multiplies by the given factor. */
    public static int combine(int hash, int multiplier, String value) {
        return (hash + value.hashCode()) * multiplier;
    }
}
