/*
 * Appends timestamped lines to two text files per log name in a shared directory, switching
 * between them so that the kept history stays bounded. All writing goes through writeLog, which
 * does nothing until loggingEnabled is true and logDirectory is non-empty; the level methods only
 * supply the level word. clearLogFiles and exportLogs build the same two file names.
 * getTempDirectory separately finds or creates a tmp folder under the app's data directory.
 */
package app.auth;

import android.content.Context;
import android.content.pm.PackageManager;

import app.files.FileCopy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TraceLog {
    public static Boolean loggingEnabled = Boolean.FALSE;
    public static String logDirectory = null;

    /**
     * Returns the app's dataDir with /tmp appended and creates that folder with mkdirs when it is
     * absent, so a dataDir of D gives D/tmp.
     */
    public static String getTempDirectory(Context context) {
        String applicationTempDirectory;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            applicationTempDirectory = null;
            try {
                applicationTempDirectory = packageManager.getPackageInfo(packageName, 0).applicationInfo.dataDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            applicationTempDirectory = null;
        }
        if (applicationTempDirectory != null) {
            applicationTempDirectory = applicationTempDirectory + "/tmp";
        }
        File file = new File(applicationTempDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return applicationTempDirectory;
    }

    public static void logError(String context, String from, String function, String logMessage) {
        writeLog(context, from, function, "ERROR", logMessage);
    }

    public static void logInfo(String context, String from, String function, String logMessage) {
        writeLog(context, from, function, "INFO", logMessage);
    }

    public static void logWarning(String context, String from, String function, String logMessage) {
        writeLog(context, from, function, "WARNING", logMessage);
    }

    public static void clearLogFiles(String context) {
        File logFile1 = new File(logDirectory+"/java_"+context+"_1.txt");
        if (logFile1.exists()) {
            logFile1.delete();
        }
        File logFile2 = new File(logDirectory+"/java_"+context+"_2.txt");
        if (logFile2.exists()) {
            logFile2.delete();
        }
    }

    public static void logDebug(String context, String from, String function, String logMessage) {
        writeLog(context, from, function, "DEBUG", logMessage);
    }

    /**
     * The context argument is a log name, not an Android Context, so "net" gives java_net_1.txt
     * and java_net_2.txt.
     */
    public static void writeLog(String context, String from, String function, String level, String logMessage) {
        if (loggingEnabled && logDirectory != null && !logDirectory.isEmpty()) {
            String logFile1Name = logDirectory+"/java_"+context+"_1.txt";
            String logFile2Name = logDirectory+"/java_"+context+"_2.txt";
            // Write to the second file once the first one holds 10000 lines
            String currentLogFileName = logFile1Name;
            // countLines reads a whole file, so each entry costs a full read of file 1 here and of
            // file 2 after the write.
            if (countLines(logFile1Name) >= 10000) {
                currentLogFileName = logFile2Name;
            }
            File currentLogFile = new File(currentLogFileName);
            try (FileOutputStream fileOutputStream = new FileOutputStream(currentLogFile, true)) {
                // Each entry ends with \n, which countLines counts; a message with newlines of its
                // own adds more than one line.
                fileOutputStream.write((new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS", Locale.ENGLISH).format(new Date()) + " " + level + " " + from + "::" + function + " " + logMessage + "\n").getBytes());
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When the second file is full as well, it replaces the first one
            if (countLines(logFile2Name) >= 10000) {
                // For example, with file 1 at 10000 lines and file 2 at 9999, one entry brings
                // file 2 to 10000. File 2 then becomes the new file 1 and is removed, so the next
                // entry starts a fresh file 2, and 10000 to 19999 lines are kept from then on.
                new File(logFile1Name).delete();
                FileCopy.copy(new File(logFile2Name), new File(logFile1Name));
                new File(logFile2Name).delete();
            }
        }
    }

    /**
     * Copies whichever of the two log files exist into destinationPath under the same names; a
     * missing one is skipped.
     */
    public static void exportLogs(String context, String destinationPath) {
        File logFile1 = new File(logDirectory+"/java_"+context+"_1.txt");
        File exportFile1 = new File(destinationPath+"/java_"+context+"_1.txt");
        if (logFile1.exists()) {
            FileCopy.copy(logFile1, exportFile1);
        }
        File logFile2 = new File(logDirectory+"/java_"+context+"_2.txt");
        File exportFile2 = new File(destinationPath+"/java_"+context+"_2.txt");
        if (logFile2.exists()) {
            FileCopy.copy(logFile2, exportFile2);
        }
    }

    /**
     * Counts '\n' bytes in 1024-byte chunks; a file that cannot be opened counts as 0 lines, which
     * is how writeLog treats a log not yet created.
     */
    public static int countLines(String filePath) {
        int newLineCount = 0;
        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath))) {
            byte[] buffer = new byte[1024];
            newLineCount = 0;
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                for (int j = 0; j < bytesRead; j++) {
                    if (buffer[j] == '\n') {
                        newLineCount++;
                    }
                }
            }
        } catch (IOException e) {
        }
        return newLineCount;
    }
}
