/*
 * Builds continuations that run an Operation as a coroutine body and pass its return value to a
 * completion. intercepted passes a continuation back unchanged.
 */
package intrinsics;

import coroutines.core.Continuation;
import coroutines.core.CoroutineContext;
import functions.Operation;

public final class CoroutineIntrinsics {
    private CoroutineIntrinsics() {}

    /**
     * A continuation that, when resumed, runs the operation with the receiver and the completion
     * and hands its result on to the completion. It can be resumed once.
     */
    public static Continuation createCoroutineUnintercepted(final Operation operation, final Object receiver, final Continuation completion) {
        return new Continuation() {
            // Enforces the one-shot rule: a second resumeWith throws before the operation can run
            // again.
            private boolean resumed;

            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                if (resumed) throw new IllegalStateException("Already resumed");
                resumed = true;
                // The value given to resumeWith isn't passed on. The operation gets the receiver
                // and the completion, and whatever it returns goes to the completion's resumeWith.
                completion.resumeWith(operation.invoke(receiver, completion));
            }
        };
    }

    /**
     * The continuation as its context's dispatcher runs it; no context here holds an interceptor,
     * so it runs as it is.
     */
    public static Continuation intercepted(Continuation continuation) {
        return continuation;
    }
}
