/*
 * Runs a device scan on a background thread inside an Android service that clients reach through a
 * local binder. A client starts the service, then binds and calls scanDevice, which stores the
 * ScanManager in the inner handler and posts a message. The handler runs the scan on its own
 * HandlerThread and then stops the service. A static volatile flag, set in onCreate and cleared in
 * onDestroy, lets other threads such as ScanDeviceServiceManager poll whether the service exists.
 * setScannerHandler and stopService reach the current ScanManager through the same inner handler.
 */
package br.com.garbelor.protector.controller.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import br.com.garbelor.protector.scanner.handler.ScannerHandler;
import br.com.garbelor.protector.scanner.managers.ScanManager;

public class ScanDeviceService extends Service {

    /**
     * Static so it can be read without a service instance; volatile so a write made on the main
     * thread is seen by polling threads.
     */
    private static volatile boolean isServiceAlive = false;

    private final IBinder mBinder = new ScanDeviceServiceBinder();

    private ScanDeviceServiceInnerHandler scanDeviceServiceInnerHandler;

    private static void setServiceAlive(final boolean value) {

        isServiceAlive = value;
    }

    public static boolean isServiceAlive() {

        return isServiceAlive;
    }

    @Override
    public IBinder onBind(final Intent intent) {

        return mBinder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // START_NOT_STICKY: a service killed during a scan is not recreated without the scan
        // message that would stop it. The intent is never read.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {

        setServiceAlive(true);

        // The scan runs on this background-priority thread so that it does not block the main
        // thread, which delivers the binder callbacks.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper serviceLooper = thread.getLooper();
        scanDeviceServiceInnerHandler = new ScanDeviceServiceInnerHandler(this, serviceLooper);
    }

    @Override
    public void onDestroy() {

        setServiceAlive(false);
        // quitSafely still delivers messages already due and then ends the looper, so the
        // HandlerThread can exit.
        scanDeviceServiceInnerHandler.getLooper().quitSafely();
    }

    public void scanDevice(ScanManager scanManager) {

        // The manager is stored before the message is sent, so handleMessage on the background
        // thread finds it; the message itself carries no data.
        this.scanDeviceServiceInnerHandler.setScanManager(scanManager);

        Message msg = scanDeviceServiceInnerHandler.obtainMessage();
        this.scanDeviceServiceInnerHandler.sendMessage(msg);
    }

    public void setScannerHandler(ScannerHandler scannerHandler) {

        // Before onCreate the handler is null and the call does nothing; the inner handler also
        // ignores it until a ScanManager has been set.
        if (this.scanDeviceServiceInnerHandler != null) {

            this.scanDeviceServiceInnerHandler.setScannerHandler(scannerHandler);
        }
    }

    public void stopService() {

        if (this.scanDeviceServiceInnerHandler != null) {

            this.scanDeviceServiceInnerHandler.stopService();
        }
    }

    static final class ScanDeviceServiceInnerHandler extends Handler {

        private ScanDeviceService scanDeviceService;
        private ScanManager scanManager;

        public ScanDeviceServiceInnerHandler(ScanDeviceService service, Looper looper) {

            super(looper);
            scanDeviceService = service;
        }

        public final void setScanManager(final ScanManager scanManager) {

            this.scanManager = scanManager;
        }

        public final void setScannerHandler(final ScannerHandler scannerHandler) {

            if (this.scanManager != null) {

                this.scanManager.setHandler(scannerHandler);
            }
        }

        public final void stopService() {


            if (this.scanManager != null) {

                // Stopping goes through the ScanManager's own handler; the service itself stops
                // when handleMessage finishes.
                this.scanManager.getHandler().stop();
            }
        }

        @Override
        public final void handleMessage(Message msg) {

            // Any Exception or Error from the scan is swallowed so that stopSelf below is still
            // reached.
            try {

                if (this.scanManager != null) {

                    this.scanManager.scanDevice();
                }

            } catch (Exception ignored) {

            } catch (Error ignored) {

            }

            // The service stops itself after each scan message, whether or not a ScanManager was
            // set.
            scanDeviceService.stopSelf();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public class ScanDeviceServiceBinder extends Binder {

        /**
         * Returns the service object itself, which works only for clients in the same process,
         * since the connection classes cast the binder and call its methods directly.
         */
        public ScanDeviceService getService() {

            return ScanDeviceService.this;
        }
    }
}
