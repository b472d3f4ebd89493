/*
 * Runs the update and scan services the way a host app would, with Robolectric's shadows playing
 * the system's part. A manager asks to start its service; hostService then creates that service
 * and answers the manager's bindService with its binder. runMainLooperUntil pumps the main looper,
 * so connections and callbacks arrive while the service works. The recording handlers keep events
 * in CopyOnWriteArrayList, so writes from the service's thread and reads from the test thread
 * don't conflict. RecordingScanner blocks inside its SCANNING callback until it is released, which
 * gives the test a fixed moment at which a scan is known to be in progress.
 */
package br.com.garbelor.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import br.com.garbelor.protector.controller.scan.service.ScanDeviceService;
import br.com.garbelor.protector.controller.scan.service.ScanDeviceServiceManager;
import br.com.garbelor.protector.controller.update.service.UpdateService;
import br.com.garbelor.protector.controller.update.service.UpdateServiceManager;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateMessage;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateStatusEnum;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManager;
import br.com.garbelor.protector.exceptions.ServiceAlreadyStartedException;
import br.com.garbelor.protector.exceptions.ServiceNotStartedException;
import br.com.garbelor.protector.scanner.handler.ScannerHandler;
import br.com.garbelor.protector.scanner.handler.ScannerMessage;
import br.com.garbelor.protector.scanner.handler.ScannerStatusEnum;
import br.com.garbelor.protector.scanner.managers.ScanManager;
import br.com.garbelor.protector.serverconnection.HttpServerConnection;
import br.com.garbelor.protector.settings.SettingsBean;
import br.com.garbelor.protector.settings.SettingsManager;
import br.com.garbelor.updateserver.UpdateServerStandIn;

