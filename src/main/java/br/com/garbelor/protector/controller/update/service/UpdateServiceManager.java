package br.com.garbelor.protector.controller.update.service;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.controller.update.service.connection.BindUpdateServiceConnection;
import br.com.garbelor.protector.controller.update.service.connection.StartUpdateServiceConnection;
import br.com.garbelor.protector.controller.update.service.connection.StopUpdateServiceConnection;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManager;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.ServiceAlreadyStartedException;
import br.com.garbelor.protector.exceptions.ServiceConnectionException;
import br.com.garbelor.protector.exceptions.ServiceNotStartedException;
import br.com.garbelor.protector.settings.SettingsManager;

/**
 * Service startUpdateService and bind client. A client can bind to the service by calling
 * bindService(). When it does, it must provide an implementation of ServiceConnection, which
 * monitors the connection with the service. The bindService() method returns immediately without a
 * value, but when the Android system creates the connection between the client and service, it
 * calls onServiceConnected() on the ServiceConnection, to deliver the IBinder that the client can
 * use to communicate with the service.
 * 
 */
public class UpdateServiceManager {

  // VARIABLES **************************************************

  /** The application context service. */
  private IApplicationContext context;

  /** The update manager. */
  private UpdateManager updateManager;

  /** The settings manager. */
  private SettingsManager settingsManager;

  // METHODS ****************************************************

  /**
   * Instantiates a new update service manager.
   * 
   * @param context
   *          the context
   * @param updateManager
   *          the update manager
   * @param settingsManager
   *          the settings manager
   */
  public UpdateServiceManager(final IApplicationContext context,
      final UpdateManager updateManager, final SettingsManager settingsManager) {
    this.context = context;
    this.updateManager = updateManager;
    this.settingsManager = settingsManager;
  }

  /**
   * Starts the service if it is not running. Once the service is alive, it is bound and the update
   * is started.
   * 
   * @throws ServiceAlreadyStartedException
   *           the service already started exception
   * @throws ServiceConnectionException
   *           the service connection exception
   */
  public void startService() throws ServiceAlreadyStartedException,
      ServiceConnectionException {
    // Only one start per run: a live service makes this throw.
    if (this.isServiceRunning()) {
      throw new ServiceAlreadyStartedException();
    } else {
      // Restarted before the service is started, so the update bound below starts from the
      // restarted handler.
      this.updateManager.getDatabaseUpdateHandler().restartHandler();
      this.context.startService(UpdateService.class);
      // startService returns before onCreate runs, so the bind waits on its own thread until alive
      // turns true.
      final Thread thread = new Thread(new Runnable() {

        @Override
        public final void run() {
          // waits up to about a minute for the service to come alive
          int maxtry = 0;
          // The post-increment compares before adding, so maxtry runs from 0 to 60 and gives up to
          // 61 sleeps of 1000 ms, about 61 seconds.
          while (!UpdateService.isServiceAlive() && maxtry++ <= 60) {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
          }
          // If the service is still not alive, nothing is bound, no update starts and no error is
          // reported.
          if (UpdateService.isServiceAlive()) {
            final StartUpdateServiceConnection connection = new StartUpdateServiceConnection(
                context, updateManager, settingsManager);
            context.bindService(UpdateService.class, connection);
          }
        }
      });
      thread.start();
    }
  }

  /**
   * Bind service with new handler. The new handler always will continue from last state of old
   * handler.
   * 
   * @param databaseUpdateHandler
   *          the database update handler
   * @param autoStartUpdate
   *          true will wake up service and auto start update if it is not running.
   * @throws InvalidParameterException
   *           the invalid parameter exception
   * @throws ServiceNotStartedException
   *           the service not started exception
   */
  public void bindService(final DatabaseUpdateHandler databaseUpdateHandler,
      final boolean autoStartUpdate) throws ServiceNotStartedException {

    // Checked before the running state, so a null handler throws even when the service is stopped.
    if (databaseUpdateHandler == null) {
      throw new InvalidParameterException("databaseUpdateHandler is null");
    }
    if (this.isServiceRunning()) {
      final BindUpdateServiceConnection connection = new BindUpdateServiceConnection(this.context,
          databaseUpdateHandler, autoStartUpdate);
      // Binding is asynchronous; the handler reaches the service only later, in
      // BindUpdateServiceConnection.onServiceConnected.
      this.context.bindService(UpdateService.class, connection);
    } else {
      throw new ServiceNotStartedException();
    }
  }

  /**
   * Bind service with new handler. The new handler always will continue from last state of old
   * handler.
   * 
   * @param databaseUpdateHandler
   *          the database update handler
   * @throws InvalidParameterException
   *           the invalid parameter exception
   * @throws ServiceNotStartedException
   *           the service not started exception
   */
  public void bindService(final DatabaseUpdateHandler databaseUpdateHandler)
      throws ServiceNotStartedException {

    if (this.isServiceRunning()) {
      // autoStartUpdate is false, so the loop is not woken and the next update waits for the
      // current period to end.
      this.bindService(databaseUpdateHandler, false);
    } else {
      throw new ServiceNotStartedException();
    }
  }

  /**
   * Stops the service, if running. If not, throws {@link ServiceNotStartedException}.
   * 
   * @throws ServiceNotStartedException
   *           the service not started exception
   */
  public void stopUpdateService() throws ServiceNotStartedException {
    if (!this.isServiceRunning()) {
      throw new ServiceNotStartedException();
    }
    final StopUpdateServiceConnection connection = new StopUpdateServiceConnection(this.context);
    // The stop is requested later, once the connection is made, so the service may still be alive
    // when this returns.
    this.context.bindService(UpdateService.class, connection);
  }

  /**
   * Checks if is service running.
   * 
   * @return true, if is service running
   */
  public boolean isServiceRunning() {
    // Reads the service's static flag, which covers only this process.
    return UpdateService.isServiceAlive();
  }

}
