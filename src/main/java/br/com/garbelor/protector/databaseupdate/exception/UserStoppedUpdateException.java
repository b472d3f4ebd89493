package br.com.garbelor.protector.databaseupdate.exception;

/**
 * Sinaliza que o processo de atualizacao do banco de dados foi parado pelo usuario.
 * 
 *
 */
public class UserStoppedUpdateException extends Exception {

	/**
	 * Carries no message. UpdateManager reports it as STOPPED, not as an error.
	 */
	private static final long serialVersionUID = 5990876277908045225L;

}
