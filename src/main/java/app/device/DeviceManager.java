/*
 * Static device-administration helpers: installing and uninstalling packages, making a chosen app
 * the only home launcher and undoing it, setting the date and time zone, writing system settings,
 * toggling mobile data, status-bar expansion and unknown sources, and running shell commands. Most
 * helpers report success as a Boolean, catch exceptions and log through AddonLog. Shell work runs
 * "sh -c" with arguments wrapped by shellQuote. PackageInstaller requests report completion
 * through broadcasts built by createBroadcastSender. enableKioskMode stores the home packages it
 * disables in shared preferences, and disableKioskMode reads that same file and key to re-enable
 * them.
 */
package app.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import app.auth.SignatureAuth;
import app.strings.StringHelper;

public class DeviceManager
{
    /**
     * Content URI of the preferred APN row, read by getApnProperty.
     */
    public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Copies the whole stream into a new full-install PackageInstaller session in 64 KiB chunks,
	 * fsyncs it and commits. The result arrives later as an ACTION_INSTALL_COMPLETE broadcast
	 * keyed by the session id, so true only means the commit was submitted. The stream is closed
	 * in the finally block even when writing fails, and IOExceptions propagate to the caller.
	 */
	@SuppressLint("NewApi")
	public static Boolean installFromStream(Context context, InputStream apkStream) throws IOException
	{
		PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		int sessionId = packageInstaller.createSession(params);
		try (PackageInstaller.Session session = packageInstaller.openSession(sessionId))
		{
			// Writes the entry named "COSU" from offset 0; a length of -1 means the size is not
			// declared in advance.
			try (OutputStream out = session.openWrite("COSU", 0, -1))
			{
				byte[] buffer = new byte[65536];
				int c;
				while ((c = apkStream.read(buffer)) != -1)
				{
					out.write(buffer, 0, c);
				}
				session.fsync(out);
			}

			session.commit(createBroadcastSender(context, sessionId, "ACTION_INSTALL_COMPLETE"));
		}
		finally
		{
			apkStream.close();
		}
		
		return true;
	}
	
	/**
	 * Returns " (MANUFACTURER)" when this app is signed with the same certificate as the android
	 * system package; otherwise it returns an empty string.
	 */
	public static String getSignedManufacturer(Context context)
	{
		String certif = "";
		
		if(context.getPackageManager().checkSignatures("android", context.getPackageName()) == PackageManager.SIGNATURE_MATCH)
		{	// Resulta=0 si les certif sont identiques
			certif = StringHelper.startBuilder(" (").append (Build.MANUFACTURER).append (")").toString();
		}
		
		AddonLog.logDebug("Addon.java", "getSignedManufacturer", "result="+certif);
        return certif;
    }
    
	/**
	 * Returns true only if PowerManager.reboot returns without throwing; a SecurityException, for
	 * example from a missing reboot permission, gives false.
	 */
	public static Boolean reboot(Context context)
	{
		boolean bResult = false;

		try
		{
            AddonLog.logDebug("Addon.java", "reboot", "reboot");
			PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// A null reason asks for an ordinary reboot.
			powerManager.reboot(null);
            bResult = true;
		}
		catch(Exception ex)
		{
			bResult = false;
		}
		
	    return bResult;
	}
	
	/**
	 * Reads one column of the preferred APN row. It returns an empty string when the query throws,
	 * no row exists, the column is unknown or its value is null. Failures are logged as warnings
	 * and never thrown.
	 */
	public static String getApnProperty(Context context, String apnProperty)
	{
		// APN = AccessPointName
		final Cursor cursor;
		final ContentResolver contRes;
		final int intColIdx;
		
		String strEntryName = "";

		// on tente donc de récupérer la propriété souhaitée
        try
        {
			contRes = context.getContentResolver();
			cursor = contRes.query(preferApnUri, null, null, null, null);
            if (cursor.moveToFirst())
            {
            	// si on a trouvé un indice pour la prop en cours
            	// on peux demander sa récupération
            	if (-1 != (intColIdx = cursor.getColumnIndex(apnProperty)))
                {
					strEntryName = "";
	            	try
	            	{
		            	strEntryName = cursor.getString(intColIdx);
	            	}
	            	catch (Exception e)
	            	{
	            		strEntryName = "";
	            	}
	            	
	            	if (null == strEntryName)
	                {
	            		strEntryName = "";
	                }
                }
            }

            cursor.close();
        }
        catch (Exception e)
        {
        	AddonLog.logWarn("McNetworkManager", "getDefaultAccesPoint()", " Exception : " + e);
        }

        return strEntryName ;
	}

