/*
 * Base over a_2 pinned to context a9.h_2.d: getContext returns it, and the constructor throws
 * IllegalArgumentException for a non-null continuation with any other context.
 */
package c9;

public abstract class g_2 extends a_2 {

    @Override
    public a9.f_2 getContext() {
        return a9.h_2.d;
    }

    public g_2(a9.d_2<Object> continuation) {
        super(continuation);
        if (continuation != null && continuation.getContext() != a9.h_2.d) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }
}
