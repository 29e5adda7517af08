package coroutines.core;

/**
 * Interface representing a continuation after a suspension point.
 */
public interface Continuation {
    /**
     * The context this continuation runs in. resumeWith passes it the result to continue with.
     */
    public CoroutineContext getContext();
    public void resumeWith(Object result);
}
