package ipc.host;

import android.os.IBinder;
import android.os.IInterface;

public class HostManagementStub {
    /**
     * The local IHostManagement where the binder holds one, else a proxy that calls it.
     */
    public static IHostManagement asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(HostManagementProxy.DESCRIPTOR);
        if (local instanceof IHostManagement) {
            return (IHostManagement) local;
        }
        return new HostManagementProxy(binder);
    }
}
