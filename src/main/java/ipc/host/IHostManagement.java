package ipc.host;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The WiseMo host app's management service, as McWisemoHostService uses it.
 */
public interface IHostManagement extends IInterface {
    void applyPolicy(int policy) throws RemoteException;

    boolean isRegistered() throws RemoteException;

    String getHostName() throws RemoteException;

    boolean isHostRunning() throws RemoteException;
}
