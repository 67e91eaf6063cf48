/*
 * A started, foreground service that binds to an external host-management service and keeps the
 * resulting state in public fields. onCreate sets up a notification channel (API 26 and up), posts
 * a notification, promotes the service to the foreground, fixes the host XML path and builds the
 * HostConnection that receives this instance. onStartCommand records the "hostname" and "action"
 * extras and the start id, then binds with that connection. Static helpers take the service
 * instance explicitly: accessors read or store the manager, bound flag, host name, action and
 * start id, and the remaining helpers make remote calls through the stored manager or rewrite the
 * host XML file.
 */
package com.almevel.wisemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import app.device.AddonLog;
import app.host.HostConnection;
import app.resources.DrawableIds;
import app.resources.StringIds;
import ipc.host.IHostManagement;

import com.almevel.util.Storage;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class McWisemoHostService extends Service {

    /**
     * Static, so every instance posts and promotes its notification under id 1.
     */
    public static int hostNotificationId = 1;

    public Notification m_notification = null;
    /**
     * Created in onCreate and passed to both bindService and unbindService, so it must be the same
     * object for each pair of calls.
     */
    public ServiceConnection m_hostConnection = null;
    /**
     * Stays null until setHostManager stores one; startHost, startHostUnattended and
     * restartWisemoService all check for null before calling it.
     */
    public IHostManagement m_hostManager = null;

    public String m_hostName = null;

    /**
     * Becomes 0 when a start intent has no "action" extra; stays unchanged when the intent itself
     * is null.
     */
    public int m_action = 0;
    public int m_startId = 0;
    /**
     * Set from bindService's result in onStartCommand and through setBound; onDestroy unbinds only
     * while it is true.
     */
    public boolean m_bound = false;
    /**
     * Assigned only in onCreate, so setXmlHostName depends on onCreate having run first.
     */
    public String m_hostXmlPath = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind here; the service is used only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The intent names no component or action, so the PendingIntent built from it is what the
        // notification carries as its content intent.
        Intent matchingIntent = new Intent();

        // With request code 0 and FLAG_UPDATE_CURRENT, each onCreate reuses and updates one
        // PendingIntent rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, matchingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Context context = getApplicationContext();
        String CHANNEL_ID = "McWisemoHostService";
        // Channels exist only from API 26. Below that, NotificationCompat ignores the channel id,
        // and the priority set on the builder governs instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(StringIds.app_name);
            String channelDescription = context.getString(StringIds.app_name);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setDescription(channelDescription);
            // The channel's notifications add no badge to the launcher icon.
            channel.setShowBadge(false);
            // Register the channel with the system.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager!=null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder hostNotification = new NotificationCompat.Builder(this, CHANNEL_ID);
                hostNotification.setSmallIcon(DrawableIds.ic_notification);
                hostNotification.setContentTitle(getString(StringIds.app_name));
                hostNotification.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                hostNotification.setContentIntent(pendingIntent);

        m_notification = hostNotification.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(hostNotificationId, m_notification);

        // The same id makes the foreground notification replace the one just posted instead of
        // adding another. A foreground id must be nonzero.
        startForeground(hostNotificationId, m_notification);

        // Resolves to "<external storage dir>/WSMHost/host.xml"; the path is fixed here and not
        // rechecked later.
        m_hostXmlPath = Storage.getExternalStorageDirectory() + "/WSMHost/host.xml";

        // The connection is given this service instance and must exist before onStartCommand binds
        // with it; Android runs onCreate before any onStartCommand.
        m_hostConnection = new HostConnection(this);
    }

    @Override
    public void onDestroy() {
        // The flag guard keeps onDestroy from unbinding a connection that was never bound or was
        // already released.
        if(m_bound) {
            unbindService(m_hostConnection);
            m_bound = false;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves m_hostName and m_action as they were, so earlier values carry over.
        if(intent != null) {
            m_hostName = intent.getStringExtra("hostname");
            m_action = intent.getIntExtra("action", 0);
        }

        // Kept so that stopSelf(m_startId) stops the service only if no newer start request has
        // arrived since.
        m_startId = startId;

        // The intent sets both package and action. Each start request runs a new bindService with
        // the same connection object.
        Intent intentHostManagementService = new Intent();
        intentHostManagementService.setPackage("com.wisemo.host.v10");
        intentHostManagementService.setAction("com.wisemo.intent.action.CONNECT_HOST_MANAGEMENT");
        m_bound = bindService(intentHostManagementService, m_hostConnection, Context.BIND_AUTO_CREATE);

        // If the bind is refused, the service stops itself for this start id.
        if(!m_bound) {
            stopSelf(m_startId);
            unbindService(m_hostConnection);
        }

        // Uses the base class's return value, which on current API levels is START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression; setBound
     * works the same way.
     */
    public static IHostManagement setHostManager(McWisemoHostService mcWisemoHostService, IHostManagement hostManagement) {
        mcWisemoHostService.m_hostManager = hostManagement;
        return hostManagement;
    }

    public static boolean setBound(McWisemoHostService mcWisemoHostService, boolean bound) {
        mcWisemoHostService.m_bound = bound;
        return bound;
    }

    /**
     * These getters only read fields; each can return null or 0 if the matching start extra or
     * manager was never set.
     */
    public static IHostManagement getHostManager(McWisemoHostService mcWisemoHostService) {
        return mcWisemoHostService.m_hostManager;
    }

    public static String getHostName(McWisemoHostService mcWisemoHostService) {
        return mcWisemoHostService.m_hostName;
    }

    public static int getStartId(McWisemoHostService mcWisemoHostService) {
        return mcWisemoHostService.m_startId;
    }

    public static int getAction(McWisemoHostService mcWisemoHostService) {
        return mcWisemoHostService.m_action;
    }

    public static void startHost(McWisemoHostService mcWisemoHostService) {
        // This does nothing until a manager has been set. A RemoteException is logged; the caller
        // gets no sign of failure.
        if(mcWisemoHostService.m_hostManager != null) {
            try {
                // Calls applyPolicy with the argument 0 on the stored manager.
                mcWisemoHostService.m_hostManager.applyPolicy(0);
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("McWisemoHostService::startHost [WISEMO_START_HOST] Exception: ");
                sb.append(e.getMessage());
                AddonLog.logError("McWisemoHostService", "startHost", sb.toString());
            }
        }
    }

    /**
     * Works like startHost: with no manager it makes no call, and a RemoteException from
     * isRegistered is logged under this method's name and not rethrown.
     */
    public static void startHostUnattended(McWisemoHostService mcWisemoHostService) {
        if(mcWisemoHostService.m_hostManager != null) {
            try {
                mcWisemoHostService.m_hostManager.isRegistered();
            } catch (RemoteException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("McWisemoHostService::startHostUnattended [WISEMO_START_HOST] Exception: ");
                sb.append(e.getMessage());
                AddonLog.logError("McWisemoHostService", "startHostUnattended", sb.toString());
            }
        }
    }

    /**
     * This rewrites host.xml in place using only the first "naming" element. It forces naming_mode
     * to "naming_mode_enter_or_leave_blank" and sets hostname only if that attribute already
     * exists. A missing file or any parse or write error is logged, not thrown.
     */
    public static void setXmlHostName(McWisemoHostService mcWisemoHostService, String hostName) {
        DocumentBuilderFactory dbFactory = null;
        DocumentBuilder dBuilder = null;
        Document doc = null;

        String path = mcWisemoHostService.m_hostXmlPath;

        try {
            File xmlFile = new File(path);

            if(xmlFile.exists()) {
                dbFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Refuse DOCTYPE declarations so the file cannot pull in external entities
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // The parser does not support this feature
                }
                dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse("file://" + path);

                NodeList nodes = doc.getElementsByTagName("naming");

                // Only the first "naming" element is considered; with none, the method returns
                // without writing.
                if(nodes.getLength() != 0) {
                    Node node = nodes.item(0);
                    NamedNodeMap attributes = node.getAttributes();

                    // The cast below holds because getElementsByTagName returns only Element
                    // nodes.
                    if(attributes != null) {
                        Node attrib = attributes.getNamedItem("naming_mode");
                        if (attrib == null) {
                            ((Element) node).setAttribute("naming_mode", "naming_mode_enter_or_leave_blank");
                        } else {
                            // The comparison ignores case, so a stored
                            // "NAMING_MODE_ENTER_OR_LEAVE_BLANK" is left exactly as written.
                            if (!attrib.getNodeValue().equalsIgnoreCase("naming_mode_enter_or_leave_blank")) {
                                attrib.setTextContent("naming_mode_enter_or_leave_blank");
                            }
                        }

                        // The attribute map is live, so a naming_mode added a few lines above is
                        // already part of the node.
                        attrib = attributes.getNamedItem("hostname");
                        // Nothing is saved unless hostname already exists. In that case any
                        // naming_mode change stays in memory only.
                        if (attrib != null) {
                            attrib.setTextContent(hostName);

                            // An identity Transformer with default output properties writes the
                            // whole document back over the same path it was read from.
                            TransformerFactory transformerFactory = TransformerFactory.newInstance();
                            Transformer transformer = transformerFactory.newTransformer();
                            DOMSource source = new DOMSource(doc);
                            StreamResult result = new StreamResult(new File(path));
                            transformer.transform(source, result);
                        }
                    }
                }
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("McWisemoHostXmlParser::setHostName - Unable to set hostname: ");
                sb.append(path);
                sb.append(" doesn't exist");
                AddonLog.logError("McWisemoHostXmlParser", "setHostName", sb.toString());
            }
        } catch (ParserConfigurationException | TransformerException | SAXException | IOException e) {
            AddonLog.logError("McWisemoHostXmlParser", "setHostName", "Unable to set hostname: " + e);
        }
    }

    /**
     * Reads the host name, calls isHostRunning, then reads the host name again, building a message
     * around each read; only exceptions reach AddonLog.
     */
    public static void restartWisemoService(McWisemoHostService mcWisemoHostService) {
        try {
            if(mcWisemoHostService.m_hostManager != null) {

                StringBuilder sb = new StringBuilder();
                sb.append("McWisemoHostService::restartWisemoService - Previous host name: ");
                sb.append(mcWisemoHostService.m_hostManager.getHostName());
                sb.toString();

                mcWisemoHostService.m_hostManager.isHostRunning();


                sb = new StringBuilder();
                sb.append("McWisemoHostService::restartWisemoService - New host name: ");
                sb.append(mcWisemoHostService.m_hostManager.getHostName());
                sb.toString();
            }
        } catch (RemoteException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("McWisemoHostService::restartWisemoService - Remote Exception: ");
            sb.append(e.getMessage());
            AddonLog.logError("McWisemoHostService", "restartWisemoService", sb.toString());

        } catch(Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("McWisemoHostService::restartWisemoService - Exception: ");
            sb.append(e.getMessage());
            AddonLog.logError("McWisemoHostService", "restartWisemoService", sb.toString());
        }
    }

}
