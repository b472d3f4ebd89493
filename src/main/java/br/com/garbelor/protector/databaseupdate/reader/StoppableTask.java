package br.com.garbelor.protector.databaseupdate.reader;

import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;

/**
 * Representa uma tarefa que pode ser parada utilizando um {@link DatabaseUpdateHandler}.
 * 
 *
 */
public abstract class StoppableTask {
	
	private DatabaseUpdateHandler handler;
	
	/**
	 * Construtor.
	 * 
	 * @param databaseUpdateHandler
	 */
	public StoppableTask(DatabaseUpdateHandler databaseUpdateHandler){
		this.handler = databaseUpdateHandler;
	}
	
	/**
	 * Se o handler foi solicitado para parada.
	 * @return
	 */
	public final boolean isStopRequested(){
		// Without a handler the task can never be stopped, so this returns false instead of
		// failing.
		if (this.handler == null){
			return false;
		}
		
		return this.handler.wasRequiredToStopTheUpdate();
	}
	
}
