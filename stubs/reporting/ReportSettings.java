// Stand-in for a setting of the remote error-reporting service; it only holds its one flag.
package reporting;

public class ReportSettings {
    /** The one flag callers pass (false); its effect belongs to the real service. */
    public final boolean flag;

    public ReportSettings(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "ReportSettings(" + flag + ")";
    }
}
