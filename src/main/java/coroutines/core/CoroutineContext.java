/*
 * Contexts are immutable sets keyed by Key and joined with plus. A single Element is itself a
 * context, and two or more elements go into a CombinedContext. DefaultImpls gives the one-element
 * behaviour for implementing classes to call, and it routes plus to CombinedContext.combine.
 */
package coroutines.core;

import functions.Operation;

/**
 * A set of elements, at most one for each key.
 */
public interface CoroutineContext {
    /**
     * The element for the key, or null.
     */
    Element get(Key key);

    /**
     * Calls operation(accumulated, element) for each element, starting from initial.
     */
    Object fold(Object initial, Operation operation);

    /**
     * The elements of this context and of the other, the other's winning for the same key.
     */
    CoroutineContext plus(CoroutineContext context);

    /**
     * This context without the element for the key.
     */
    CoroutineContext minusKey(Key key);

    interface Key {
    }

    /**
     * A context of one element.
     */
    interface Element extends CoroutineContext {
        Key getKey();

        final class DefaultImpls {
            private DefaultImpls() {}

            public static Element get(Element element, Key key) {
                // Keys are matched with equals, so a key type that keeps Object's equals matches
                // only itself.
                return element.getKey().equals(key) ? element : null;
            }

            public static Object fold(Element element, Object initial, Operation operation) {
                return operation.invoke(initial, element);
            }

            public static CoroutineContext minusKey(Element element, Key key) {
                // Removing the element's own key leaves EmptyContext; any other key returns the
                // element unchanged.
                return element.getKey().equals(key) ? EmptyContext.INSTANCE : element;
            }

            public static CoroutineContext plus(Element element, CoroutineContext context) {
                return CombinedContext.combine(element, context);
            }
        }
    }
}
