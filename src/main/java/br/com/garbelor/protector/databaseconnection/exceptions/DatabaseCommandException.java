/*
 * Unchecked exception with no message or cause of its own.
 */
package br.com.garbelor.protector.databaseconnection.exceptions;

public class DatabaseCommandException extends RuntimeException {

	private static final long serialVersionUID = 5016473568586524891L;

}
