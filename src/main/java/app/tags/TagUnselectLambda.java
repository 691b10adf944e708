/*
 * One-argument function that takes a tag title and calls onTagChecked with false, on the view
 * model of the dialog held by the outer TagsFragmentScope. Its shape fits the title callback
 * SelectedTagAdapter takes. Because it always passes false, a tap sets the tag unchecked rather
 * than toggling it.
 */
package app.tags;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TagUnselectLambda extends Lambda implements Function1 {
    public final TagsFragmentScope outer;

    public TagUnselectLambda(TagsFragmentScope tagsFragmentScope) {
        super(1);
        this.outer = tagsFragmentScope;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "tagTitle");
        AddTagsDialog addTagsDialog = this.outer.dialog;
        String str2 = AddTagsDialog.TAG;
        addTagsDialog.getViewModel().onTagChecked(str, false);
        return Unit.INSTANCE;
    }
}
