/*
 * Singleton coroutine context that holds no elements. Lookups find nothing, folding returns the
 * starting value unchanged, removing a key returns this same instance, and adding a context yields
 * that context itself.
 */
package coroutines.core;

import java.io.Serializable;

import functions.Operation;
import checks.NullChecks;

/**
 * An empty coroutine context.
 */
public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {}

    /**
     * The key is still checked for null even though no element can ever be found.
     */
    @Override public Element get(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        NullChecks.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        return this;
    }


    @Override
    public CoroutineContext plus(CoroutineContext context) {
        NullChecks.checkNotNullParameter(context, "context");
        // Returning the argument unchanged makes this instance the identity for plus.
        return context;
    }

    @Override
    public int hashCode() {
        // Fixed at 0 because the single instance carries no state.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

}
