package br.com.garbelor.protector.controller.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManager;
import br.com.garbelor.protector.settings.SettingsManager;

/**
 * Class UpdateService.
 * 
 */
public class UpdateService extends Service {

  // VARIABLES **************************************************

  /** Alive property. **/
  private static boolean alive = false;

  /** The flag to stop update thread loop. */
  private static boolean stopRequested = false;

  /** True while an update task is running. */
  private static volatile boolean updating = false;

  // METHODS ****************************************************

  /**
   * Checks if is service alive.
   * 
   * @return true, if is service alive
   */
  public static boolean isServiceAlive() {
    // Static, so it reflects the one service instance of the process: set true in onCreate and
    // false in onDestroy, and read without binding.
    return alive;
  }

  /**
   * Request to stop it. The thread will stop in the next loop cycle.
   */
  public void requestToStop() {
    if (isServiceAlive()) {
      // Set before waking the loop so that the woken loop sees the flag and leaves instead of
      // starting another task.
      stopRequested = true;
      this.updateHandler.updateManager.getDatabaseUpdateHandler().requestToStopToUpdate();
      // Cuts the current timed wait short; without this the loop would only notice the stop after
      // a full update period.
      notifyUpdateWaiters();
    }
  }

  /**
   * Rebinds the update service to a connection.
   * 
   * @param databaseUpdateHandler
   *          the database update handler
   * @param autoStartUpdate
   *          if true, it will start update immediately if service is not currently updating.
   */
  public void bindUpdate(final DatabaseUpdateHandler databaseUpdateHandler,
      final boolean autoStartUpdate) {
    if (this.updateHandler != null) {
      this.updateHandler.setDatabaseUpdateHandler(databaseUpdateHandler);
    }
    // Waking the loop starts a task at once, because the loop spawns one whenever none is running.
    if (autoStartUpdate && !updating) {
      notifyUpdateWaiters();
    }
  }

  private void notifyUpdateWaiters() {
    if (this.updateHandler != null) {
      try {
        // notifyAll needs the handler's monitor, which is the same lock handleMessage waits on.
        synchronized (this.updateHandler) {
          this.updateHandler.notifyAll();
        }
      } catch (Exception e) {
      }
    }
  }

  // ****** SERVICE ************************

  /** The binder. */
  private final IBinder binder = new UpdateServiceBinder();

  /** The update handler. */
  private UpdateHandler updateHandler;

  public void onCreate() {
    alive = true;
    // A dedicated background-priority looper lets handleMessage block in its loop without holding
    // up the main thread.
    HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    Looper looper = thread.getLooper();

    updateHandler = new UpdateHandler(this, looper);
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_NOT_STICKY: a service killed by the system is not recreated without the managers and
    // the start message that its loop needs.
    return START_NOT_STICKY;
  }

  public IBinder onBind(Intent intent) {
    return binder;
  }

  public void onDestroy() {
    // Clearing alive and waking the loop makes it leave and call stopSelf; the looper then quits.
    alive = false;
    notifyUpdateWaiters();
    updateHandler.getLooper().quitSafely();
  }

  /**
   * Start update thread.
   * 
   * @param updateManager
   *          the update manager
   * @param settingsManager
   *          the settings manager
   */
  public void startUpdate(UpdateManager updateManager, SettingsManager settingsManager) {
    // Both managers are set before the message is sent, so the looper thread reads them when it
    // runs handleMessage. The message carries no data; its only effect is to start the loop.
    this.updateHandler.setUpdateManager(updateManager);
    this.updateHandler.setSettingsManager(settingsManager);
    Message msg = this.updateHandler.obtainMessage();
    this.updateHandler.sendMessage(msg);
  }

  // PRIVATE CLASSES ********************************************

  /**
   * The internal update handler. It is the handler where update thread will be running.
   */
  static final class UpdateHandler extends Handler {

    /** The service. */
    final private Service service;

    /** The update manager. */
    private UpdateManager updateManager;

    /** The settings manager. */
    private SettingsManager settingsManager;

    /**
     * Instantiates a new update handler.
     * 
     * @param service
     *          the service
     * @param looper
     *          the looper
     */
    public UpdateHandler(final Service service, final Looper looper) {
      super(looper);
      this.service = service;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(final Message msg) {
      // Never returns while the service runs, so only the first message starts the loop and later
      // messages queue behind it. Each cycle starts an UpdateTask if none is running, then waits
      // the update period or until notified.
      boolean shouldRun;
      while (true) {
        if (stopRequested) {
          shouldRun = false;
        } else {
          shouldRun = isServiceAlive();
        }
        if (!shouldRun) {
          break;
        }
        synchronized (this) {
          if (!updating) {
            // The task runs on its own thread so that the timed wait below keeps its period
            // however long an update takes. The flag is set here, before a bind can wake the loop.
            updating = true;
            final Thread thread = new Thread(this.new UpdateTask());
            thread.start();
          }
          try {
            // Object.wait takes milliseconds, so a period of 60000 waits up to a minute, and a
            // period of 0 waits until notified.
            this.wait(this.settingsManager.getSettingsBean().getUpdatePeriod());
          } catch (InterruptedException e) {
          }
        }
      }
      // Reset here so that a later start of the service does not stop at once.
      stopRequested = false;
      this.service.stopSelf();
    }

    /**
     * Sets the update manager.
     * 
     * @param updateManager
     *          the new update manager
     */
    public final void setUpdateManager(final UpdateManager updateManager) {
      this.updateManager = updateManager;
    }

    /**
     * Sets the settings manager.
     * 
     * @param settingsManager
     *          the new settings manager
     */
    public final void setSettingsManager(final SettingsManager settingsManager) {
      this.settingsManager = settingsManager;
    }

    /**
     * Sets the database update handler.
     * 
     * @param databaseUpdateHandler
     *          the new database update handler
     */
    public final void setDatabaseUpdateHandler(final DatabaseUpdateHandler databaseUpdateHandler) {
      // While no update manager is set, the given handler is dropped.
      if (this.updateManager != null) {
        this.updateManager.setDatabaseUpdateHandler(databaseUpdateHandler);
      }
    }

    /**
     * Task that runs a single update (or update check) when the network allows it.
     */
    final class UpdateTask implements Runnable {

      private UpdateHandler handler;

      private UpdateTask() {
        super();
        this.handler = UpdateHandler.this;
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.lang.Runnable#run()
       */
      @Override
      public final void run() {
        // Cleared in finally, even on Error, so that the loop can always start the next task.
        UpdateService.updating = true;
        try {
          // Does nothing until both managers are set and the network allows updating. Automatic
          // mode runs a full update; otherwise it only checks whether the database is current.
          if (this.handler.updateManager != null && this.handler.settingsManager != null
              && this.handler.settingsManager.isNetworkAbleToUpdate()) {
            if (this.handler.settingsManager.getSettingsBean().isUpdateAutomatic()) {
              this.handler.updateManager.update();
            } else {
              this.handler.updateManager.isUpdated();
            }
          }
        } catch (final Exception e1) {
        } catch (final Error e2) {
        } finally {
          UpdateService.updating = false;
        }

      }

    }
  }

  /**
   * Binder used to bind update service to application.
   */
  public class UpdateServiceBinder extends Binder {

    /** The service. */
    private UpdateService service;

    /**
     * Instantiates a new update service binder.
     */
    public UpdateServiceBinder() {
      super();
      // Returns the enclosing service, so clients in this process can call it directly.
      this.service = UpdateService.this;
    }

    /**
     * Gets the service.
     * 
     * @return the service
     */
    public UpdateService getService() {
      return this.service;
    }
  }
}
