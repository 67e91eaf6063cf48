package com.almevel.addon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.device.RemoteServiceStub;

/**
 * The service that the managing agent binds; every call goes through RemoteServiceStub.
 */
public class RemoteService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteServiceStub(this);
    }
}
