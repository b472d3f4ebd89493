package br.com.garbelor.protector.databaseupdate.exception;

/**
 * Indica a falha de acesso no recurso disponibilizado por uma URL.
 * 
 *
 */
public class InvalidDataSourceException extends Exception {

	/**
	 * Keep this id unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1361707096939775581L;

	/**
	 * Construtor padrão.
	 */
	public InvalidDataSourceException(){
		super();
	}
	
	/**
	 * Construtor especial.
	 * 
	 * @param message		String descritiva do erro.
	 * @param throwable		Exception causadora do erro.
	 */
	public InvalidDataSourceException(String message, Throwable throwable){
		// Keeps the cause, e.g. the NumberFormatException from parsing the database version, so
		// callers can see the real failure.
		super(message, throwable);
	}
	
	/**
	 * Construtor especial.
	 * 
	 * @param message		String descritiva do erro.
	 */
	public InvalidDataSourceException(String message){
		super(message);
	}
	
}
