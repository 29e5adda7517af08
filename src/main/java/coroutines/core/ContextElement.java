/*
 * Abstract coroutine context element that stores its key and passes get, minusKey, plus and fold
 * to the shared default element implementations, so a subclass only supplies its own state.
 */
package coroutines.core;

import functions.Operation;
import checks.NullChecks;

/**
 * Base class for context elements, holding the element's key.
 */
public abstract class ContextElement implements CoroutineContext.Element {
    private final Key key;

    /**
     * A null key is rejected by the check before assignment, so getKey never returns null.
     */
    public ContextElement(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext.Element get(Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }
}
