package br.com.garbelor.protector.controller.update.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.update.service.UpdateService;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;

/**
 * Rebinds update service connection.
 * 
 */
public class BindUpdateServiceConnection implements ServiceConnection {

  // VARIABLES **************************************************

  /** The context service. */
  private IApplicationContext context;

  /** The database update handler. */
  private DatabaseUpdateHandler databaseUpdateHandler;

  /**
   * When true, the service wakes its loop after the swap, provided no update is running.
   */
  private boolean autoStartUpdate;

  // METHODS ****************************************************

  /**
   * Instantiates a new bind update service connection.
   * 
   * @param contextService
   *          the context service
   * @param databaseUpdateHandler
   *          the database update handler
   * @param autoStartUpdate
   *          the auto start update
   */
  public BindUpdateServiceConnection(final IApplicationContext contextService,
      final DatabaseUpdateHandler databaseUpdateHandler, final boolean autoStartUpdate) {
    this.context = contextService;
    this.databaseUpdateHandler = databaseUpdateHandler;
    this.autoStartUpdate = autoStartUpdate;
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
    // The new handler goes to the service's update manager; with autoStartUpdate the loop may be
    // woken.
    updateService.bindUpdate(this.databaseUpdateHandler, this.autoStartUpdate);
    // One-shot connection: it unbinds right after its single call, which is also why
    // onServiceDisconnected does nothing.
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
