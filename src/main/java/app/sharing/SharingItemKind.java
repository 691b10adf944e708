package app.sharing;

/**
 * The three rows of a project's sharing popup, in the order the titles are chosen by ordinal.
 */
public enum SharingItemKind {
    DirectShare,
    ShareToGroup,
    WeblinkSharing
}
