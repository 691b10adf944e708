package app.tags;

/**
 * The scope TagToggleLambda runs in: it holds the add-tags dialog whose view model records the
 * toggled tags.
 */
public final class GroupsFragmentScope {
    public final AddTagsDialog dialog;

    public GroupsFragmentScope(AddTagsDialog dialog) {
        this.dialog = dialog;
    }
}
