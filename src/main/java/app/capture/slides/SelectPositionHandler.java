/*
 * Handles a chosen slide position by making it the current selection in the fragment's view model,
 * marked as chosen by the user. Its type, a one-argument function from Integer to Unit, matches
 * the adapter's slide callback.
 */
package app.capture.slides;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SelectPositionHandler extends Lambda<Unit> implements Function1<Integer, Unit> {

    public final SlidesDeckFragment viewModel;

    @Override
    public Unit invoke(Integer obj) {
        int position = ((Number) obj).intValue();
        SlidesDeckFragment slidesDeckFragment = this.viewModel;
        slidesDeckFragment.getViewModel().select(position, true);
        return Unit.INSTANCE;
    }

    public SelectPositionHandler(SlidesDeckFragment slidesDeckFragment) {
        // The 1 passed up is the function's arity, matching the single Integer argument.
        super(1);
        this.viewModel = slidesDeckFragment;
    }
}
