/*
 * One two-argument call, which CoroutineIntrinsics uses as a coroutine body.
 */
package functions;

/**
 * A function of two arguments.
 */
public interface Operation {
    Object invoke(Object first, Object second);
}
