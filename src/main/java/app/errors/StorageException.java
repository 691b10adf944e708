package app.errors;

import java.io.IOException;

/**
 * A trim that failed because the selected storage could not be read or written.
 */
public class StorageException extends TrimException {
    public StorageException(IOException cause) {
        super(cause);
    }
}
