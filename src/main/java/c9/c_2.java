/*
 * Abstract base over a_2 that holds a context in f, either given directly or copied from the
 * continuation, and returns it from getContext after passing it through g2.e_2.f.
 */
package c9;

public abstract class c_2 extends a_2 {
    public final a9.f_2 f;
    /**
     * Transient, so Java serialization skips it; j resets it to b_2.d.
     */
    public transient a9.d_2<Object> e;

    public c_2(a9.d_2<Object> continuation, a9.f_2 context) {
        super(continuation);
        this.f = context;
    }

    // Takes over the context of the given continuation, if any.
    public c_2(a9.d_2<Object> continuation) {
        super(continuation);
        if (continuation != null) {
            this.f = continuation.getContext();
        } else {
            this.f = null;
        }
    }

    @Override
    public a9.f_2 getContext() {
        a9.f_2 coroutineContext = this.f;
        g2.e_2.f(coroutineContext);
        return coroutineContext;
    }

    @Override
    public void j() {
        a9.d_2<Object> continuationIntercepted = this.e;
        // Nothing is handed over when e is unset or points back at this object itself.
        if (!(continuationIntercepted == null || continuationIntercepted == this)) {
            // hand the intercepted continuation back to the context's interceptor
            a9.f_2 coroutineContext = this.f;
            g2.e_2.f(coroutineContext);
            int interceptorField = a9.e_2.a;
            a9.f_2.a_2 element = coroutineContext.get(a9.e_2.a_2.a);
            g2.e_2.f(element);
            ((a9.e_2) element).v(continuationIntercepted);
        }
        // Runs in every case, so later calls see b_2.d rather than the old continuation.
        this.e = b_2.d;
    }
}
