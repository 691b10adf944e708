package app.tags;

/**
 * The scope TagUnselectLambda runs in: it holds the add-tags dialog whose view model records the
 * removed tags.
 */
public final class TagsFragmentScope {
    public final AddTagsDialog dialog;

    public TagsFragmentScope(AddTagsDialog dialog) {
        this.dialog = dialog;
    }
}
