package app.collections;

import intrinsics.Intrinsics;

import java.io.Serializable;

public abstract class Lambda<R> implements FunctionWithArity<R>, Serializable {

    public final int arity;

    /**
     * The arity is fixed here and returned by getArity, which SafeCast uses to match FunctionN
     * casts.
     */
    public Lambda(int i) {
        this.arity = i;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String renderLambdaToString = Reflection.factory.renderLambdaToString(this);
        Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "Reflection.renderLambdaToString(this)");
        return renderLambdaToString;
    }
}
