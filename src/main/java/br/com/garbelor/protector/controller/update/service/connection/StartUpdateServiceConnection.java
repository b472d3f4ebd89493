package br.com.garbelor.protector.controller.update.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.update.service.UpdateService;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManager;
import br.com.garbelor.protector.settings.SettingsManager;

/**
 * Starts update service connection.
 * 
 */
public class StartUpdateServiceConnection implements ServiceConnection {

  // VARIABLES **************************************************

  /** The context service. */
  private IApplicationContext context;

  /** The update manager. */
  private UpdateManager updateManager;

  /** The settings manager. */
  private SettingsManager settingsManager;

  // METHODS ****************************************************

  /**
   * Instantiates a new start update service connection.
   * 
   * @param contextService
   *          the context service
   * @param updateManager
   *          the update manager
   * @param settingsManager
   *          the settings manager
   */
  public StartUpdateServiceConnection(final IApplicationContext contextService,
      final UpdateManager updateManager, final SettingsManager settingsManager) {
    this.context = contextService;
    this.updateManager = updateManager;
    this.settingsManager = settingsManager;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
   * android.os.IBinder)
   */
  @Override
  public void onServiceConnected(final ComponentName className, final IBinder service) {
    // The cast holds only for a service in the same process, because UpdateServiceBinder is a
    // local Binder subclass.
    final UpdateService.UpdateServiceBinder binder = (UpdateService.UpdateServiceBinder) service;
    final UpdateService updateService = binder.getService();
    // Sets the managers and posts the message that starts the periodic update loop.
    updateService.startUpdate(this.updateManager, this.settingsManager);
    // One-shot connection: the loop keeps running after the unbind because the service was also
    // started with startService.
    this.context.unbindService(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
   */
  @Override
  public void onServiceDisconnected(final ComponentName className) {
  }

}
