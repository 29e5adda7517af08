/*
 * wrap returns its argument unchanged, with no conversion or check.
 */
package dispatch;

public final class Dispatchers {
    private Dispatchers() {}

    /**
     * The value that a coroutine is first resumed with: the dispatcher it starts on.
     */
    public static Object wrap(Object dispatcher) {
        return dispatcher;
    }
}
