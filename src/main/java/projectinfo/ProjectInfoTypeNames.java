package projectinfo;

/**
 * The info types of ProjectInfoDialog, by number and by the name the dialog reads from its
 * arguments.
 */
public final class ProjectInfoTypeNames {
    public static final int TAG = 0;
    public static final int INTENTION = 1;

    private ProjectInfoTypeNames() {
    }

    public static String nameOf(int type) {
        return type == INTENTION ? "INTENTION" : "TAG";
    }
}
