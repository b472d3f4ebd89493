package br.com.garbelor.protector.controller.update.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.update.service.UpdateService;

/**
 * Binds to the update service and requests it to stop.
 * 
 */
public class StopUpdateServiceConnection implements ServiceConnection {

  // VARIABLES **************************************************

  /** The context service. */
  private IApplicationContext context;

  // METHODS ****************************************************

  /**
   * Instantiates a new stop update service connection.
   * 
   * @param contextService
   *          the context service
   */
  public StopUpdateServiceConnection(final IApplicationContext contextService) {
    this.context = contextService;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
   * android.os.IBinder)
   */
  @Override
  public void onServiceConnected(final ComponentName className, final IBinder service) {
    final UpdateService.UpdateServiceBinder binder = (UpdateService.UpdateServiceBinder) service;
    final UpdateService updateService = binder.getService();
    // Does nothing if the service is no longer alive. Otherwise the loop leaves at its next check
    // and the service calls stopSelf.
    updateService.requestToStop();
    // One-shot connection, unbound right after the request.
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
