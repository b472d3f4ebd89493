/*
 * Checked exception with no message; callers must declare or catch it.
 */
package br.com.garbelor.protector.databaseconnection.exceptions;

public class InvalidFieldException extends Exception {

	private static final long serialVersionUID = 1L;

}