import java.io.File;
import java.security.KeyPair;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ServicesTest extends ProtectorTestBase {

    /** The host's part: create the started service and answer bindService with its binder. */
    private <T extends Service> ServiceController<T> hostService(Class<T> serviceClass) {
        // Takes the intent the manager has just started. The class check catches a manager that
        // started the wrong service.
        ComponentName started = shadowOf(app).getNextStartedService().getComponent();
        assertEquals(serviceClass.getName(), started.getClassName());
        ServiceController<T> controller = Robolectric.buildService(serviceClass);
        // The binder comes from onBind(null) before create() runs onCreate. Registering it for the
        // component lets the manager's bindService connect to this instance once the looper runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), controller.get().onBind(null));
        return controller.create();
    }

    /** Lets the main looper deliver the service connections until the condition holds. */
    private static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 30 seconds, then fails with "timed out".
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle() runs every queued main-looper task, which is where service connections are
            // delivered. The 20 ms sleep lets the service's work advance between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static final class RecordingHandler extends DatabaseUpdateHandler {
        final List<DatabaseUpdateStatusEnum> statuses = new CopyOnWriteArrayList<>();

        @Override
        protected void handlerMessage(DatabaseUpdateMessage message) {
            statuses.add(message.getStatus());
        }
    }

    private static class RecordingScanner extends ScannerHandler {
        final List<Object> events = new CopyOnWriteArrayList<>();
        /**
         * release is opened by the test; scanning is counted down once the SCANNING status
         * arrives.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch scanning = new CountDownLatch(1);

        @Override
        protected void handlerMessage(ScannerMessage message) {
            events.add(message);
        }

        @Override
        protected void handlerStatus(ScannerStatusEnum status) {
            events.add(status);
            // Counts down scanning first and then waits, so the test knows the scan is in
            // progress. The scan stays held until the test releases it or 30 seconds pass.
            if (status == ScannerStatusEnum.SCANNING) {
                scanning.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the thread's owner can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Test
    public void updateServiceRunsTheUpdateLoop() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // An active, connected Wi-Fi network lets the settings allow an update.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        KeyPair keys = testKeys();
        String secret = zipSecret();
        File folder = new File(app.getCacheDir(), "server");
        // Publishes version 3 with a single signature file.
        UpdateServerStandIn.publish(folder, 3, Map.of("sig1", Map.of("0123456789abcdef0123456789abcdef", true)),
                blacklist("com.example.permission.SEND_SMS"), heuristicNetwork(), secret, keys.getPrivate());
        UpdateServerStandIn server = new UpdateServerStandIn(folder, 0);
        RecordingHandler first = new RecordingHandler();
        UpdateManager updateManager = new UpdateManager(new HttpServerConnection(), server.baseUrl() + "/version", server.baseUrl(),
                reader(), writer(), context, secret, keys.getPublic(), first);
        SettingsBean settings = new SettingsBean();
        // Automatic updating on, with a 60000 ms period.
        settings.setUpdateAutomatic(true);
        settings.setUpdatePeriod(60000L);
        UpdateServiceManager manager = new UpdateServiceManager(context, updateManager, new SettingsManager(context, settings));
        try {
            // Stopping before any start throws ServiceNotStartedException.
            manager.stopUpdateService();
            fail();
        } catch (ServiceNotStartedException expected) {
        }

        manager.startService();
        ServiceController<UpdateService> service = hostService(UpdateService.class);
        // START_NOT_STICKY means Android does not recreate the service after killing it.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 1));
        // The first update reports to first, the handler given to the UpdateManager.
        runMainLooperUntil(() -> first.statuses.contains(DatabaseUpdateStatusEnum.FINISHED));
        // The installed version now equals the published 3.
        assertEquals(3, protector.getDatabaseVersion());
        try {
            // A second start while the service runs throws ServiceAlreadyStartedException.
            manager.startService();
            fail();
        } catch (ServiceAlreadyStartedException expected) {
        }

        // Waits on UpdateManager's static running check, so the update requested by the bind below
        // is not refused as already started.
        runMainLooperUntil(() -> !UpdateManager.isDatabaseUpdateRunning());
        // The task clears its own running flag just after the update returns.
        Thread.sleep(200);
        RecordingHandler second = new RecordingHandler();
        // With true passed, binding makes the service check again, now reporting to second. The
        // server still publishes 3, equal to the installed version, so IS_UPDATED is expected.
        manager.bindService(second, true);
        runMainLooperUntil(() -> second.statuses.contains(DatabaseUpdateStatusEnum.IS_UPDATED));

        manager.stopUpdateService();
        // stopUpdateService leads the service to stop itself, which the looper must deliver.
        runMainLooperUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // Destroyed before the server stops.
        service.destroy();
        server.stop();
        try {
            // Once the service is stopped, binding throws ServiceNotStartedException.
            manager.bindService(second);
            fail();
        } catch (ServiceNotStartedException expected) {
        }
    }

    @Test
    public void updateSettingsAllowMobileDataUnlessOnlyOnWifi() {
        // A connected mobile (UMTS) network, not Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true,
                NetworkInfo.State.CONNECTED));
        SettingsBean settings = new SettingsBean();
        SettingsManager settingsManager = new SettingsManager(context, settings);
        // Default settings allow updates over mobile data.
        assertTrue(settingsManager.isNetworkAbleToUpdate());

        settings.setUpdateOnlyOnWifi(true);
        // With only-on-Wi-Fi set, the same mobile network is refused.
        assertFalse(settingsManager.isNetworkAbleToUpdate());
    }

    private ScanDeviceServiceManager scanServiceManager(ScannerHandler handler) {
        // Each manager gets its own ScanManager that reports to the given handler.
        return new ScanDeviceServiceManager(context, new ScanManager(context, reader(), writer(), handler));
    }

    @Test
    public void scanServiceScansOnItsThread() throws Exception {
        install("com.example.one", "one");
        RecordingScanner first = new RecordingScanner();
        RecordingScanner second = new RecordingScanner();
        // second is released in advance, so its SCANNING callback never blocks.
        second.release.countDown();
        ScanDeviceServiceManager manager = scanServiceManager(first);

        manager.startService();
        ServiceController<ScanDeviceService> service = hostService(ScanDeviceService.class);
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 1));
        // Waits until the scan is held inside first's SCANNING callback.
        runMainLooperUntil(() -> first.scanning.getCount() == 0);
        // Bound while the scan is held; idle delivers the connection, so the events that follow go
        // to second.
        manager.bindService(second);
        shadowOf(Looper.getMainLooper()).idle();
        first.release.countDown();
        runMainLooperUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        // Counted after the scan. second must get one event per installed package plus FINISHED;
        // for example, if 2 packages are installed, second holds 3 events, with FINISHED at index
        // 2.
        int installed = app.getPackageManager().getInstalledPackages(0).size();
        // first only saw the opening status before second took over.
        assertEquals(ScannerStatusEnum.SCANNING, first.events.get(0));
        assertEquals(installed + 1, second.events.size());
        assertEquals(ScannerStatusEnum.FINISHED, second.events.get(installed));
        service.destroy();
    }

    @Test
    public void stopServiceDuringScanReportsStopped() throws Exception {
        install("com.example.one", "one");
        RecordingScanner handler = new RecordingScanner();
        ScanDeviceServiceManager manager = scanServiceManager(handler);

        manager.startService();
        ServiceController<ScanDeviceService> service = hostService(ScanDeviceService.class);
        runMainLooperUntil(() -> handler.scanning.getCount() == 0);
        // The stop is requested while the scan is held at SCANNING.
        manager.stopService();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the callback lets the scan continue and see the stop.
        handler.release.countDown();
        runMainLooperUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        // Exactly SCANNING then STOPPED, with no per-package message, so the stop took effect
        // before any package was reported.
        assertEquals(List.of(ScannerStatusEnum.SCANNING, ScannerStatusEnum.STOPPED), handler.events);
        service.destroy();
    }
}
