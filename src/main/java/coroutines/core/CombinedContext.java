/*
 * combine folds both sides into one insertion-ordered map, so elements from the right overwrite
 * those from the left. of then reduces the result: no elements give the empty context and one
 * element gives that element itself. A CombinedContext therefore always holds at least two
 * elements, and minusKey keeps this true by going through of again.
 */
package coroutines.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import functions.Operation;

/**
 * A context of two or more elements, kept in the order they were added.
 */
final class CombinedContext implements CoroutineContext {
    private final Map<Key, Element> elements;

    private CombinedContext(Map<Key, Element> elements) {
        // Wrapped read-only so that the instance, which is handed around as a context, cannot
        // change.
        this.elements = Collections.unmodifiableMap(elements);
    }

    static CoroutineContext combine(CoroutineContext left, CoroutineContext right) {
        Operation put = new Operation() {
            @Override
            public Object invoke(Object map, Object element) {
                Map<Key, Element> elements = (Map<Key, Element>) map;
                // removed first, so that a replaced element moves to the end
                elements.remove(((Element) element).getKey());
                elements.put(((Element) element).getKey(), (Element) element);
                return elements;
            }
        };
        // Left is folded first, then right. Example: left {A1, B} plus right {A2} gives B then A2.
        return of((Map<Key, Element>) right.fold(left.fold(new LinkedHashMap<Key, Element>(), put), put));
    }

    private static CoroutineContext of(Map<Key, Element> elements) {
        if (elements.isEmpty()) return EmptyContext.INSTANCE;
        if (elements.size() == 1) return elements.values().iterator().next();
        return new CombinedContext(elements);
    }

    @Override
    public Element get(Key key) {
        return elements.get(key);
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        Object accumulated = initial;
        for (Element element : elements.values()) accumulated = operation.invoke(accumulated, element);
        return accumulated;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return combine(this, context);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        // Returns the same instance when the key is absent, instead of building a copy.
        if (!elements.containsKey(key)) return this;
        Map<Key, Element> rest = new LinkedHashMap<>(elements);
        rest.remove(key);
        return of(rest);
    }
}
