package br.com.garbelor.protector.databaseconnection;

import br.com.garbelor.protector.databaseconnection.dao.DatabaseConnector;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.IntegrityViolationException;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidPrimaryKeyException;

/**
 * This interface provides main writing facilities for the encrypted database sqlcipher.
 *
 */
public interface ISignatureDatabaseWriterFacade {

  /**
   * Begin transaction.
   */
  public void beginTransaction();

  /**
   * Sets the transaction successful.
   */
  public void setTransactionSuccessful();

  /**
   * End transaction.
   */
  public void endTransaction();

  /**
   * Save descriptor in sqlcipher.
   * 
   * @param descriptor
   *          the descriptor
   * @throws InvalidEntityException
   *           the invalid entity exception
   */
  public void saveDescriptor(DescriptorEntity descriptor) throws InvalidEntityException;

  /**
   * Delete descriptor by id.
   * 
   * @param id
   *          the id
   * @throws IntegrityViolationException
   *           the integrity violation exception
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception
   */
  public void deleteDescriptorById(Integer id) throws IntegrityViolationException,
      InvalidPrimaryKeyException;

  /**
   * Saves a signature file to sqlcipher.
   * 
   * @param signaturesFile
   *          the signatures file to be saved.
   * @throws InvalidEntityException
   *           the invalid entity exception
   * @throws IntegrityViolationException
   *           the integrity violation exception
   */
  public void saveSignatureFile(SignatureFileEntity signaturesFile) throws InvalidEntityException,
      IntegrityViolationException;

  /**
   * Deletes a signature file.
   * 
   * @param id
   *          the id
   * @throws IntegrityViolationException
   *           the integrity violation exception
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception
   */
  public void deleteSignatureFileById(Integer id) throws IntegrityViolationException,
      InvalidPrimaryKeyException;

  /**
   * Saves a signature.
   * 
   * @param signature
   *          the signature to be saved.
   * @throws InvalidEntityException
   *           the invalid entity exception
   * @throws IntegrityViolationException
   *           the integrity violation exception
   */
  public void saveSignature(SignatureEntity signature) throws InvalidEntityException,
      IntegrityViolationException;

  /**
   * Deletes a signature by id.
   * 
   * @param id
   *          the signature id
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception
   */
  public void deleteSignatureById(Integer id) throws InvalidPrimaryKeyException;

  /**
   * Saves new event.
   * 
   * @param event
   *          the event
   */
  public void saveEvent(EventEntity event);

  /**
   * @param event
   *          the event to persist.
   */
  public void updateEvent(EventEntity event);

  /**
   * @param id
   *          is the EventEntity's id to delete.
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception
   */
  public void deleteEventById(Integer id) throws InvalidPrimaryKeyException;
  
  /**
   * Adds a package to trusted.
   * 
   * @param packageName
   *          the package name
   * @param md5
   *          the md5
   */
  public void addPackageToTrustedList(String packageName, String md5);

  /**
   * Removes the package from trusted list.
   * 
   * @param md5
   *          the md5 of the trusted package
   */
  public void removePackageFromTrustedList(String md5);

  /**
   * Clears the database base.
   * 
   * @param connector
   *          the database connector
   */
  public void clearBase(DatabaseConnector connector);
}
