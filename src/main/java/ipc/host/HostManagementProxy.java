package ipc.host;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls the host's management service across processes, one transaction a method.
 */
public class HostManagementProxy implements IHostManagement {
    /**
     * Interface token written first in every call; the host checks it.
     */
    public static final String DESCRIPTOR = "ipc.host.IHostManagement";

    /**
     * Codes of the wire contract with the host, from Binder's first user code.
     */
    public static final int TRANSACTION_applyPolicy = 1;
    public static final int TRANSACTION_isRegistered = 2;
    public static final int TRANSACTION_getHostName = 3;
    public static final int TRANSACTION_isHostRunning = 4;

    private final IBinder remote;

    public HostManagementProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void applyPolicy(int policy) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(policy);
            remote.transact(TRANSACTION_applyPolicy, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isRegistered() throws RemoteException {
        return transactForBoolean(TRANSACTION_isRegistered);
    }

    @Override
    public String getHostName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(TRANSACTION_getHostName, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isHostRunning() throws RemoteException {
        return transactForBoolean(TRANSACTION_isHostRunning);
    }

    private boolean transactForBoolean(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(code, data, reply, 0);
            reply.readException();
            // Booleans cross as ints, where any nonzero value means true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
