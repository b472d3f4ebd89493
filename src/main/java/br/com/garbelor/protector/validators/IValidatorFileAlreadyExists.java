/*
 * Declares a single check returning whether a file passes validation.
 */
package br.com.garbelor.protector.validators;

import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;

public interface IValidatorFileAlreadyExists
{
	boolean validate() throws UserStoppedUpdateException, Exception;
}
