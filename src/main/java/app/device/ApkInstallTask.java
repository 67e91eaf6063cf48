/*
 * Installs an APK in the background by running "pm install -r" through a shell after a fixed
 * ten-second delay. The constructor stores the path and context, and doInBackground does nothing
 * unless both are non-null. It then quotes the path with shellQuote, waits for the process and
 * logs the outcome. onPreExecute and onPostExecute are empty, so the caller gets no result back.
 */
package app.device;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import app.strings.StringHelper;

public class ApkInstallTask extends AsyncTask {
    public String        apkPath = null;
    public Context       context = null;

    public ApkInstallTask(String fullPath, Context context)
    {
        apkPath      = fullPath;
        this.context = context;
    }

    @Override
    public void onPreExecute ()
    {

    }

    @Override
    public Object doInBackground (Object params[])
    {
        if((apkPath != null) && (context != null))
        {
            try
            {
                // The delay comes before the command is built; an interrupt is only printed, and
                // the install still goes ahead.
                Thread.sleep(10000); // 10 s
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            String strRequest = StringHelper.startBuilder("pm install -r ").append(shellQuote(apkPath)).toString();

            String[] args = {"sh", "-c", strRequest};
            Process proc = null;
            try
            {
                proc = Runtime.getRuntime().exec(args);
                int result = proc.waitFor();
                // Only exit code 0 is logged; a nonzero exit leaves no log entry.
                if (result == 0)
                {
                    AddonLog.logInfo("Addon.java", "installApplication", " doInBackground apkPath=" + apkPath + "  OK");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                AddonLog.logError("Addon.java", "installApplication", " doInBackground apkPath=" + apkPath + " IOException");

            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                AddonLog.logError("Addon.java", "installApplication", " doInBackground apkPath=" + apkPath + " InterruptedException");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute (Object resultat)
    {
    }

    /**
     * Strips one pair of surrounding double quotes, then wraps the text in single quotes and turns
     * each embedded ' into '\'' so the shell sees one literal word. For example "a b" becomes 'a
     * b', and it's becomes 'it'\''s'. A null input becomes the text null.
     */
    private static String shellQuote(String value)
    {
        String s = String.valueOf(value);
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
        {
            s = s.substring(1, s.length() - 1);
        }
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
