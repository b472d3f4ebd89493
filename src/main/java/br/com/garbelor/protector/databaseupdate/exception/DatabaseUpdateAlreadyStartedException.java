package br.com.garbelor.protector.databaseupdate.exception;

/**
 * Sinaliza ao processo chamador de que o update já foi iniciado anteriormente não podendo ser executado outra vez.
 * 
 *
 */
public class DatabaseUpdateAlreadyStartedException extends Exception {

	/**
	 * Keep this id unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 3181261929403896543L;
	
}
