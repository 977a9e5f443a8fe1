/*
 * Passes a compressed file, a cache directory and a path straight to FileTask's constructor,
 * adding nothing of its own.
 */
package app.media.file;

import tasks.FileTask;

import java.io.File;

public final class FileTransferTask extends FileTask {
    public FileTransferTask(File compressedFile, File cacheDir, String realPath) {
        super(compressedFile, cacheDir, realPath);
    }
}
