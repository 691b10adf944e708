package app.errors;

/**
 * A video trim that could not be completed: the trimmer failed, or the result could not replace
 * or become a project.
 */
public class TrimException extends Exception {
    public TrimException() {
        super();
    }

    public TrimException(String message) {
        super(message);
    }

    public TrimException(Throwable cause) {
        super(cause);
    }
}
