/*
 * Adapts an Android Context to IApplicationContext so that the rest of the program reaches system
 * facilities through the interface rather than the platform class. Most methods forward straight
 * to the wrapped context. The service methods build an explicit Intent for the given class. Two
 * methods also set up static helpers and the SQLCipher native libraries from the same context.
 */
package br.com.garbelor.protector.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.device.protector.DeviceHelper;
import br.com.garbelor.device.protector.DeviceInfo;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Representation of an Context on the Android system.
 */
public class AndroidApplicationContext implements IApplicationContext {

    /** The native context. */
    private Context context;

    /**
     * Create the object with the native context.
     *
     * @param context The native context.
     */
    public AndroidApplicationContext(Context context) {

        // The context is kept as given and used by the forwarding methods; a null here only fails
        // later, when one of them dereferences it.
        this.context = context;
    }

    @Override
    public ContentResolver getContentResolver() {

        return context.getContentResolver();
    }

    @Override
    public File getFilesDir() {

        return context.getFilesDir();
    }

    @Override
    public PackageManager getPackageManager() {

        return context.getPackageManager();
    }

    @Override
    public File getDatabasePath(String name) {

        return context.getDatabasePath(name);
    }

    @Override
    public ApplicationInfo getApplicationInfo() {

        return context.getApplicationInfo();
    }

    @Override
    public String getPackageName() {

        return context.getPackageName();
    }

    @Override
    public Object getSystemService(String name) {

        return context.getSystemService(name);
    }

    @Override
    public void startService(Class<?> serviceClass) {

        Intent intent = new Intent(context, serviceClass);

        context.startService(intent);
    }

    @Override
    public void bindService(Class<?> serviceClass, ServiceConnection connection) {

        Intent intent = new Intent(context, serviceClass);

        // BIND_AUTO_CREATE makes the platform create the service if it is not running, so a bind
        // alone can also bring the service up.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbindService(ServiceConnection connection) {

        context.unbindService(connection);
    }

    @Override
    public void initializeDeviceInformation() {

        // Hands the wrapped context to the static DeviceInfo and DeviceHelper helpers, so their
        // state is shared across the process rather than held by this object.
        DeviceInfo.initialize(context);
        DeviceHelper.setContext(context);
    }

    @Override
    public void loadSQLiteDatabaseLibs(File file) {

        // Loads SQLCipher's native libraries, which must be in place before an encrypted database
        // is opened.
        SQLiteDatabase.loadLibs(context);

        if (!file.exists()) {

            // mkdirs creates the path and any missing parents as directories, then delete removes
            // only the last one; for a path ending in databases/scan.db, the databases folder is
            // left so the database file can be created there.
            file.mkdirs();
            file.delete();
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        return context.registerReceiver(receiver, filter);
    }

    @Override
    public boolean isNetworkConnected(final boolean wifiOnly, final boolean mobileOnly, final boolean roamingOnly) {

        // The network check is delegated to ProtectorHelper with this object as its context.
        return ProtectorHelper.isNetworkAllowed(this, wifiOnly, mobileOnly, roamingOnly);
    }
}
