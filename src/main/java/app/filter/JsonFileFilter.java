/*
 * Accepts any file whose name ends in ".json", case-sensitively, whatever the directory.
 */
package app.filter;

import java.io.File;
import java.io.FilenameFilter;

public final class JsonFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".json");
    }
}
