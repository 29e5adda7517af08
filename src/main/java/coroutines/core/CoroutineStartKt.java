package coroutines.core;

import dispatch.DefaultDispatcher;
import dispatch.Dispatchers;
import intrinsics.CoroutineIntrinsics;
import functions.Operation;
import checks.NullChecks;

/**
 * Creates a coroutine for the receiver, intercepts it and starts it by resuming it.
 */
public abstract class CoroutineStartKt {

    /**
     * Operation and completion must be non-null.
     */
    public static final void startCoroutine(Operation operation, Object receiver, Continuation completion) {
        NullChecks.checkNotNullParameter(operation, "<this>");
        NullChecks.checkNotNullParameter(completion, "completion");
        //not intercepted
        Continuation continuation = CoroutineIntrinsics.createCoroutineUnintercepted(operation, receiver, completion);
        // The intercepted continuation replaces the raw one, so the resume below goes through it.
        continuation = CoroutineIntrinsics.intercepted(continuation);
        // The wrapped default dispatcher is passed as the resume result.
        continuation.resumeWith(Dispatchers.wrap(DefaultDispatcher.INSTANCE));
    }
}
