/*
 * A single stateless instance whose only behaviour is the fixed text returned by toString.
 */
package dispatch;

/**
 * The dispatcher that a coroutine starts with.
 */
public final class DefaultDispatcher {
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {}

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
