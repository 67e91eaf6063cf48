package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.auth.SignatureAuth;

import com.almevel.addon.RemoteService;
import com.almevel.wisemo.McWisemoHostService;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import stubs.TelephonyProvider;
import stubs.WisemoHost;

/**
 * The start: Android is the host, and Robolectric serves it here. It binds RemoteService as the
 * managing agent would, and starts McWisemoHostService while the WiseMo host stand-in answers.
 * Run: mvn -q test -Dtest=AppStart -Dhostname=NAME -Daction=1|2|3
 * The tests set the device up through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static final int CALLER_UID = 10123;
    public static final String CALLER_PACKAGE = "com.example.agent";
    public static final String DESCRIPTOR = "com.almevel.addon.IRemoteService";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the caller's package, signed with one of the authorised certificates, and makes it the caller. */
    public static void authoriseCaller() {
        installPackage(CALLER_PACKAGE, SignatureAuth.authorisedSignatures.keySet().iterator().next());
        shadowOf(app().getPackageManager()).setNameForUid(CALLER_UID, CALLER_PACKAGE);
        ShadowBinder.setCallingUid(CALLER_UID);
    }

    public static void installPackage(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The binder that RemoteService hands to the agent that binds it. */
    public static IBinder bindRemoteService() {
        Intent intent = new Intent().setClassName(app(), RemoteService.class.getName());
        return Robolectric.buildService(RemoteService.class, intent).create().get().onBind(intent);
    }

    /** Calls code as the agent's proxy does; the reply comes back past its exception header. */
    public static Parcel call(IBinder binder, int code, Consumer<Parcel> arguments) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        arguments.accept(data);
        if (!binder.transact(code, data, reply, 0)) {
            return null;
        }
        reply.readException();
        return reply;
    }

    public static TelephonyProvider registerTelephonyProvider() {
        return Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
    }

    /** Lets the WiseMo host stand-in answer the bind that McWisemoHostService sends. */
    public static void serveWisemoHost(WisemoHost host) {
        Intent intent = new Intent("com.wisemo.intent.action.CONNECT_HOST_MANAGEMENT").setPackage("com.wisemo.host.v10");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.wisemo.host.v10", "HostManagementService"), host);
    }

    public static File hostXml() {
        return new File(Environment.getExternalStorageDirectory(), "WSMHost/host.xml");
    }

    public static void writeHostXml(String naming) throws Exception {
        hostXml().getParentFile().mkdirs();
        Files.writeString(hostXml().toPath(), "<host>" + naming + "</host>");
    }

    /** Starts McWisemoHostService as Android would, and lets the bind it sends be answered. */
    public static ServiceController<McWisemoHostService> startHostService(String hostname, int action) {
        Intent intent = new Intent(app(), McWisemoHostService.class).putExtra("hostname", hostname).putExtra("action", action);
        ServiceController<McWisemoHostService> controller = Robolectric.buildService(McWisemoHostService.class, intent);
        controller.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        authoriseCaller();
        IBinder remote = bindRemoteService();
        System.out.println("RemoteService isAvailable: " + call(remote, 7, data -> {}).readInt());
        System.out.println("RemoteService getAppName: " + call(remote, 3, data -> {}).readString());

        WisemoHost host = new WisemoHost("HOST-1");
        serveWisemoHost(host);
        writeHostXml("<naming hostname=\"HOST-1\" naming_mode=\"naming_mode_auto\"/>");
        String hostname = System.getProperty("hostname", "ADDON-HOST");
        int action = Integer.getInteger("action", 1);
        McWisemoHostService service = startHostService(hostname, action).get();
        System.out.println("McWisemoHostService hostname=" + hostname + " action=" + action);
        System.out.println("  host calls: " + host.calls);
        System.out.println("  host.xml: " + Files.readString(hostXml().toPath()));
        System.out.println("  stopped: " + shadowOf(service).isStoppedBySelf() + ", bound: " + service.m_bound);
    }
}
