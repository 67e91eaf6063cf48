/*
 * Routes log messages from the device code into the inherited TraceLog methods under the fixed
 * category "addon", so callers pass only class, function and message. initialize sets the
 * inherited enabled flag and the log directory taken from the context; clearLog and logTag act on
 * that same category.
 */
package app.device;

import android.content.Context;

import app.auth.TraceLog;

public class AddonLog extends TraceLog
{
    public AddonLog()
    {

    }

    public static void initialize(Context _context, Boolean enabled)
    {
        loggingEnabled  = enabled;
        logDirectory = getTempDirectory(_context);
    }


    public static void logWarn(String className, String functionName, String strTrace)
    {
        logWarning("addon", className, functionName, strTrace);
    }

    public static void logError(String className, String functionName, String strTrace)
    {
        logError("addon",className,functionName,strTrace);
    }
    public static void logDebug(String className, String functionName, String strTrace)
    {
        logDebug("addon",className,functionName,strTrace);
    }

    public static void logInfo(String className, String functionName, String strTrace)
    {
        logInfo("addon",className,functionName,strTrace);
    }

    public static void clearLog()
    {
        clearLogFiles("addon");
    }

    /**
     * Despite its name, this hands the text to exportLogs for the addon category instead of
     * writing a log line.
     */
    public static void logTag(String strTrace)
    {
        exportLogs("addon",strTrace);
    }
}
