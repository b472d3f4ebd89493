package br.com.garbelor.protector.controller.scan.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.scan.service.ScanDeviceService;
import br.com.garbelor.protector.scanner.handler.ScannerHandler;

/**
 * ServiceConnection to bind the application to the Scan device service.
 */
public class BindScanDeviceServiceConnection implements ServiceConnection {

    /**
     * The native application context to handle the binding and unbinding operations with the Service.
     */
    private IApplicationContext context;

    /**
     * The ScannerHandler to handle the events of the scan.
     */
    private ScannerHandler scannerHandler;

    /**
     * Create the object with the native application context.
     *
     * @param context The native application context.
     * @param scannerHandler The ScannerHandler
     */
    public BindScanDeviceServiceConnection(IApplicationContext context, ScannerHandler scannerHandler) {

        this.context = context;
        this.scannerHandler = scannerHandler;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {

        // This cast holds only because the service runs in this process and returns its local
        // Binder.
        ScanDeviceService.ScanDeviceServiceBinder sdsBinder = (ScanDeviceService.ScanDeviceServiceBinder)binder;
        ScanDeviceService scanDeviceService = sdsBinder.getService();
        // If the service has no scan manager yet, this handler is discarded.
        scanDeviceService.setScannerHandler(this.scannerHandler);
        // Unbinding at once leaves the service running, since it was started with startService.
        context.unbindService(this);
    }

    /**
     * Nothing to release here, because the connection unbinds itself right after connecting.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
