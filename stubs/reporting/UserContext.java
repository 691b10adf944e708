// Stand-in for the user a remote error report is attributed to (id, user name, email).
package reporting;

public class UserContext {
    public final String id;
    public final String username;
    public final String email;

    public UserContext(String id, String username, String email) {
        this.id = id;
        this.username = username;
        this.email = email;
    }

    @Override
    public String toString() {
        return "UserContext(" + id + ")";
    }
}
