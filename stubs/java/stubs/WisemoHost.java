package stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import ipc.host.HostManagementProxy;

/**
 * Stand-in for the WiseMo host app's management service (package com.wisemo.host.v10), a host
 * program that is not rebuilt here. It answers the four transactions from its own state and
 * records the calls it gets. Like a service in another process, it does not hand itself out
 * through queryLocalInterface, so the app reaches it through HostManagementProxy.
 */
public class WisemoHost extends Binder {
    public String hostName;
    public boolean registered = true;
    public boolean running = true;
    public int policy = -1;
    public final List<String> calls = new ArrayList<>();

    public WisemoHost(String hostName) {
        this.hostName = hostName;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < HostManagementProxy.TRANSACTION_applyPolicy || code > HostManagementProxy.TRANSACTION_isHostRunning) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(HostManagementProxy.DESCRIPTOR);
        switch (code) {
            case HostManagementProxy.TRANSACTION_applyPolicy:
                policy = data.readInt();
                calls.add("applyPolicy " + policy);
                reply.writeNoException();
                break;
            case HostManagementProxy.TRANSACTION_isRegistered:
                calls.add("isRegistered");
                reply.writeNoException();
                reply.writeInt(registered ? 1 : 0);
                break;
            case HostManagementProxy.TRANSACTION_getHostName:
                calls.add("getHostName");
                reply.writeNoException();
                reply.writeString(hostName);
                break;
            default:
                calls.add("isHostRunning");
                reply.writeNoException();
                reply.writeInt(running ? 1 : 0);
                break;
        }
        return true;
    }
}
