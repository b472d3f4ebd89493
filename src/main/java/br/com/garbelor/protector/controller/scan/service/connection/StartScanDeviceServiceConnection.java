package br.com.garbelor.protector.controller.scan.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.scan.service.ScanDeviceService;
import br.com.garbelor.protector.scanner.managers.ScanManager;

/**
 * ServiceConnection to bind the application to the Scan device service when the service is started.
 */
public class StartScanDeviceServiceConnection implements ServiceConnection {

    /**
     * The native application context to handle the binding and unbinding operations with the Service.
     */
    private IApplicationContext context;

    /**
     * The ScanManager to execute the scanning of the device.
     */
    private ScanManager scanManager;

    /**
     * Create the object with the native application context.
     *
     * @param context The native application context.
     * @param scanManager The ScanManager to execute the scanning of the device.
     */
    public StartScanDeviceServiceConnection(IApplicationContext context, ScanManager scanManager) {

        this.context = context;
        this.scanManager = scanManager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {

        // We've bound to ScanDeviceService, cast the IBinder and get the ScanDeviceService instance
        ScanDeviceService.ScanDeviceServiceBinder sdsBinder = (ScanDeviceService.ScanDeviceServiceBinder)binder;
        ScanDeviceService scanDeviceService = sdsBinder.getService();

        // Only queues the scan on the service's thread and returns before the scan runs.
        scanDeviceService.scanDevice(this.scanManager);
        // Unbinding does not end the service, which was started with startService and stops itself
        // after the queued scan.
        context.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
