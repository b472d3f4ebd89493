package br.com.garbelor.protector.databaseconnection;

import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseconnection.entities.TrustedEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidFieldException;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidPrimaryKeyException;

import java.util.Date;
import java.util.List;

/**
 * This interface provides main reading facilities for the encrypted database sqlcipher.
 * 
 * All methods are independents and perform reads over main schema tables: descriptor,
 * signature_file, signature, trusted, library and event.
 * 
 */
public interface ISignatureDatabaseReaderFacade {

  // METHODS ****************************************************

  /**
   * It obtains the last descriptor from database.
   * 
   * @return the last descriptor
   */
  public DescriptorEntity getLastDescriptor();

  /**
   * Gets the current database version from last descriptor, obtained by
   * {@link #getLastDescriptor()}.
   * 
   * @return the current database version from descriptor
   * @see {@link #getLastDescriptor()}.
   */
  public Integer getDatabaseCurrentVersionFromDescriptor();

  /**
   * Gets the descriptor from id.
   * 
   * @param id
   *          the id
   * @return the descriptor by id
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception
   */
  public DescriptorEntity getDescriptorFromId(Integer id) throws InvalidPrimaryKeyException;

  /**
   * Count number of elements.
   * 
   * @param id
   *          the id
   * @return the integer
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception
   */
  public Integer countDescriptorFromId(Integer id) throws InvalidPrimaryKeyException;

  /**
   * Gets the signature by id.
   * 
   * @param id
   *          the id
   * @return the signature obtained from database
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception raised when id is null.
   */
  public SignatureEntity getSignatureFromId(Integer id) throws InvalidPrimaryKeyException;

  /**
   * Gets a signature from hash value.
   * 
   * @param signatureHash
   *          the signature hash
   * @return the {@link SignatureEntity}
   * @throws InvalidFieldException
   *           the invalid field exception if null or empty fieldvalue
   */
  public SignatureEntity getSignatureFromHash(String signatureHash) throws InvalidFieldException;

  /**
   * This method returns a list of signatures from a given signatures file id.
   * 
   * @param signatureFileId
   *          the signatures file id
   * @return signatures {@link SignatureEntity} list
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key when parameter is null
   */
  List<SignatureEntity> getSignaturesFromSignatureFileId(Integer signatureFileId)
      throws InvalidPrimaryKeyException;

  /**
   * This method returns a list of all signatures.
   * 
   * @return signatures {@link SignatureEntity} list
   */
  List<SignatureEntity> getSignaturesFromAll();

  /**
   * Count signatures by signatures file id.
   * 
   * @param signatureFileId
   *          the signature file id
   * @return the integer of the total.
   */
  public Integer countSignaturesBySignatureFileId(Integer signatureFileId);

  /**
   * Count signatures.
   * 
   * @return the integer
   */
  public Integer countSignatures();

  /**
   * Gets the signature file by id.
   * 
   * @param id
   *          the id
   * @return a {@link SignatureFileEntity}
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception if id is null
   */
  public SignatureFileEntity getSignaturesFileFromId(Integer id) throws InvalidPrimaryKeyException;

  /**
   * @param descriptorId is a descriptor's id
   * @return a {@link SignatureFileEntity} List.
   */
  public List<SignatureFileEntity> getSignaturesFilesFromDescriptorId(Integer descriptorId);

  /**
   * @return a {@link SignatureFileEntity} List.
   */
  public List<SignatureFileEntity> getSignaturesFilesFromAll();
  
  /**
   * Count signatures file by descriptor id.
   * 
   * @param descriptorId
   *          the descriptor id
   * @return the integer
   */
  public Integer countSignaturesFileByDescriptorId(Integer descriptorId);

  /**
   * Count signatures file from id.
   * 
   * @param id
   *          the id
   * @return the integer
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception if id is null.
   */
  public Integer countSignaturesFileFromId(Integer id) throws InvalidPrimaryKeyException;

  /**
   * Gets the application install date. Return null if library date has not been set yet.
   * 
   * @return the application install date
   */
  public Date getAppInstallDate();

  /**
   * Count packages on trusted by hash file md5.
   * 
   * @param hashFileMD5
   *          the hash file md5
   * @return the integer
   */
  public int countPackagesInTrustedList(final String hashFileMD5);

  /**
   * This method returns a list of all trusted from database.
   * 
   * @return trusted {@link TrustedEntity} list
   */
  List<TrustedEntity> getPackagesInTrustedListFromAll();

  /**
   * Gets the events not sent. Those are, with state EventSenderStateEnum.WAITING.
   * 
   * @return the events not sent
   */
  public List<EventEntity> getEventsNotSent();
}
