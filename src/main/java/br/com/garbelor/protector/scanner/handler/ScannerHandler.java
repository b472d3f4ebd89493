/*
 * Callback base for scan progress: subclasses receive each message and status change through the
 * final sendMessage and changeStatus methods.
 */
package br.com.garbelor.protector.scanner.handler;

public abstract class ScannerHandler {
	/**
	 * Volatile so that a stop() called from another thread is seen by the scanning loop that polls
	 * isStopped.
	 */
	private volatile boolean stopped = false;
	
	public void restartHandler() {
		this.stopped = false;
	}
	
	public boolean isStopped(){
		return this.stopped;
	}
	
	public void stop(){
		this.stopped = true;
	}
	
	public final void sendMessage(ScannerMessage sm){
		this.handlerMessage(sm);
	}
	
	public final void changeStatus(ScannerStatusEnum sse){
		this.handlerStatus(sse);
	}
	
	protected abstract void handlerMessage(ScannerMessage sm);
	protected abstract void handlerStatus(ScannerStatusEnum sse);
}
