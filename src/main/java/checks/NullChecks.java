/*
 * Holds one static check that fails fast with a NullPointerException naming the parameter, so a
 * null is caught where it enters.
 */
package checks;

public final class NullChecks {
    private NullChecks() {}

    /**
     * Throws a NullPointerException naming the parameter when the value is null.
     */
    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }
}
