/*
 * Drives the binder that RemoteService returns with raw transaction codes, as the managing agent
 * would, and checks each reply and its effect on the Robolectric device. Before each test the pm
 * command record is deleted, the caller is authorised through AppStart and the service is bound
 * afresh; after each test the static TraceLog switches are reset. Replies are read past their
 * exception header, and a null parcel means the call was refused. Calls that run pm are checked
 * through the lines those commands leave in the file named by PM_STUB_LOG, which is polled where
 * the app does not wait for pm.
 */
package app.device;

import static app.start.AppStart.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.StatusBarManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.auth.TraceLog;
import app.resources.StringIds;
import app.start.AppStart;

import com.almevel.addon.AddonDeviceAdminActivity;
import com.almevel.addon.AddonDeviceAdminReceiver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The agent's calls through the binder that RemoteService returns.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    /**
     * The environment variable must be set before the class loads, since Paths.get cannot take a
     * null name and the whole class would fail to initialise.
     */
    private static final Path PM_CALLS = Paths.get(System.getenv("PM_STUB_LOG"));

    /**
     * A fresh binder per test, so no state held by one RemoteServiceStub instance carries over.
     */
    private IBinder binder;

    @Before
    public void bind() throws Exception {
        // Starts each test with no recorded pm calls, so pmCalls() shows only what the test itself
        // caused.
        Files.deleteIfExists(PM_CALLS);
        AppStart.authoriseCaller();
        binder = AppStart.bindRemoteService();
    }

    @After
    public void stopLogging() {
        // TraceLog's switches are static and outlive a test; without this reset, a test that
        // turned logging on would keep writing logs in every later test.
        TraceLog.loggingEnabled = false;
        TraceLog.logDirectory = null;
    }

    /**
     * Returns null when transact reports false, which is how a refused caller shows up.
     */
    private Parcel call(int code, Consumer<Parcel> arguments) throws Exception {
        return AppStart.call(binder, code, arguments);
    }

    /**
     * Reads the first int of the reply; a refused call would give a null parcel and fail here with
     * a NullPointerException.
     */
    private int callForInt(int code, Consumer<Parcel> arguments) throws Exception {
        return call(code, arguments).readInt();
    }

    private List<String> pmCalls() throws Exception {
        // An absent file means pm was never run, so it reads as an empty list rather than an
        // error.
        return Files.exists(PM_CALLS) ? Files.readAllLines(PM_CALLS) : List.of();
    }

    /** The pm calls once there are count of them: the app does not wait for pm to finish. */
    private List<String> pmCalls(int count) throws Exception {
        // Polls at most 150 times, 100 ms apart, so it waits up to about 15 seconds; if fewer than
        // count lines appear, it returns what is there and the caller's assertion fails.
        for (int i = 0; i < 150 && pmCalls().size() < count; i++) {
            Thread.sleep(100);
        }
        return pmCalls();
    }

    private DevicePolicyManager devicePolicyManager() {
        return app().getSystemService(DevicePolicyManager.class);
    }

    private void makeAdministrator() {
        // Marks AddonDeviceAdminReceiver as an active admin on the shadow DevicePolicyManager, the
        // state that the administrator checks read.
        shadowOf(devicePolicyManager()).setActiveAdmin(new ComponentName(app(), AddonDeviceAdminReceiver.class));
    }

    @Test
    public void callerSignedWithAnotherCertificateIsRefusedWithToast() throws Exception {
        // Reinstalls the caller's package with a different certificate string, replacing the
        // authorised one that the setup installed.
        AppStart.installPackage(AppStart.CALLER_PACKAGE, "3082");

        // Code 7 is refused outright, so transact returns false and call gives null instead of a
        // reply.
        assertNull(call(7, data -> {}));
        // The toast is posted to the main looper, so it only shows once that looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(StringIds.addon_connection_not_authorised), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isAvailableRepliesOne() throws Exception {
        // Code 7 answers 1 to an authorised caller.
        assertEquals(1, callForInt(7, data -> {}));
    }

    @Test
    public void logIsWrittenExportedAndCleared() throws Exception {
        File exportDir = Files.createTempDirectory("export").toFile();
        // Code 14 with 1 turns logging on; this also sets TraceLog.logDirectory, which the next
        // test reads.
        call(14, data -> data.writeInt(1));
        // The first log file lives under the app's data folder in tmp, numbered 1.
        File logFile = new File(app().getApplicationInfo().dataDir + "/tmp/java_addon_1.txt");
        // Any logged call, here isAdministrator, writes a line and so creates the file.
        callForInt(6, data -> {});
        assertTrue(logFile.exists());

        // Code 2 copies the log files into the folder passed as its string argument.
        call(2, data -> data.writeString(exportDir.getPath()));
        assertTrue(Files.readString(new File(exportDir, "java_addon_1.txt").toPath()).contains("isAdministrator()"));

        // Code 1 clears the log, which deletes the file.
        call(1, data -> {});
        assertFalse(logFile.exists());
    }

    @Test
    public void logRollsToSecondFileAndBackWhenFull() throws Exception {
        call(14, data -> data.writeInt(1));
        String dir = TraceLog.logDirectory;
        // Fills the first file with 10000 lines and the second with 9999, one line short of the
        // first.
        Files.writeString(Paths.get(dir, "java_addon_1.txt"), "old\n".repeat(10000));
        Files.writeString(Paths.get(dir, "java_addon_2.txt"), "second\n".repeat(9999));

        // After this one line, the test expects the second file's content to have moved onto the
        // first, ending with the new line, and the second file to be gone.
        AddonLog.logInfo("Test", "roll", "last line");

        assertFalse(new File(dir, "java_addon_2.txt").exists());
        String first = Files.readString(Paths.get(dir, "java_addon_1.txt"));
        assertTrue(first.startsWith("second\n") && first.endsWith("Test::roll last line\n"));
    }

    @Test
    public void getAppNameRepliesTheStringResource() throws Exception {
        // Code 3 replies the app name from the string resources.
        assertEquals("Addon", call(3, data -> {}).readString());
        // An unknown resource name gives null, not an exception.
        assertNull(DeviceManager.getStringResource(app(), "no_such_string"));
    }

    @Test
    public void isAdministratorFollowsTheActiveAdmin() throws Exception {
        // Code 6 replies 0 or 1 from the active-admin state, read anew on each call.
        assertEquals(0, callForInt(6, data -> {}));
        makeAdministrator();
        assertEquals(1, callForInt(6, data -> {}));
    }

    @Test
    public void setAdministratorStartsTheRequestAndRepliesTheStateBeforeIt() throws Exception {
        // Code 11 replies the state before any request, so 0 here, even though it starts the
        // request.
        assertEquals(0, callForInt(11, data -> {}));

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AddonDeviceAdminActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from outside an Activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        makeAdministrator();
        // Once the app is already an admin, it replies 1 and starts no request, as the next line
        // checks.
        assertEquals(1, callForInt(11, data -> {}));
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    /** Runs setSpecialAdministrator on its own thread while the user answers the request. */
    private int specialAdministratorAnswered(int resultCode) throws Exception {
        AtomicInteger result = new AtomicInteger(-1);
        // Code 12 blocks until the user answers, so it runs off the test thread, which must play
        // the user.
        Thread transaction = new Thread(() -> {
            try {
                result.set(callForInt(12, data -> {}));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        transaction.start();
        Intent started;
        // Waits until the transaction has asked Android to start AddonDeviceAdminActivity.
        while ((started = shadowOf(app()).getNextStartedActivity()) == null) {
            Thread.sleep(10);
        }
        // The answer counts once the transaction polls for it.
        while (transaction.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }

        // setup() runs onCreate, which sends the ACTION_ADD_DEVICE_ADMIN request for
        // AddonDeviceAdminReceiver.
        Activity activity = Robolectric.buildActivity(AddonDeviceAdminActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // Delivers the user's answer to onActivityResult, which stores 1 for RESULT_OK or 2
        // otherwise in lastResult and finishes the activity.
        shadowOf(activity).receiveResult(request.intent, resultCode, null);

        // If the transaction has not ended within 5 seconds, the result is still the initial -1
        // and the caller's assertion fails.
        transaction.join(5000);
        assertTrue(activity.isFinishing());
        return result.get();
    }

    @Test
    public void specialAdministratorWaitsForTheUsersAnswer() throws Exception {
        // Granting gives a reply of 1; refusing gives 0.
        assertEquals(1, specialAdministratorAnswered(Activity.RESULT_OK));
        assertEquals(0, specialAdministratorAnswered(Activity.RESULT_CANCELED));
    }

    @Test
    public void manufacturerIsGivenToAdministratorWhenSignedLikeThePlatform() throws Exception {
        // The name is checked with its leading space and parentheses, so the reply is " (Maker)".
        ShadowBuild.setManufacturer("Maker");
        // The platform package "android" is installed with a chosen certificate string, which the
        // app's own signature is then made to match.
        AppStart.installPackage("android", "3082");
        makeAdministrator();
        // As an admin but signed unlike the platform, the app replies an empty string.
        assertEquals("", call(4, data -> {}).readString());

        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        // Both conditions hold now, so the manufacturer is given.
        assertEquals(" (Maker)", call(4, data -> {}).readString());
    }

    @Test
    public void manufacturerIsEmptyForNonAdministrator() throws Exception {
        // The app is signed like the platform but is not an admin, so the reply stays empty.
        AppStart.installPackage("android", "3082");
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        assertEquals("", call(4, data -> {}).readString());
    }

    private List<String> launch(String command, long timeout) throws Exception {
        // Code 17 takes the command, a working folder where an empty string means none, and a
        // timeout, and replies a list of two strings.
        return call(17, data -> {
            data.writeString(command);
            data.writeString("");
            data.writeLong(timeout);
        }).createStringArrayList();
    }

    @Test
    public void launchCommandWaitsForTheExitCode() throws Exception {
        // With timeout 0 the call waits for the command; the second string is its exit code, and
        // 127 is what the shell returns for an unknown command.
        assertEquals(Arrays.asList("1", "3"), launch("exit 3", 0));
        assertEquals(Arrays.asList("0", "127"), launch("no-such-command-here", 0));
    }

    @Test
    public void launchCommandWithoutWaitingRepliesStartedAtOnce() throws Exception {
        // With timeout -1 the call replies at once, before the command's exit code is known.
        assertEquals(Arrays.asList("1", "0"), launch("sleep 5; exit 3", -1));
    }

    @Test
    public void launchCommandRunsInTheGivenFolder() throws Exception {
        File folder = Files.createTempDirectory("start").toFile();
        call(17, data -> {
            data.writeString("touch here");
            data.writeString(folder.getPath());
            data.writeLong(0);
        });
        // touch creates the file only in the folder that the command ran in, so the file's
        // presence proves the working folder was used.
        assertTrue(new File(folder, "here").exists());
    }

    @Test
    public void settingsPutWritesTheSettingDirectly() throws Exception {
        // A "settings put" command is not run; the value is written straight into the global or
        // secure table, and the call replies "0", "0".
        assertEquals(Arrays.asList("0", "0"), launch("settings put global stay_on_while_plugged_in 7", 0));
        assertEquals("7", Settings.Global.getString(app().getContentResolver(), "stay_on_while_plugged_in"));
        assertEquals(Arrays.asList("0", "0"), launch("settings put secure a_key on", 0));
        assertEquals("on", Settings.Secure.getString(app().getContentResolver(), "a_key"));
    }

    @Test
    public void setTimeZoneChangesTheZone() throws Exception {
        // Code 9 sets the default time zone and turns the automatic time zone off.
        assertEquals(1, callForInt(9, data -> data.writeString("Asia/Tokyo")));
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        assertEquals(0, Settings.Global.getInt(app().getContentResolver(), Settings.Global.AUTO_TIME_ZONE));
    }

    @Test
    public void synchronizeDateSetsTheClock() throws Exception {
        // Code 10 takes an int flag and a date written as day/month/year with hours, minutes and
        // seconds; a good date also turns automatic time off.
        assertEquals(1, callForInt(10, data -> {
            data.writeInt(1);
            data.writeString("24/12/2030 18:30:00");
        }));
        assertEquals(0, Settings.Global.getInt(app().getContentResolver(), Settings.Global.AUTO_TIME));
    }

    @Test
    public void synchronizeDateRefusesABadDate() throws Exception {
        // A date in another layout is refused with 0.
        assertEquals(0, callForInt(10, data -> {
            data.writeInt(0);
            data.writeString("2030-12-24 18:30");
        }));
    }

    @Test
    public void unknownSourcesAreAllowedAndForbidden() throws Exception {
        // Code 13 sets INSTALL_NON_MARKET_APPS to the given int and replies 1 for both values.
        assertEquals(1, callForInt(13, data -> data.writeInt(1)));
        assertEquals(1, Settings.Secure.getInt(app().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS));
        assertEquals(1, callForInt(13, data -> data.writeInt(0)));
        assertEquals(0, Settings.Secure.getInt(app().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS));
    }

    @Test
    public void mobileDataIsTurnedOnAndOff() throws Exception {
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        // Code 15 turns mobile data on for 1 and off for 0, replying 1 either way.
        assertEquals(1, callForInt(15, data -> data.writeInt(1)));
        assertTrue(telephony.isDataEnabled());
        assertEquals(1, callForInt(15, data -> data.writeInt(0)));
        assertFalse(telephony.isDataEnabled());
    }

    @Test
    public void installWritesTheApkIntoAPackageInstallerSession() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        // The bytes need not form a real APK; only the session that is opened is checked.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        PackageInstaller installer = app().getPackageManager().getPackageInstaller();

        assertEquals(1, callForInt(5, data -> data.writeString(apk.getPath())));
        // One session shows the APK went through the PackageInstaller, not through pm.
        assertEquals(1, installer.getAllSessions().size());
    }

    @Test
    public void installBeforeNougatCallsPmInstallAndRepliesItsFailure() throws Exception {
        // SDK 23 comes before Nougat (24), which makes install use pm instead of a session.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // The space in the name checks that the path reaches pm as written in the recorded
        // command.
        File apk = new File(Files.createTempDirectory("sdcard").toFile(), "other app.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        assertEquals(1, callForInt(5, data -> data.writeString(apk.getPath())));
        assertEquals(List.of("install -r " + apk.getPath()), pmCalls());

        // A missing file gives 0.
        assertEquals(0, callForInt(5, data -> data.writeString("/sdcard/missing.apk")));
    }

    @Test
    public void installOfTheAddonItselfBeforeNougatRunsApkInstallTask() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        String apk = new File("target/addon-res.apk").getAbsolutePath();
        // The path names the addon's own APK.
        assertEquals(1, callForInt(5, data -> data.writeString(apk)));
        // At reply time nothing is recorded yet, so the pm call for the addon's own APK runs after
        // the reply has been sent.
        assertEquals(List.of(), pmCalls());
        assertEquals(List.of("install -r " + apk), pmCalls(1));
    }

    @Test
    public void uninstallGoesThroughThePackageInstaller() throws Exception {
        assertEquals(1, callForInt(16, data -> data.writeString("com.example.old")));
        // A status receiver kept for the package shows the uninstall went through the
        // PackageInstaller.
        assertNotNull(shadowOf(app().getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.old"));
    }

    @Test
    public void rebootRebootsTheDevice() throws Exception {
        // Code 8 reboots through PowerManager and replies 1.
        assertEquals(1, callForInt(8, data -> {}));
        assertEquals(1, shadowOf(app().getSystemService(PowerManager.class)).getTimesRebooted());
    }

    @Test
    public void apnPropertyIsReadFromThePreferredApn() throws Exception {
        // The telephony provider must be registered first, or the insert into preferApnUri has
        // nowhere to go.
        AppStart.registerTelephonyProvider();
        ContentValues apn = new ContentValues();
        apn.put("apn", "internet.operator");
        apn.put("mcc", "208");
        app().getContentResolver().insert(DeviceManager.preferApnUri, apn);

        assertEquals("internet.operator", call(18, data -> data.writeString("apn")).readString());
        // A column not set in the preferred APN reads as an empty string, not null.
        assertEquals("", call(18, data -> data.writeString("proxy")).readString());
    }

    private void installHomeApp(String packageName) {
        // Registers an activity that answers ACTION_MAIN with the HOME and DEFAULT categories,
        // which makes the package a home app.
        ComponentName home = new ComponentName(packageName, packageName + ".Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    @Test
    public void kioskModeMakesTheAppHomeAndDisablesTheOthersUntilLeft() throws Exception {
        installHomeApp("com.example.launcher");
        installHomeApp("com.example.kiosk");
        // The settings package also answers HOME, yet the expected pm calls show it is not
        // disabled.
        installHomeApp("com.android.settings");

        // Code 19 makes the named package the home app and disables the other home apps.
        assertEquals(1, callForInt(19, data -> data.writeString("com.example.kiosk")));
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertEquals("com.example.kiosk", app().getPackageManager().resolveActivity(home, 0).activityInfo.packageName);
        // Only the other launcher is disabled; neither the kiosk app nor settings appears in the
        // record.
        assertEquals(List.of("disable com.example.launcher"), pmCalls(1));

        // Clears the record so that the next check shows only what leaving kiosk mode did.
        Files.delete(PM_CALLS);
        // Code 20 enables again the packages saved when kiosk mode was entered.
        assertEquals(1, callForInt(20, data -> {}));
        assertEquals(List.of("enable com.example.launcher"), pmCalls(1));
    }

    @Test
    public void kioskModeFailsWhenTheChosenAppIsNotTheOneThatResolves() throws Exception {
        installHomeApp("com.example.launcher");
        installHomeApp("com.example.other");

        // The chosen package is not the one that resolves HOME, so the call replies 0.
        assertEquals(0, callForInt(19, data -> data.writeString("com.example.missing")));
        assertEquals(List.of(), pmCalls());
        // A failed attempt saves no home package names in the ALMEVEL_AGENT preferences.
        assertFalse(app().getSharedPreferences("ALMEVEL_AGENT", Context.MODE_PRIVATE).contains("homePackageNames"));
    }

    @Test
    public void leavingKioskModeWithNothingSavedEnablesNothing() throws Exception {
        // With no saved names, leaving kiosk mode still replies 1 but runs no pm call.
        assertEquals(1, callForInt(20, data -> {}));
        assertEquals(List.of(), pmCalls());
    }

    @Test
    public void statusBarExpansionIsBlockedAndAllowed() throws Exception {
        ShadowStatusBarManager statusBar = Shadow.extract(app().getSystemService(StatusBarManager.class));
        // Code 21 with 0 blocks status bar expansion; 1 clears every disable flag.
        assertEquals(1, callForInt(21, data -> data.writeInt(0)));
        assertEquals(StatusBarManager.DISABLE_EXPAND, statusBar.getDisableFlags());
        assertEquals(1, callForInt(21, data -> data.writeInt(1)));
        assertEquals(StatusBarManager.DISABLE_NONE, statusBar.getDisableFlags());
    }

    @Test
    public void packagesAreEnabledAndDisabled() throws Exception {
        // Code 22 enables a package through pm and code 23 disables it.
        assertEquals(1, callForInt(22, data -> data.writeString("com.example.app")));
        assertEquals(List.of("enable com.example.app"), pmCalls(1));
        assertEquals(1, callForInt(23, data -> data.writeString("com.example.app")));
        // The record was not cleared in between, so both calls appear in order, and the wait is
        // for two lines.
        assertEquals(List.of("enable com.example.app", "disable com.example.app"), pmCalls(2));
    }
}
