/*
 * Abstract sink for update progress: sendMessage forwards each message to the subclass's
 * handlerMessage, while a stop flag, set by requestToStopToUpdate and cleared by restartHandler,
 * is polled by running tasks.
 */
package br.com.garbelor.protector.databaseupdate.handler;

public abstract class DatabaseUpdateHandler {

	private boolean stopRequested;
	
	public DatabaseUpdateHandler(){
		this.stopRequested = false;
	}

	public void restartHandler(){
		this.stopRequested = false;
	}
	
	public void requestToStopToUpdate(){
		this.stopRequested = true;
	}
	
	public boolean wasRequiredToStopTheUpdate(){
		return this.stopRequested;
	}
	
	public final void sendMessage(DatabaseUpdateMessage message){
		this.handlerMessage(message);
	}
	
	protected abstract void handlerMessage(DatabaseUpdateMessage message);
	
}
