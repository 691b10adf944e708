/*
 * Two-argument function that passes a tag title and a checked flag to onTagChecked, on the view
 * model of the dialog held by the outer GroupsFragmentScope. Its (String, Boolean) shape matches
 * the callback TagAdapter takes, so a row tap can set a tag's checked state by title.
 */
package app.tags;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TagToggleLambda extends Lambda implements Function2 {
    public final GroupsFragmentScope outer;

    public TagToggleLambda(GroupsFragmentScope groupsFragmentScope) {
        super(2);
        this.outer = groupsFragmentScope;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        Intrinsics.checkNotNullParameter(str, "tagTitle");
        AddTagsDialog addTagsDialog = this.outer.dialog;
        String str2 = AddTagsDialog.TAG;
        addTagsDialog.getViewModel().onTagChecked(str, booleanValue);
        return Unit.INSTANCE;
    }
}
