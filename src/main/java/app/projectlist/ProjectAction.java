package app.projectlist;

/**
 * Actions a library row reports to its fragment besides sharing. START: an upload has finished and
 * the cloud starts processing the project.
 */
public enum ProjectAction {
    START
}
