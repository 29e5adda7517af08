/*
 * Checks that startCoroutine hands the receiver and completion to the operation, passes its result
 * to the completion once, and rejects null arguments. It also checks that combined contexts look
 * up, remove, fold and replace elements by key. Completion records every resumeWith call so the
 * single result can be checked.
 */
package coroutines.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import functions.Operation;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CoroutinesTest {
    /**
     * Keys are compared by identity, so each anonymous instance is a distinct key.
     */
    private static final CoroutineContext.Key NAME = new CoroutineContext.Key() {}, ID = new CoroutineContext.Key() {};

    private static class Value extends ContextElement {
        Value(Key key) {
            super(key);
        }
    }

    private static class Completion implements Continuation {
        final List<Object> results = new ArrayList<>();

        @Override
        public CoroutineContext getContext() {
            return EmptyContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    @Test
    public void startCoroutineRunsTheOperationAndCompletesOnce() {
        final List<Object> seen = new ArrayList<>();
        Completion completion = new Completion();
        // The operation returns a plain value, which arrives at the completion as its one result.
        CoroutineStartKt.startCoroutine(new Operation() {
            @Override
            public Object invoke(Object receiver, Object continuation) {
                seen.add(receiver);
                seen.add(continuation);
                return "done";
            }
        }, "x", completion);
        assertEquals("x", seen.get(0));
        assertSame(completion, seen.get(1));
        assertEquals(List.of("done"), completion.results);

        // Each row holds the operation, the completion, and the parameter name the
        // NullPointerException message must end with.
        for (Object[] nulls : new Object[][] {{null, completion, "<this>"}, {(Operation) (a, b) -> a, null, "completion"}}) {
            try {
                CoroutineStartKt.startCoroutine((Operation) nulls[0], "x", (Continuation) nulls[1]);
                throw new AssertionError("null was taken");
            } catch (NullPointerException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith(": " + nulls[2]));
            }
        }
    }

    @Test
    public void combinedContextGetMinusKeyFoldAndEmpty() {
        Value name = new Value(NAME), id = new Value(ID), otherName = new Value(NAME);
        CoroutineContext both = name.plus(id);
        assertSame(name, both.get(NAME));
        assertSame(id, both.get(ID));
        // Removing one key of two leaves the other element itself, not a wrapper; removing an
        // absent key returns the same context, and removing both gives EmptyContext.
        assertSame(id, both.minusKey(NAME));
        assertSame(both, both.minusKey(new CoroutineContext.Key() {}));
        assertSame(EmptyContext.INSTANCE, both.minusKey(NAME).minusKey(ID));
        // fold visits elements left to right, in the order they were added.
        assertEquals(List.of(name, id), both.fold(new ArrayList<>(), (list, e) -> {
            ((List) list).add(e);
            return list;
        }));
        // the right-hand element wins for the same key
        assertSame(otherName, both.plus(otherName).get(NAME));
        assertSame(otherName, name.plus(otherName));

        // EmptyContext adds nothing on either side of plus, and a lone element answers get only
        // for its own key.
        assertSame(name, EmptyContext.INSTANCE.plus(name));
        assertSame(name, name.plus(EmptyContext.INSTANCE));
        assertNull(EmptyContext.INSTANCE.get(NAME));
        assertNull(name.get(ID));
        assertSame(name, name.minusKey(ID));
    }
}
