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
     * Receiver and completion must be non-null.
     */
    public static final void startCoroutine(Operation receiver, Object r, Continuation completion) {
        NullChecks.checkNotNullParameter(receiver, "<this>");
        NullChecks.checkNotNullParameter(completion, "completion");
        //not intercepted
        Continuation unc = CoroutineIntrinsics.createCoroutineUnintercepted(receiver, r, completion);
        // The intercepted continuation replaces the raw one, so the resume below goes through it.
        unc = CoroutineIntrinsics.intercepted(unc);
        // The wrapped default dispatcher is passed as the resume result.
        unc.resumeWith(Dispatchers.wrap(DefaultDispatcher.INSTANCE));
    }
}
