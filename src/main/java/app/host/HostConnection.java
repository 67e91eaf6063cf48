/*
 * One-shot callback for a binding to the host management service. On connect it stores the binder
 * interface on the owning service and runs the action that service recorded. It then ends that
 * start request, unbinds and clears the bound flag.
 */
package app.host;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ipc.host.HostManagementStub;

import com.almevel.wisemo.McWisemoHostService;

public class HostConnection implements ServiceConnection {
    public final McWisemoHostService service;

    public HostConnection(McWisemoHostService mcWisemoHostService) {
        this.service = mcWisemoHostService;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        McWisemoHostService.setHostManager(this.service, HostManagementStub.asInterface(iBinder));
        String remoteHostName;
        if (McWisemoHostService.getAction(this.service) == 1) {
            remoteHostName = "";
            if (McWisemoHostService.getHostManager(this.service) != null) {
                try {
                    remoteHostName = McWisemoHostService.getHostManager(this.service).getHostName();
                } catch (Exception e) {
                }
            }
            if (remoteHostName == null) {
                remoteHostName = "";
            }
            if (McWisemoHostService.getHostName(this.service) != null) {
                // Only a non-empty local name that differs from the remote one triggers the write
                // and restart. For example, local "desk1" against remote "" (also used when the
                // remote call throws or returns null) restarts, and an empty local name never
                // does.
                if (!(McWisemoHostService.getHostName(this.service) == null || McWisemoHostService.getHostName(this.service).isEmpty() || McWisemoHostService.getHostName(this.service).equals(remoteHostName))) {
                    McWisemoHostService.setXmlHostName(this.service, McWisemoHostService.getHostName(this.service));
                    McWisemoHostService.restartWisemoService(this.service);
                }
            }
        } else if (McWisemoHostService.getAction(this.service) == 2) {
            McWisemoHostService.startHostUnattended(this.service);
        } else if (McWisemoHostService.getAction(this.service) == 3) {
            McWisemoHostService.startHost(this.service);
        }
        // stopSelf with the recorded start id stops the service only if no later start request has
        // arrived, and unbinding here makes each bind serve a single action.
        this.service.stopSelf(McWisemoHostService.getStartId(this.service));
        this.service.unbindService(this);
        McWisemoHostService.setBound(this.service, false);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the stored interface is cleared; the bound flag is left unchanged.
        McWisemoHostService.setHostManager(this.service, null);
    }
}
