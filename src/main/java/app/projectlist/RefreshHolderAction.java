/*
 * A no-argument Kotlin function that calls startUpload on the holder captured at construction
 * whenever it is invoked, and then returns Unit.
 */
package app.projectlist;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefreshHolderAction extends Lambda<Unit> implements Function0<Unit> {
    public final ProjectViewHolder holder;

    public RefreshHolderAction(ProjectViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public Unit invoke() {
        this.holder.startUpload();
        return Unit.INSTANCE;
    }
}