    /**
     * Looks up one of this app's string resources by name and returns null when the package or
     * resource is not found. getIdentifier returns 0 for an unknown name, and getString(0) then
     * throws NotFoundException, which the catch handles.
     */
    public static String getStringResource(Context context, String stringname)
    {
        String ret = null;

        PackageManager pm = context.getPackageManager();
        try
        {
            int stringId = 0;
            Resources res = pm.getResourcesForApplication(context.getPackageName());
            stringId = res.getIdentifier(stringname, "string", context.getPackageName());

            ret = res.getString(stringId);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * From API 24 the file is streamed into a PackageInstaller session by installFromStream. On
     * older APIs, an APK whose package name equals this app's is handed to ApkInstallTask. Any
     * other APK is installed synchronously with "pm install -r" and gives true only on exit code
     * 0. File and I/O errors on the newer path leave false.
     */
    public static Boolean installApplication(Context context, String strFullPathApk)
	{
		Boolean bRet = false;
        String strRequest = "";

        AddonLog.logInfo("Addon.java", "installApplication", " apkPath=" + SignatureAuth.getPackageNameFromApk(context, strFullPathApk) +" context.getPackageName()"+context.getPackageName());
        if (Build.VERSION.SDK_INT >= 24) // Android N and later
        {
            try
            {
                bRet = installFromStream(context, new FileInputStream(strFullPathApk));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AddonLog.logInfo("Addon.java", "installApplicationBeforeNougat", StringHelper.startBuilder(" apkPath=").append( SignatureAuth.getPackageNameFromApk(context, strFullPathApk)).append(" context.getPackageName()").append(context.getPackageName()).toString());

            // Replacing this app's own package is deferred to ApkInstallTask, which waits ten
            // seconds in the background. true is returned before that install runs.
            if (SignatureAuth.getPackageNameFromApk(context, strFullPathApk).equals(context.getPackageName()))
            {
                ApkInstallTask apk = new ApkInstallTask(strFullPathApk, context);
                apk.execute();
                bRet = true;
            }
            else
            {
                strRequest = StringHelper.startBuilder("pm install -r ").append(shellQuote(strFullPathApk)).toString();

                String[] args = {"sh", "-c", strRequest};
                Process proc;
                try
                {
                    proc = Runtime.getRuntime().exec(args);
                    int result = proc.waitFor();

                    if (result == 0)
                    {
                        bRet = true;

                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    bRet = false;
                    AddonLog.logError("Addon.java", "installApplication", " apkPath=" + strFullPathApk + " IOException");
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                    bRet = false;
                    AddonLog.logError("Addon.java", "installApplication", " apkPath=" + strFullPathApk + " InterruptedException");
                }
                AddonLog.logDebug("Addon.java", "installApplication", " apkPath=" + strFullPathApk + " result=" + bRet);
            }
        }

        return bRet;
	}

    /**
     * Below API 23 this runs "pm uninstall" and returns true only on exit code 0. From API 23 it
     * asks PackageInstaller to uninstall and returns true once the request is accepted. The
     * outcome then arrives as an ACTION_UNINSTALL_COMPLETE broadcast with request code 0.
     */
    public static Boolean uninstallApplication(Context context,String  placeapk)
    {
        Boolean bRet = false;
        String strRequest = "";
        String strToRemovePackageName = placeapk;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            strRequest = "pm uninstall " + shellQuote(strToRemovePackageName);
            String[] args = {"sh", "-c", strRequest};
            Process proc = null;
            try
            {
                proc = Runtime.getRuntime().exec(args);

                int result = proc.waitFor();

                if (result == 0)
                {
                    bRet = true;
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                bRet = false;
                AddonLog.logError("Addon.java", "uninstallApplication", " packageName=" + strToRemovePackageName + " IOException");
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                bRet = false;
                AddonLog.logError("Addon.java", "uninstallApplication", " packageName=" + strToRemovePackageName + " InterruptedException");
            }
            AddonLog.logDebug("Addon.java", "uninstallApplication", " packageName=" + strToRemovePackageName + " result=" + bRet);
        }
        else
        {
            try
            {
                context.getPackageManager().getPackageInstaller().uninstall(strToRemovePackageName, createBroadcastSender(context, 0, "ACTION_UNINSTALL_COMPLETE"));
                bRet = true;

            } catch (Exception e)
            {
                e.printStackTrace();

                bRet = false;
            }
        }

        return bRet;
    }

	/**
	 * Calls TelephonyManager.setDataEnabled(boolean) by reflection; true means the call ran
	 * without throwing. A missing method throws NoSuchMethodException, which the catch turns into
	 * false.
	 */
	public static Boolean setMobileDataEnabled(Context context, boolean enabled)
	{
        Boolean bResult = false;
        try
        {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != setDataEnabled)
            {
                setDataEnabled.invoke(telephonyService, enabled);
            }

            bResult = true;
        }
        catch (Exception e)
        {
            bResult = false;
        }

        return bResult;
    }

    /**
     * Writes INSTALL_NON_MARKET_APPS as "1" or "0" only when it differs from the current value,
     * which counts as 0 when absent. An unchanged setting returns true without writing. Any
     * exception, such as lacking permission to write secure settings, returns false.
     */
    @TargetApi(17)
    public static boolean setUnknownSources(Context context, boolean enabled)
    {
        boolean bResult = true;
        try
        {
            int nAllowed = enabled ? 1 : 0;
            int nCurrent = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
            if (nCurrent != nAllowed)
            {
                bResult = android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, String.valueOf(nAllowed));
            }
        }
        catch (Exception e)
        {
            bResult = false;
        }
        AddonLog.logInfo("Addon.java", "setUnknownSources()", " allow=" + enabled + ", result=" + bResult);

        return bResult;
    }

    /**
     * Makes lockapp the preferred home activity and disables every other home package, except the
     * settings app. It returns true only if the home intent then resolves to lockapp. Order: turn
     * off guest users, send the user home, collect the default home activities, prefer lockapp's
     * activity over them, check the resolution, save the other packages as a JSON array, then
     * disable each one. Any exception returns false.
     */
    public static boolean enableKioskMode(Context context, String lockapp)
    {
        try
        {
            setGuestUser(context,0);

            Context appContext = context.getApplicationContext();
            if(appContext!=null)
            {
                Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(i);
            }

            PackageManager packageManager = context.getPackageManager();
            {
                IntentFilter filter2 = new IntentFilter(Intent.ACTION_MAIN);
                filter2.addCategory(Intent.CATEGORY_HOME);
                filter2.addCategory(Intent.CATEGORY_DEFAULT);
                List<ComponentName> activities = new ArrayList<ComponentName>();

                ArrayList<String> homePackageNames = new ArrayList<String>();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                List<ResolveInfo> infos=context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos!=null)
                {
                    for(ResolveInfo resolve:infos)
                    {
                        activities.add(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
                        // lockapp and com.android.settings are kept out of the list to disable, so
                        // they stay enabled. They are still counted among the activities the
                        // preference is chosen from.
                        if(!resolve.activityInfo.packageName.equals(lockapp) &&
                                !resolve.activityInfo.packageName.equals("com.android.settings"))
                        {

                            homePackageNames.add(resolve.activityInfo.packageName);
                        }
                    }
                }

                ComponentName[] activitiesToEnable = new ComponentName[activities.size()];
                activitiesToEnable = activities.toArray(activitiesToEnable);
                //get default launcher
                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                intent2.addCategory(Intent.CATEGORY_HOME);
                List<ResolveInfo> infos2 = context.getPackageManager().queryIntentActivities(intent2, 0);
                String defaultLauncherPackageName = lockapp ;
                // launcher componentname that we want to set as default
                String strFilname = "";

                // Finds the class name of lockapp's home activity; if none matches, the component
                // keeps an empty class name.
                for (ResolveInfo res:infos2)
                {
                    if (res.activityInfo.packageName.equalsIgnoreCase(defaultLauncherPackageName))
                    {
                        strFilname = res.activityInfo.name;
                        break;
                    }
                }

                ComponentName launcher = new ComponentName(defaultLauncherPackageName, strFilname);


                // activitiesToEnable holds every default home activity found, lockapp's included,
                // as the set this preference is chosen from.
                packageManager.addPreferredActivity(filter2, IntentFilter.MATCH_CATEGORY_EMPTY, activitiesToEnable, launcher);

                Intent i2 = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i2, PackageManager.MATCH_DEFAULT_ONLY);

                // If another launcher still wins, nothing is saved or disabled and the method
                // returns false.
                if(resolveInfo.activityInfo.packageName.equals(lockapp))
                {


                    SharedPreferences prefs = context.getSharedPreferences(
                            "ALMEVEL_AGENT", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    JSONArray jo=new JSONArray(homePackageNames);
                    // The new list replaces any earlier one, so disableKioskMode re-enables the
                    // packages disabled by the latest successful call.
                    editor.remove("homePackageNames");
                    editor.putString("homePackageNames",jo.toString());
                    // commit writes synchronously, so the list is stored before any package is
                    // disabled.
                    editor.commit();

                    // disable the other home packages
                    for (String packname:homePackageNames)
                    {
                        // A timeout of -1 makes launchCommand start the shell without waiting, so
                        // a failing pm disable is not noticed here.
                        launchCommand("pm disable " + shellQuote(packname), "", -1);
                    }
                }
                else
                {
                    return false;

                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;


        }

        return true;
    }
    
    /**
     * Parses date as dd/MM/yyyy HH:mm:ss in the default time zone, turns off automatic time on API
     * 17+ and sets the system clock through AlarmManager. It returns false only on a parse error.
     * Other exceptions, such as a SecurityException from setTime, propagate to the caller.
     */
    @SuppressLint("NewApi")
	public static Boolean synchronizeDate(Context context, int local, String date)
	{
		Boolean bRet = false;
	    Date heureLocale = null;
	    Calendar cal;

		/* Format attendu dd/MM/yyyy HH:mm:ss  */
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
		try {
          	heureLocale = simpleDateFormat.parse(date);
          	
          	// When local is not 1, the parsed instant is moved forward by the current zone offset.
          	// Example: 10:00:00 parsed in a UTC+1 zone is 09:00 UTC; adding 3600 s gives 10:00
          	// UTC, which is 11:00 local.
          	if (1 != local)
          	{
            	TimeZone tz = TimeZone.getDefault();
            	Date now = new Date();
            	// getOffset gives milliseconds, including daylight saving; the value is reduced to
            	// seconds for the log and multiplied back when applied.
            	int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
            	AddonLog.logInfo("Addon.java", "synchroDate",  "[SYNCHRODATE] offsetFromUtc =" + offsetFromUtc);
            	
            	/* Ajout du decalage time zone     */
            	heureLocale.setTime( heureLocale.getTime( )  + offsetFromUtc * 1000 ) ;
            	AddonLog.logInfo("Addon.java", "synchroDate",  "[SYNCHRODATE] heureLocale == 0 dateToSet= " + heureLocale.toString());
          	}
          	
          	// Calendar.MONTH is zero-based, so the logged month is one less than the calendar
          	// month.
          	AddonLog.logInfo("Addon.java", "synchroDate",
         			"BEFORE Calendar[" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
         			   + "/" + Calendar.getInstance().get(Calendar.MONTH)
         			   + "/" + Calendar.getInstance().get(Calendar.YEAR)
         			   + " " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
         			   + ":" + Calendar.getInstance().get(Calendar.MINUTE)
         			   + ":" + Calendar.getInstance().get(Calendar.SECOND) + "]");
         	
         	cal = Calendar.getInstance();
         	cal.setTime(heureLocale);
         	AddonLog.logInfo("Addon.java", "synchroDate",
         			"AFTER  calendar[" + cal.get(Calendar.DAY_OF_MONTH)
         			   + "/" + cal.get(Calendar.MONTH)
         			   + "/" + cal.get(Calendar.YEAR)
         			   + " " + cal.get(Calendar.HOUR_OF_DAY)
         			   + ":" + cal.get(Calendar.MINUTE)
         			   + ":" + cal.get(Calendar.SECOND) + "]");
         	
         	if (Build.VERSION.SDK_INT >= 17)
         	{
				try 
	         	{
					// Automatic time is switched off before the clock is set, so network time does
					// not replace the value written below; a failure here is ignored.
					Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0); 
	         	} 
	         	catch (Exception e) 
	         	{
	
	         	}
         	}

         	AlarmManager am;
			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.setTime(cal.getTimeInMillis()); 
			bRet = true;
        	       	
		} 
		catch (ParseException e) 
		{
			AddonLog.logWarn("Addon.java", "synchroDate", "ParseException");
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Wraps a broadcast of a bare Intent with the given action in a PendingIntent and returns its
	 * IntentSender. intentCode is the request code. With flags 0, an existing matching
	 * PendingIntent is reused.
	 */
	public static IntentSender createBroadcastSender(Context context, int intentCode, String action)
	{
		return PendingIntent.getBroadcast(context, intentCode, new Intent(action), 0).getIntentSender();
	}    

	/**
	 * Turns off automatic time zone on API 17+ and sets strTimeZone, an ID such as Europe/Paris,
	 * through AlarmManager. Any exception, including an unknown ID or a missing permission, gives
	 * false.
	 */
	@SuppressLint("NewApi")
	public static Boolean setTimeZone(String strTimeZone, Context context)
	{
        Boolean bRet = false;

        try
        {
	        if (Build.VERSION.SDK_INT >= 17)
	        {
	            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
	        }
	        
			AlarmManager am;
			
			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.setTimeZone(strTimeZone);
            AddonLog.logDebug("Addon.java", "setTimeZone", "set timezone " + strTimeZone + " OK");
            bRet = true;
        }
        catch( Exception e)
        {
            bRet = false;
            AddonLog.logWarn("Addon.java", "setTimeZone", "Exception");
            e.printStackTrace();
        }
        		
	    return bRet;
	}

    /**
     * Handles commands of exactly five space-separated words whose second word is put, such as
     * "settings put global adb_enabled 0". The value is written through the Settings API to the
     * global, system or secure table. A successful write gives the list ["0","0"]. Otherwise the
     * whole command goes to launchCommand: on older APIs, for other shapes, for an unknown table
     * or for a failed write.
     */
    @SuppressLint("NewApi")
    public static List launchCommandSettings(String strCommand, String startFolder, long timeout,Context context)
    {

        AddonLog.logDebug("Addon.java","launchCommandSettings"," param ["+strCommand+"]");
        Boolean bResult=false;
        if (Build.VERSION.SDK_INT >= 17)
        {
            try
            {
                String mand[] = strCommand.split(" ");
                // The first word is not checked. A value containing spaces splits into more than
                // five words and falls through to the shell.
                if(mand!=null && mand.length==5 && mand[1].equalsIgnoreCase("put"))
                {
                    if(mand[2].equalsIgnoreCase("global"))
                    {
                        bResult = Settings.Global.putString(context.getContentResolver(),  mand[3],  mand[4]);
                    }
                    else if(mand[2].equalsIgnoreCase("system"))
                    {
                        bResult = Settings.System.putString(context.getContentResolver(),  mand[3],  mand[4]);
                    }
                    else if(mand[2].equalsIgnoreCase("secure"))
                    {
                        bResult =Settings.Secure.putString(context.getContentResolver(),  mand[3],  mand[4]);
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }

        AddonLog.logDebug("Addon.java","launchCommandSettings"," bResult ["+bResult+"]");
        List listResult=null;
        if(bResult)
        {
            List<String> resultList = new ArrayList<String>();
            // Two entries mirror the shape launchCommand returns, so the log line below can read
            // indexes 0 and 1.
            resultList.add(String.valueOf(0));
            resultList.add(String.valueOf(0));
            listResult=resultList;
        }
        else
        {
            listResult=launchCommand(strCommand,startFolder,timeout);
        }
        AddonLog.logDebug("Addon.java", "Addon::launchCommandSettings", "  resultList [ "+listResult.get(0)+","+listResult.get(1)+"]");


        return listResult;
    }



	/**
	 * Runs "pm enable" without waiting and returns true whatever the command's outcome.
	 */
	public static boolean enablePackage(Context context, String packageName) 
	{
        launchCommand("pm enable "+shellQuote(packageName),"",-1);

		return true;

	}

	/**
	 * Runs "pm disable" without waiting and returns true whatever the command's outcome.
	 */
	public static boolean disablePackage(Context context, String packageName)
	{
        launchCommand("pm disable "+shellQuote(packageName),"",-1);

		return true;
	}

    /**
     * Strips one pair of surrounding double quotes, then wraps the text in single quotes and turns
     * each embedded ' into '\'' so the shell sees one literal word. For example "com.a" becomes
     * 'com.a'.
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

	/**
	 * Runs strCommand with sh -c, in startFolder when one is given, and returns two strings:
	 * whether it ran ("1" or "0") and its exit code. Any timeout other than -1 waits for the
	 * process to exit, and ran is 1 unless the exit code is 127. With -1 the process is started
	 * and left running, and the result is ["1","0"]. An exception while starting or waiting gives
	 * ["0","0"].
	 */
	public static List launchCommand(String strCommand, String startFolder,long timeout)
	{
		long ran = 0;
		long exitCode = 0;
        long result = 0;


        String[] args = {"sh", "-c", strCommand};
		AddonLog.logDebug("Addon.java","launchCommand"," param ["+strCommand+","+startFolder+","+timeout+"]");
        try
        {
            Process proc;

            if ((startFolder == null) || (startFolder.length() == 0) )
            {
                proc=Runtime.getRuntime().exec(args);
            }
            else
            {
                 proc = Runtime.getRuntime().exec(args,null,new File(startFolder));
            }

            
            
            if (-1 != timeout)
            {
                result = proc.waitFor();
                // the command has ended: this closes its streams
                proc.destroy();
                // 127: the shell could not find the command
                if (127 != result)
                {
                    ran = 1;
                }
            }
            else
            {
                // do not wait for the process
                result = 0;
                ran = 1;
            }
            
            exitCode = result;
            
             
        }
        catch (Exception e)
        {

        }


        List<String> resultList = new ArrayList<String>();

        resultList.add(String.valueOf(ran));
        resultList.add(String.valueOf(exitCode));
        AddonLog.logDebug("Addon.java", "Addon::launchCommand", "  resultList [ "+resultList.get(0)+","+resultList.get(1)+"]");

		return resultList;
	}

    /**
     * Writes guest_user_enabled in the global settings: 0 when entering kiosk mode, 1 when leaving
     * it. Returns false below API 17 or when the write throws.
     */
    @TargetApi(17)
    public static boolean setGuestUser(Context context, int nValue)
    {
        boolean bRet = false;

        if (Build.VERSION.SDK_INT >= 17)
        {
                try
                {
                    bRet = Settings.Global.putInt(context.getContentResolver(), "guest_user_enabled", nValue);
                    AddonLog.logDebug("Addon.java", "setGuestUser", "Settings.Global.putInt PASSED");
                }
                catch (Exception e)
                {
                    AddonLog.logDebug("Addon.java", "setGuestUser", "Settings.Global.putInt ERROR");
                    e.printStackTrace();
                }
        }
        return bRet;
    }

    /**
     * Turns guest users back on and re-enables each home package saved by enableKioskMode. With no
     * saved list or unreadable JSON, nothing is enabled. It returns true in every case and leaves
     * the saved list in place.
     */
    public static boolean disableKioskMode(Context context)
    {
        try
        {
            setGuestUser(context,1);
        	
            SharedPreferences prefs = context.getSharedPreferences(
                "ALMEVEL_AGENT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            ArrayList<String> homePackageNamestmp = new ArrayList<String>();

            String par = prefs.getString("homePackageNames", "NOPREFSAVED");
            // matches treats the sentinel as a regex; it has no special characters, so this acts
            // as an exact comparison.
            if (par.matches("NOPREFSAVED") == true)
            {
                homePackageNamestmp = new ArrayList<String>();
            }
            else
            {
                try
                {
                    JSONArray array = new JSONArray(par);
                    for (int i = 0; i < array.length(); i++)
                    {
                        homePackageNamestmp.add(array.getString(i));
                    }
                }
                catch (JSONException e)
                {
                    homePackageNamestmp = new ArrayList<String>();
                }
            }

            for (String packname : homePackageNamestmp)
            {
                enablePackage(context, packname);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }



     return true;
    }

    /**
     * Calls StatusBarManager.disable(int) by reflection on the "statusbar" service. It passes
     * DISABLE_EXPAND to block pulling down the status bar, or DISABLE_NONE to lift the
     * restriction. Returns false when the service, method or field cannot be reached or the call
     * throws, for instance without the status-bar permission.
     */
    public static boolean allowStatusBarExpansion(final Context context, final boolean enabled)
    {
        try
        {
            Object service  = context.getSystemService("statusbar");
            Class<?> statusbarManager = service.getClass();
            int allow_disable_expand;
            Method disablestatus = statusbarManager.getMethod("disable", int.class);
            disablestatus.setAccessible(true);
            allow_disable_expand = !enabled ? statusbarManager.getField("DISABLE_EXPAND").getInt(null) : statusbarManager.getField("DISABLE_NONE").getInt(null);
            disablestatus.invoke(service, allow_disable_expand);

            AddonLog.logInfo("addon","allowStatusBarExpansion",                    "Status bar expansion is " + (enabled ? "enabled" : "disabled"));
            return true;

        }
        catch(  Exception e)
        {
            AddonLog.logInfo("addon","allowStatusBarExpansion", StringHelper.startBuilder("Status bar exception : ").append(e.getMessage()).toString());

            return false;
        }
    }

}
