package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;

/**
 * Esta classe define o contrato para a execução de um processo de atualização
 * da base de dados.
 */
public abstract class IComponent {

	/**
	 * May be null. Then the stop check below never throws, and subclasses that test it send no
	 * progress messages.
	 */
	private DatabaseUpdateHandler databaseUpdateHandler;

	public IComponent(DatabaseUpdateHandler databaseUpdateHandler) {
		this.databaseUpdateHandler = databaseUpdateHandler;
	}

	public DatabaseUpdateHandler getDatabaseUpdateHandler() {
		return databaseUpdateHandler;
	}

	/**
	 * Later stop checks read this field. A subclass that keeps its own copy of the handler is not
	 * affected by the change.
	 */
	public void setDatabaseUpdateHandler(DatabaseUpdateHandler databaseUpdateHandler) {
		this.databaseUpdateHandler = databaseUpdateHandler;
	}

	/**
	 * Método chamado para dar início a execução do processador.
	 * 
	 * Em cada método de implementação desta classe, devem ser chamados do
	 * método "verifiesIfUserHasStoppedUpdate", para que seja possível testar
	 * cada etapa do processo e, assim, interromper o processamento, caso seja
	 * feito o cancelamento da atualização.
	 * 
	 * Você pode enviar mensagens para a interface gráfica, através do handler
	 * de atualização. Para que isso seja feito, chame o método DatabaseUpdateHandler#sendMessage(DatabaseUpdateMessage).
	 * Você pode obter o handler através do método getDatabaseUpdateHandler.
	 * 
	 * @return boolean retorna um valor booleano que indica se a execução
	 *         seguinte do processo deve ocorrer. Você pode utilizar valores
	 *         false quando a continuação de um processo, não retorna um erro do
	 *         sistema. <code>True</code> para o processo continuar, ou <code>false</code> para encerrar o processo.
	 * @throws UserStoppedUpdateException quando o handler indicar que foi solicitada a parada da atualização
	 * @throws Exception exceção padrão do java para erros genéricos.
	 */
	public abstract boolean run() throws UserStoppedUpdateException, Exception;

	/**
	 * Este método verifica se o usuário parou a atualização. Caso o handler indique que foi solicitada a parada
	 * da atualização, então será lançada a exceção UserStoppedUpdateException. Esta exceção é utilizada para
	 * parar a execução do processador ao ser encontrada.
	 * 
	 * @throws UserStoppedUpdateException
	 */
	public void verifiesIfUserHasStoppedUpdate() throws UserStoppedUpdateException {
		// With a null handler this returns normally, so cancelling is disabled. A stop request
		// only takes effect at the points where implementations call this.
		if (this.databaseUpdateHandler != null && this.databaseUpdateHandler.wasRequiredToStopTheUpdate())
			throw new UserStoppedUpdateException();
	}

}
