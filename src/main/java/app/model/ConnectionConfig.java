/*
 * Connection settings type with a full constructor and a short one taking host, port, credentials
 * and a secure flag.
 */
package app.model;

public class ConnectionConfig {

    public ConnectionConfig(String host, String port, String username, String password, String team, String server, boolean secure, int timeout, int flags) {
    }

    public ConnectionConfig(String host, String port, String username, String password, boolean secure) {
    }

}
