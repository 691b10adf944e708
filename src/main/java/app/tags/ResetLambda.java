/*
 * Zero-argument Kotlin function that calls discardChangesAndDismiss on the dialog, the same action
 * as ResetClickListener, for callers that take a () -> Unit.
 */
package app.tags;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetLambda extends Lambda implements Function0 {
    public final AddTagsDialog fragment;

    public ResetLambda(AddTagsDialog addTagsDialog) {
        super(0);
        this.fragment = addTagsDialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        this.fragment.discardChangesAndDismiss();
        return Unit.INSTANCE;
    }
}
