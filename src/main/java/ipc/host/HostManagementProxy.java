package ipc.host;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.Consumer;
import java.util.function.Function;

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
        transact(TRANSACTION_applyPolicy, data -> data.writeInt(policy), reply -> null);
    }

    @Override
    public boolean isRegistered() throws RemoteException {
        // Booleans cross as ints, where any nonzero value means true.
        return transact(TRANSACTION_isRegistered, data -> {}, reply -> reply.readInt() != 0);
    }

    @Override
    public String getHostName() throws RemoteException {
        return transact(TRANSACTION_getHostName, data -> {}, Parcel::readString);
    }

    @Override
    public boolean isHostRunning() throws RemoteException {
        return transact(TRANSACTION_isHostRunning, data -> {}, reply -> reply.readInt() != 0);
    }

    /**
     * Sends one call, the interface token first, and reads the result past the reply's exception
     * header.
     */
    private <T> T transact(int code, Consumer<Parcel> arguments, Function<Parcel, T> result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            arguments.accept(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return result.apply(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
