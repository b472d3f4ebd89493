package br.com.garbelor.protector.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Interface for the representation of a context on the Android system.
 *
 */
public interface IApplicationContext {

    /** Constant String to get the TelephonyManager service on the Context. */
    String TELEPHONY_SERVICE = Context.TELEPHONY_SERVICE;

    /** Constant String to get the ConnectivityManager service on the Context. */
    String CONNECTIVITY_SERVICE = Context.CONNECTIVITY_SERVICE;

    /**
     * Returns a ContentResolver for communication with content providers and observers.
     *
     * @return ContentResolver for application's content.
     */
    ContentResolver getContentResolver();

    /**
     * Returns the absolute path to the directory on the filesystem where the application files are stored.
     *
     * @return The path of the directory holding application files.
     */
    File getFilesDir();

    /**
     * Return a PackageManager instance to find global package information.
     *
     * @return PackageManager for retrieving system packages.
     */
    PackageManager getPackageManager();

    /**
     * Returns the absolute path on the filesystem where a database created with SQL functions is stored.
     *
     * @param name The name of the database for which you would like to get its path.
     * @return An absolute path to the given database.
     */
    File getDatabasePath(String name);

    /**
     * Return the full application info for this context's package.
     *
     * @return The application information.
     */
    ApplicationInfo getApplicationInfo();

    /**
     * Returns the package name of this application.
     *
     * @return The name of the application.
     */
    String getPackageName();

    /**
     * Return the system service.
     *
     * @param serviceName The name of the service.
     * @return The handle to the service.
     */
    Object getSystemService(String serviceName);

    /**
     * Request that a given application service be started.
     *
     * @param serviceClass Class to start.
     */
    void startService(Class<?> serviceClass);

    /**
     * Binds to a class of service that runs in the application's process.
     *
     * @param serviceClass Class which is to bind.
     * @param serviceConnection Interface for monitoring the state of an application service.
     */
    void bindService(Class<?> serviceClass, ServiceConnection serviceConnection);

    /**
     * Disconnects an application service connection.
     *
     * @param serviceConnection Interface for monitoring the state of an application service.
     */
    void unbindService(ServiceConnection serviceConnection);

    /**
     * Initialize the information about the device.
     */
    void initializeDeviceInformation();

    /**
     * Load the SQLite libraries.
     *
     * @param databaseFile The database file.
     */
    void loadSQLiteDatabaseLibs(File databaseFile);

    /**
     * Register a new Receiver.
     *
     * @param receiver BroadcastReceiver.
     * @param intentFilter IntentFilter.
     * @return The Intent.
     */
    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);

    /**
     * Check if the network is connected according the criteria of the parameters.
     *
     * @param wifiOnly To check only the wifi.
     * @param mobileOnly To check only the mobile network.
     * @param roamingOnly To check if the device is in a roaming area.
     * @return True for connected, false otherwise.
     */
    boolean isNetworkConnected(boolean wifiOnly, boolean mobileOnly, boolean roamingOnly);
}
