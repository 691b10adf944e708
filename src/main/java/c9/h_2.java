/*
 * Extends c_2 with a fixed arity, stored in g and reported by e. toString uses s_2.a.a(this) when
 * the inherited field d is null, otherwise the superclass text.
 */
package c9;

import app.collections.s_2;

public abstract class h_2 extends c_2 implements i9.g_2<Object> {
    public final int g;

    public h_2(int arity, a9.d_2<Object> continuation) {
        super(continuation);
        g = arity;
    }

    @Override
    public int e() {
        return g;
    }

    @Override
    public String toString() {
        String text;
        if (d == null) {
            text = s_2.a.a(this);
            g2.e_2.g(text, "Reflection.renderLambdaToString(this)");
        } else {
            text = super.toString();
        }
        return text;
    }
}
