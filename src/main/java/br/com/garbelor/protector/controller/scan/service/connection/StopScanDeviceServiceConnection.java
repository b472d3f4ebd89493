package br.com.garbelor.protector.controller.scan.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.scan.service.ScanDeviceService;

/**
 * ServiceConnection to bind the application to the Scan device service in order to stop the Service.
 */
public class StopScanDeviceServiceConnection implements ServiceConnection {

    /**
     * The native application context to execute the binding operations with the Service.
     */
    private IApplicationContext context;

    /**
     * Create the object with the native application context.
     *
     * @param context The native application context.
     */
    public StopScanDeviceServiceConnection(IApplicationContext context) {

        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {

        // We've bound to ScanDeviceService, cast the IBinder and get the ScanDeviceService instance
        ScanDeviceService.ScanDeviceServiceBinder sdsBinder = (ScanDeviceService.ScanDeviceServiceBinder)binder;
        ScanDeviceService scanDeviceService = sdsBinder.getService();

        // If no scan manager was set, this does nothing. Otherwise the service stops after the
        // running scan returns.
        scanDeviceService.stopService();

        // The binding was needed only to reach the instance, so it is released right away.
        context.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
