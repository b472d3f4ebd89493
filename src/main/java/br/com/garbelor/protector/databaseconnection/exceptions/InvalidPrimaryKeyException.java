/*
 * Checked exception without a message, so callers must catch or declare it.
 */
package br.com.garbelor.protector.databaseconnection.exceptions;

public class InvalidPrimaryKeyException extends Exception {

	private static final long serialVersionUID = 1L;

}
