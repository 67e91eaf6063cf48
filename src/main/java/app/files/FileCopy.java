package app.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copy used by TraceLog to roll and export its log files.
 */
public class FileCopy {
    /**
     * Copies the file from onto to, replacing it; a failure is printed, not thrown.
     */
    public static void copy(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
