/*
 * Exposes device-control operations to another process over Binder, with every call first gated on
 * SignatureAuth.isRemoteAuthorised. onTransact then dispatches on the transaction code, reads
 * arguments from the incoming Parcel in a fixed order, and writes a no-exception marker followed
 * by the result. Most work goes to DeviceManager and AddonLog, using the application context of
 * the wrapped RemoteService that all calls share. isAdministrator checks device-admin state.
 * setAdministrator requests it by starting AddonDeviceAdminActivity, and in its special variant
 * polls that activity's static lastResult until the user answers.
 */
package app.device;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.auth.SignatureAuth;

import com.almevel.addon.AddonDeviceAdminActivity;
import com.almevel.addon.AddonDeviceAdminReceiver;
import com.almevel.addon.RemoteService;

import java.util.List;

/**
 * remote service for the AIDL
 */
public class RemoteServiceStub extends Binder implements AddonService {
	/**
	 * Interface token that enforceInterface checks on every request and that is returned for
	 * INTERFACE_TRANSACTION, so the client proxy must use exactly the same string.
	 */
	private static final String DESCRIPTOR = "com.almevel.addon.IRemoteService";

	/**
	 * Transaction codes the client must send with the same numbers; the switch in onTransact does
	 * not follow this order.
	 */
	private static final int TRANSACTION_logClear = 1;
	private static final int TRANSACTION_logTag = 2;
	private static final int TRANSACTION_getAppName = 3;
	private static final int TRANSACTION_getManufacturerName = 4;
	private static final int TRANSACTION_setSilentInstallMode = 5;
	private static final int TRANSACTION_isAdministrator = 6;
	private static final int TRANSACTION_isAvailable = 7;
	private static final int TRANSACTION_reboot = 8;
	private static final int TRANSACTION_setTimZone = 9;
	private static final int TRANSACTION_synchronizeDate = 10;
	private static final int TRANSACTION_setAdministrator = 11;
	private static final int TRANSACTION_setSpecialAdministrator = 12;
	private static final int TRANSACTION_allowUnknownSources = 13;
	private static final int TRANSACTION_logInit = 14;
	private static final int TRANSACTION_setMobileDataEnabled = 15;
	private static final int TRANSACTION_setSilentUninstallMode = 16;
	private static final int TRANSACTION_launchCommand = 17;
	private static final int TRANSACTION_setApnOperator = 18;
	private static final int TRANSACTION_enableKioskMode = 19;
	private static final int TRANSACTION_disableKioskMode = 20;
	private static final int TRANSACTION_allowStatusBarExpansion = 21;
	private static final int TRANSACTION_enablePackage = 22;
	private static final int TRANSACTION_disablePackage = 23;

	/**
	 * Supplies the application context for every call and starts the admin activity in
	 * setAdministrator.
	 */
	public final RemoteService service;

	public RemoteServiceStub(RemoteService service) {
		this.service = service;
		// Registering this object under DESCRIPTOR lets queryLocalInterface with that token hand
		// it straight back to callers in the same process.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Reports whether AddonDeviceAdminReceiver is an active device admin and logs the answer;
	 * transaction 6 uses it, and so does the manufacturer lookup as its gate.
	 */
	public boolean isAdministrator() {
		DevicePolicyManager dpm = (DevicePolicyManager) service.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

		boolean enabled = dpm.isAdminActive(new ComponentName(service.getApplicationContext(), AddonDeviceAdminReceiver.class));

		AddonLog.logInfo("Remoteservice.java", "isAdministrator()", " AIDL result=" + enabled);

		return enabled;
	}

	/*
		SetAdministrator()

		parameter: isSpecialAdmin - false si c'est admin standard; true si c'est admin special (attend la reponse de l'utilisateur)
	*/
	public final boolean setAdministrator(boolean isSpecialAdmin) {
		// If the receiver is already an active admin, this returns true without showing anything.
		DevicePolicyManager dpm = (DevicePolicyManager) service.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

		boolean enabled = dpm.isAdminActive(new ComponentName(service.getApplicationContext(), AddonDeviceAdminReceiver.class));

		if (!enabled) {
			AddonLog.logInfo("Remoteservice.java", "setAdministrator()", "enableDevicePolicyManager() AIDL");

			Intent intent = new Intent(service.getApplicationContext(), AddonDeviceAdminActivity.class);
			// The activity is started from a service context rather than an activity, which
			// requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);

			// Standard mode returns false right after starting the activity without waiting;
			// special mode blocks this Binder thread until AddonDeviceAdminActivity sets
			// lastResult to something nonzero.
			if (isSpecialAdmin) {
				// Clearing the shared static first makes the loop wait for a fresh answer; it
				// checks every 100 ms with no time limit.
				AddonDeviceAdminActivity.lastResult = 0;

				while (AddonDeviceAdminActivity.lastResult == 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt ends the wait early, and the result then depends on
						// whatever lastResult holds at that moment.
						break;
					}
				}

				// Only the value 1 counts as granted; any other nonzero answer leaves the result
				// false.
				if (AddonDeviceAdminActivity.lastResult == 1)
					enabled = true;
			}
		}

		return enabled;
	}

