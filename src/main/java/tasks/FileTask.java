/*
 * Immutable holder for a compressed file, a cache directory and a path string, fixed at
 * construction.
 */
package tasks;

import java.io.File;

public class FileTask {
    public final File compressedFile;
    public final File cacheDir;
    public final String realPath;

    public FileTask(File compressedFile, File cacheDir, String realPath) {
        this.compressedFile = compressedFile;
        this.cacheDir = cacheDir;
        this.realPath = realPath;
    }
}
