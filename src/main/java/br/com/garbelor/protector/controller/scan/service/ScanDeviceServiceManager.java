package br.com.garbelor.protector.controller.scan.service;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.scan.service.connection.BindScanDeviceServiceConnection;
import br.com.garbelor.protector.controller.scan.service.connection.StartScanDeviceServiceConnection;
import br.com.garbelor.protector.controller.scan.service.connection.StopScanDeviceServiceConnection;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.ServiceAlreadyStartedException;
import br.com.garbelor.protector.exceptions.ServiceConnectionException;
import br.com.garbelor.protector.exceptions.ServiceNotStartedException;
import br.com.garbelor.protector.scanner.handler.ScannerHandler;
import br.com.garbelor.protector.scanner.managers.ScanManager;

/**
 * Manage the operations to execute the scan of the device in the deferred manner.
 */
public class ScanDeviceServiceManager {

    /**
     * The native application context to execute the binding operations with the Service.
     */
    private IApplicationContext context;

    /**
     * The ScanManager to execute the scanning of the device.
     */
    private ScanManager scanManager;

    /**
     * Create the object providing the native application context and the ScanManager.
     *
     * @param context The native application context.
     * @param scanManager The ScanManager to execute the scanning of the device.
     */
    public ScanDeviceServiceManager(IApplicationContext context, ScanManager scanManager) {

        this.context = context;
        this.scanManager = scanManager;
    }

    /**
     * Start the Service.
     *
     * @throws ServiceAlreadyStartedException When the Service is already started.
     * @throws ServiceConnectionException When the Service is not successfully started.
     */
    public void startService() throws ServiceAlreadyStartedException, ServiceConnectionException {

        // The check uses the process-wide alive flag, so a service started by any other manager
        // also counts.
        if (this.isServiceRunning()) {

            throw new ServiceAlreadyStartedException();
        }

        // Restarted before the new run so the scan does not report through a handler left stopped
        // by an earlier stopService.
        this.scanManager.getHandler().restartHandler();

        this.context.startService(ScanDeviceService.class);

        // The wait runs on its own thread so startService returns at once. If the service never
        // comes alive, no scan runs and the caller is not told.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // i starts at 1 and the test passes for 1 through 60, so there are at most 60
                // sleeps of 1000 ms.
                int i = 1;

                // Wait up to about 60 seconds for the service to come alive
                while (!ScanDeviceService.isServiceAlive() && i++ <= 60) {

                    try {

                        // An interrupt is ignored. It only cuts that one sleep short, and the
                        // count continues.
                        Thread.sleep(1000);

                    } catch (InterruptedException ignored) {

                    }
                }

                // Checked again because the loop also ends on timeout.
                if (ScanDeviceService.isServiceAlive()) {

                    StartScanDeviceServiceConnection sdsc = new StartScanDeviceServiceConnection(context, scanManager);
                    context.bindService(ScanDeviceService.class, sdsc);
                }
            }
        }).start();
    }

    /**
     * Bind to the service in order to set the ScannerHandler of the scan.
     *
     * @param scannerHandler The ScannerHandler to be used for this scan.
     * @throws ServiceNotStartedException When the Service is not already started.
     */
    public void bindService(ScannerHandler scannerHandler) throws ServiceNotStartedException {

        if (scannerHandler == null) {

            // Not declared in the throws clause, so it must be unchecked and reaches callers
            // without a catch.
            throw new InvalidParameterException("scannerHandler is null");
        }

        if (!this.isServiceRunning()) {

            throw new ServiceNotStartedException();
        }

        // A new one-shot connection is created on each call. It unbinds itself once the handler
        // has been set.
        BindScanDeviceServiceConnection sdsc = new BindScanDeviceServiceConnection(context, scannerHandler);
        this.context.bindService(ScanDeviceService.class, sdsc);
    }

    /**
     * Stop the service.
     *
     * @throws ServiceNotStartedException When the service is not started.
     */
    public void stopService() throws ServiceNotStartedException {

        if (!this.isServiceRunning()) {

            throw new ServiceNotStartedException();
        }

        // Stopping works by binding and asking the scan's handler to stop. The service ends itself
        // after the current scan returns.
        StopScanDeviceServiceConnection sdsc = new StopScanDeviceServiceConnection(context);
        context.bindService(ScanDeviceService.class, sdsc);
    }

    /**
     * Is the Service running?
     *
     * @return True for running, false otherwise.
     */
    public boolean isServiceRunning() {

        // Reflects the static flag of any service instance in this process.
        return ScanDeviceService.isServiceAlive();
    }
}