	/**
	 * call back from the communication
	 *
	 * @param code int
	 * @param data Parcel
	 * @param reply Parcel
	 * @param flags int
	 * @return boolean
	 * @throws RemoteException
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Rejected callers get false for every code, INTERFACE_TRANSACTION included, before any
		// Parcel is read.
		if (!SignatureAuth.isRemoteAuthorised(service.getApplicationContext())) {
			return false;
		}

		switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answered with the descriptor alone, with no token check and no exception header.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_logInit: {
				data.enforceInterface(DESCRIPTOR);
				// Booleans arrive as ints and any nonzero value means true, so 2 enables debug
				// just as 1 does.
				boolean allowDebug = data.readInt() != 0;
				AddonLog.initialize(service.getApplicationContext(), allowDebug);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_logTag: {
				data.enforceInterface(DESCRIPTOR);
				String tagname = data.readString();
				AddonLog.logTag(tagname);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_logClear: {
				data.enforceInterface(DESCRIPTOR);
				AddonLog.clearLog();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAppName: {
				data.enforceInterface(DESCRIPTOR);
				// The name is looked up by the resource name "app_name" rather than by a numeric
				// id.
				String _result = DeviceManager.getStringResource(service.getApplicationContext(), "app_name");
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_isAvailable: {
				// always answers 1 so the caller knows the service responds
				data.enforceInterface(DESCRIPTOR);
				reply.writeNoException();
				reply.writeInt(1);
				return true;
			}
			case TRANSACTION_isAdministrator: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isAdministrator();
				reply.writeNoException();
				// Booleans go back as 1 or 0, the encoding every boolean reply in this switch
				// uses.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setAdministrator: {
				data.enforceInterface(DESCRIPTOR);
				// Codes 11 and 12 differ only in whether setAdministrator waits for the user's
				// answer.
				boolean _result = setAdministrator(false);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setSpecialAdministrator: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = setAdministrator(true);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_launchCommand: {
				data.enforceInterface(DESCRIPTOR);
				String command = data.readString();
				String directory = data.readString();
				// Arguments are read as command, directory, then a long timeout, so the caller
				// must write them in that order.
				long timeout = data.readLong();
				List<String> _result;
				// Commands starting with "settings" plus a space take the context-aware path, so
				// "settings get global x" goes there while "settingsx" does not; a null command
				// throws NullPointerException here.
				if (command.startsWith("settings "))
					_result = DeviceManager.launchCommandSettings(command, directory, timeout, service.getApplicationContext());
				else
					_result = DeviceManager.launchCommand(command, directory, timeout);
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_getManufacturerName: {
				data.enforceInterface(DESCRIPTOR);
				String _result;

				// Without an active device admin the manufacturer is not looked up, and an empty
				// string is sent.
				if (isAdministrator())
					_result = DeviceManager.getSignedManufacturer(service.getApplicationContext());
				else
					_result = "";

				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_setTimZone: {
				data.enforceInterface(DESCRIPTOR);
				String timeZoneId = data.readString();
				boolean _result = DeviceManager.setTimeZone(timeZoneId, service.getApplicationContext());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_synchronizeDate: {
				data.enforceInterface(DESCRIPTOR);
				// The local int is read before the date string, so the caller must write them in
				// that order.
				int local = data.readInt();
				String date = data.readString();
				boolean _result = DeviceManager.synchronizeDate(service.getApplicationContext(), local, date);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_allowUnknownSources: {
				data.enforceInterface(DESCRIPTOR);
				boolean isUnknownSourcesAllowed = data.readInt() != 0;
				boolean _result = DeviceManager.setUnknownSources(service.getApplicationContext(), isUnknownSourcesAllowed);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setMobileDataEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enabled = data.readInt() != 0;
				boolean _result = DeviceManager.setMobileDataEnabled(service.getApplicationContext(), enabled);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setSilentInstallMode: {
				data.enforceInterface(DESCRIPTOR);
				String apkPath = data.readString();
				// Code 5 installs the APK at the given path and reports whether that succeeded.
				boolean _result = DeviceManager.installApplication(service.getApplicationContext(), apkPath);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setSilentUninstallMode: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				// Code 16 uninstalls the named package.
				boolean _result = DeviceManager.uninstallApplication(service.getApplicationContext(), packageName);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_reboot: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = DeviceManager.reboot(service.getApplicationContext());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);

				return true;
			}
			case TRANSACTION_setApnOperator: {
				data.enforceInterface(DESCRIPTOR);
				String apnTypeName = data.readString();
				// Code 18 reads an APN property for the given type name and sends it back as a
				// string; it takes no value to write.
				String _result = DeviceManager.getApnProperty(service.getApplicationContext(), apnTypeName);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_enableKioskMode: {
				data.enforceInterface(DESCRIPTOR);
				String lockapp = data.readString();
				boolean _result = DeviceManager.enableKioskMode(service.getApplicationContext(), lockapp);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_disableKioskMode: {
				data.enforceInterface(DESCRIPTOR);
				// Disable-kiosk and the package enable and disable codes ignore any outcome and
				// always reply 1.
				DeviceManager.disableKioskMode(service.getApplicationContext());
				reply.writeNoException();
				reply.writeInt(1);
				return true;
			}
			case TRANSACTION_allowStatusBarExpansion: {
				data.enforceInterface(DESCRIPTOR);
				boolean allowExpand = data.readInt() != 0;
				boolean _result = DeviceManager.allowStatusBarExpansion(service.getApplicationContext(), allowExpand);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_enablePackage: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				DeviceManager.enablePackage(service.getApplicationContext(), packageName);
				reply.writeNoException();
				reply.writeInt(1);
				return true;
			}
			case TRANSACTION_disablePackage: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				DeviceManager.disablePackage(service.getApplicationContext(), packageName);
				reply.writeNoException();
				reply.writeInt(1);
				return true;
			}
		}

		// Codes not handled above go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * The stub is its own Binder, so it returns itself.
	 */
	@Override
	public IBinder asBinder() {
		return this;
	}
}
