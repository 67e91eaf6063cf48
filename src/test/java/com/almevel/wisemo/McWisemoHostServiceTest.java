/*
 * Starts McWisemoHostService with a hostname and an action, and checks which calls reach the
 * WiseMo host and what becomes of host.xml. Before each test the service's bind is routed to a
 * WisemoHost named HOST-1; each start then goes through AppStart and must end with the service
 * stopped by itself and its connection unbound. Action 1 renames the host, 2 asks whether it is
 * registered, 3 applies policy 0, and 0 with no hostname only posts the foreground notification.
 */
package com.almevel.wisemo;

import static app.start.AppStart.app;
import static app.start.AppStart.hostXml;
import static app.start.AppStart.startHostService;
import static app.start.AppStart.writeHostXml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import app.resources.DrawableIds;
import app.start.AppStart;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.WisemoHost;

/**
 * McWisemoHostService started with hostname and action, against the WiseMo host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class McWisemoHostServiceTest {
    /**
     * A naming entry that already carries the host's name, HOST-1, in automatic mode.
     */
    private static final String NAMED = "<naming hostname=\"HOST-1\" naming_mode=\"naming_mode_auto\"/>";

    /**
     * A new host per test, so its calls list starts empty.
     */
    private final WisemoHost host = new WisemoHost("HOST-1");

    @Before
    public void serveHost() {
        AppStart.serveWisemoHost(host);
    }

    /** Starts the service and checks that the start ends with it stopped and unbound. */
    private McWisemoHostService start(String hostname, int action) {
        McWisemoHostService service = startHostService(hostname, action).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The unbound list holding m_hostConnection shows unbindService was called, not just that
        // m_bound was cleared.
        assertFalse(service.m_bound);
        assertTrue(shadowOf(app()).getUnboundServiceConnections().contains(service.m_hostConnection));
        return service;
    }

    @Test
    public void startPostsTheForegroundNotification() {
        McWisemoHostService service = start(null, 0);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Notification id 1 on a channel named after the app and titled with the app name.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("McWisemoHostService", notification.getChannelId());
        assertEquals("Addon", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DrawableIds.ic_notification, notification.getSmallIcon().getResId());
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertEquals("Addon", notifications.getNotificationChannel("McWisemoHostService").getName());
        assertEquals(List.of(), host.calls);
    }

    @Test
    public void newNameIsWrittenToHostXmlAndTheHostRestarted() throws Exception {
        writeHostXml(NAMED);
        start("HOST-2", 1);

        String xml = Files.readString(hostXml().toPath());
        // A new name is written with the naming mode changed to naming_mode_enter_or_leave_blank.
        assertTrue(xml.contains("<naming hostname=\"HOST-2\" naming_mode=\"naming_mode_enter_or_leave_blank\"/>"));
        // The expected order is two name reads, a running check, then one more name read.
        assertEquals(List.of("getHostName", "getHostName", "isHostRunning", "getHostName"), host.calls);
    }

    @Test
    public void hostsOwnNameLeavesHostXmlUntouched() throws Exception {
        writeHostXml(NAMED);
        start("HOST-1", 1);

        assertEquals("<host>" + NAMED + "</host>", Files.readString(hostXml().toPath()));
        // When the name already matches, only one getHostName call is made and the file stays as
        // written.
        assertEquals(List.of("getHostName"), host.calls);
    }

    @Test
    public void hostXmlWithoutHostnameAttributeIsNotRewritten() throws Exception {
        writeHostXml("<naming naming_mode=\"naming_mode_auto\"/>");
        start("HOST-2", 1);

        // Without a hostname attribute the file stays as written, yet the host is still asked
        // whether it is running.
        assertEquals("<host><naming naming_mode=\"naming_mode_auto\"/></host>", Files.readString(hostXml().toPath()));
        assertTrue(host.calls.contains("isHostRunning"));
    }

    @Test
    public void startHostUnattendedAsksTheHost() {
        start(null, 2);
        assertEquals(List.of("isRegistered"), host.calls);
    }

    @Test
    public void startHostAppliesThePolicy() {
        start(null, 3);
        assertEquals(List.of("applyPolicy 0"), host.calls);
    }

    @Test
    public void refusedBindStopsTheService() {
        // The bind is refused, so no call reaches the host, and start still expects the service
        // stopped and unbound.
        shadowOf(app()).declareActionUnbindable("com.wisemo.intent.action.CONNECT_HOST_MANAGEMENT");
        start("HOST-2", 1);
        assertEquals(List.of(), host.calls);
    }
}
