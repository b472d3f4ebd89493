package br.com.garbelor.protector.databaseconnection;

import android.content.ContentValues;

import br.com.garbelor.protector.databaseconnection.dao.DescriptorDao;
import br.com.garbelor.protector.databaseconnection.dao.EventDao;
import br.com.garbelor.protector.databaseconnection.dao.LibraryDao;
import br.com.garbelor.protector.databaseconnection.dao.SignatureDao;
import br.com.garbelor.protector.databaseconnection.dao.SignatureFileDao;
import br.com.garbelor.protector.databaseconnection.dao.TrustedDao;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.databaseconnection.entities.LibraryEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseconnection.entities.TrustedEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidFieldException;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidPrimaryKeyException;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.common.ProtectorHelper;

import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Simple signatureDatabase Reader use the selected database use SQLCipher as database engine.
 * 
 */
public class SimpleSignatureDatabaseReaderFacade implements ISignatureDatabaseReaderFacade {

  // VARIABLES **************************************************

  /** The database. */
  private SQLiteDatabase database;

  // METHODS ****************************************************

  /**
   * Instantiates a new simple signature database reader facade.
   * 
   * @param database
   *          the database
   */
  public SimpleSignatureDatabaseReaderFacade(final SQLiteDatabase database) {
    // Every method builds a fresh DAO over this database, so no state is kept between calls.
    this.database = database;
  }

  /**
   * It obtains the last descriptor from database.
   * 
   * @return the last descriptor
   */
  @Override
  public DescriptorEntity getLastDescriptor() {
    DescriptorEntity result = null;
    final DescriptorDao descriptorDao = new DescriptorDao(this.database);
    // A null id means no descriptor is stored. Ids of 0 or below also give null without any
    // lookup.
    Integer lastId = descriptorDao.findLatestId();
    if (lastId == null) {
      result = null;
    } else {
      if (lastId > 0) {
        result = descriptorDao.findById(lastId);
      }
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getSignatureFromId
   * (java.lang.Integer)
   */
  /**
   * Gets the signature by id.
   * 
   * @param id
   *          the id
   * @return the signature obtained from database
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception raised when id is null.
   */
  @Override
  public SignatureEntity getSignatureFromId(final Integer id)
      throws InvalidPrimaryKeyException {
    // A null id is rejected before any query is made.
    if (id == null) {
      throw new InvalidPrimaryKeyException();
    }
    final SignatureDao signatureDao = new SignatureDao(this.database);
    return signatureDao.findById(id);
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getSignatureFromHash
   * (java.lang.String)
   */
  /**
   * Gets a signature from hash value.
   * 
   * @param signatureHash
   *          the signature hash
   * @return the {@link SignatureEntity}
   * @throws InvalidFieldException
   *           the invalid field exception if null or empty fieldvalue
   */
  @Override
  public SignatureEntity getSignatureFromHash(final String signatureHash)
      throws InvalidFieldException {
    SignatureEntity result = null;
    // Only null or empty is rejected; a whitespace-only hash is queried as given.
    if (Strings.isNullOrEmpty(signatureHash)) {
      throw new InvalidFieldException();
    }
    final ContentValues values = new ContentValues();
    values.put("hash", signatureHash);
    final SignatureDao signatureDao = new SignatureDao(this.database);
    final List<SignatureEntity> retorno = signatureDao.findByValues(values);
    // With several rows for one hash, the first the DAO returns is used; with none, null is
    // returned.
    if ((retorno != null) && (retorno.size() > 0)) {
      result = retorno.get(0);
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getSignaturesFromSignatureFileId
   * (java.lang.Integer)
   */
  /**
   * This method returns a list of signatures from a given signatures file id.
   * 
   * @param signatureFileId
   *          the signatures file id
   * @return signatures {@link SignatureEntity} list
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key when parameter is null
   */
  @Override
  public List<SignatureEntity> getSignaturesFromSignatureFileId(final Integer signatureFileId)
      throws InvalidPrimaryKeyException {
    // A null id is rejected before any query is made.
    if (signatureFileId == null) {
      throw new InvalidPrimaryKeyException();
    }
    final ContentValues values = new ContentValues();
    values.put("signature_file_id", signatureFileId);
    final SignatureDao signatureDao = new SignatureDao(this.database);
    return signatureDao.findByValues(values);
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getSignaturesFromAll
   * ()
   */
  /**
   * This method returns a list of all signatures.
   * 
   * @return signatures {@link SignatureEntity} list
   */
  @Override
  public List<SignatureEntity> getSignaturesFromAll() {
    final SignatureDao signatureDao = new SignatureDao(this.database);
    return signatureDao.findAll();
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getSignaturesFileFromId
   * (java.lang.Integer)
   */
  /**
   * Gets the signature file by id.
   * 
   * @param id
   *          the id
   * @return a {@link SignatureFileEntity}
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception if id is null
   */
  @Override
  public SignatureFileEntity getSignaturesFileFromId(final Integer id)
      throws InvalidPrimaryKeyException {
    if (id == null) {
      throw new InvalidPrimaryKeyException();
    }
    final SignatureFileDao signatureFileDao = new SignatureFileDao(this.database);
    return signatureFileDao.findById(id);
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getSignaturesFilesFromDescriptorId
   * (java.lang.Integer)
   */
  /**
   * @param descriptorId
   *          is a descriptor's id.
   * @return a {@link SignatureFileEntity} List.
   */
  @Override
  public List<SignatureFileEntity> getSignaturesFilesFromDescriptorId(
      final Integer descriptorId) {
    // Unlike the id lookups, there is no null check here; a null id goes to the DAO as given.
    final ContentValues values = new ContentValues();
    values.put("descriptor_id", descriptorId);
    final SignatureFileDao signatureFileDao = new SignatureFileDao(this.database);
    return signatureFileDao.findByValues(values);
  }

  @Override
  public List<SignatureFileEntity> getSignaturesFilesFromAll() {
    final SignatureFileDao signatureFileDao = new SignatureFileDao(this.database);
    return signatureFileDao.findAll();
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#countSignaturesFileByDescriptorId
   * (java.lang.Integer)
   */
  /**
   * Count signatures file by descriptor id.
   * 
   * @param descriptorId
   *          the descriptor id
   * @return the integer
   */
  @Override
  public Integer countSignaturesFileByDescriptorId(final Integer descriptorId) {
    // Unlike the id lookups, there is no null check here; a null id goes to the DAO as given.
    final ContentValues values = new ContentValues();
    values.put("descriptor_id", descriptorId);
    final SignatureFileDao signatureFileDao = new SignatureFileDao(this.database);
    return signatureFileDao.count(values);
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getDescriptorFromId
   * (java.lang.Integer)
   */
  /**
   * Gets the descriptor from id.
   * 
   * @param id
   *          the id
   * @return the descriptor by id
   * @throws InvalidPrimaryKeyException
   *           the invalid primary key exception
   */
  @Override
  public DescriptorEntity getDescriptorFromId(final Integer id)
      throws InvalidPrimaryKeyException {
    if (id == null) {
      throw new InvalidPrimaryKeyException();
    }
    final DescriptorDao descriptorDao = new DescriptorDao(this.database);
    return descriptorDao.findById(id);
  }

  /**
   * Count signatures.
   * 
   * @return the integer
   */
  @Override
  public Integer countSignatures() {
    final SignatureDao signatureDao = new SignatureDao(this.database);
    // The count of all signatures is made with a null filter.
    return signatureDao.count(null);
  }

  /**
   * Gets the current database version from last descriptor, obtained by
   * {@link #getLastDescriptor()}.
   * 
   * @return the current database version from descriptor
   * @see {@link #getLastDescriptor()}.
   */
  @Override
  public Integer getDatabaseCurrentVersionFromDescriptor() {
    // Null when no descriptor exists; the stored version itself can also be null.
    Integer result;
    final DescriptorEntity descriptor = this.getLastDescriptor();
    if (descriptor == null) {
      result = null;
    } else {
      result = descriptor.getVersion();
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#getAppInstallDate
   * ()
   */
  /**
   * Gets the application install date. Return null if library date has not been set yet.
   * 
   * @return the application install date
   */
  @Override
  public Date getAppInstallDate() {
    final LibraryDao libraryDao = new LibraryDao(this.database);
    final List<LibraryEntity> libraries = libraryDao.findAll();
    // Only the first library row is read; a null or empty result gives null.
    if (libraries == null || libraries.size() == 0) {
      return null;
    }
    return libraries.get(0).getLibInstallDate();
  }

  /*
   * (non-Javadoc)
   * @see
   * br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade#countPackagesInTrustedList
   * (java.lang.String)
   */
  /**
   * Count packages on trusted by hash file md5.
   * 
   * @param hashFileMD5
   *          the hash file md5
   * @return the integer
   */
  @Override
  public int countPackagesInTrustedList(final String hashFileMD5) {
    // Checked before the DAO is built. Unlike the other lookups, this one throws
    // InvalidParameterException rather than InvalidFieldException.
    if (ProtectorHelper.isNullOrBlank(hashFileMD5)) {
      throw new InvalidParameterException("md5 is null or empty");
    }
    final TrustedDao dao = new TrustedDao(this.database);
    final ContentValues valueAux = new ContentValues();
    valueAux.put("hashfile", hashFileMD5);
    return dao.count(valueAux);
  }

  /**
   * This method returns a list of all trusted from database.
   * 
   * @return trusted {@link TrustedEntity} list
   */
  @Override
  public List<TrustedEntity> getPackagesInTrustedListFromAll() {
    final TrustedDao trustedDao = new TrustedDao(this.database);
    return trustedDao.findAll();
  }

  @Override
  public List<EventEntity> getEventsNotSent() {
    final EventDao eventDao = new EventDao(this.database);
    final ContentValues values = new ContentValues();
    // Rows are matched on the enum's name string, so renaming WAITING changes which stored events
    // match.
    values.put("senderstate", EventEntity.EventSenderStateEnum.WAITING.name());
    return eventDao.findByValues(values);
  }

  @Override
  public Integer countDescriptorFromId(final Integer id) throws InvalidPrimaryKeyException {
    // A null id is rejected before any query is made.
    if (id == null) {
      throw new InvalidPrimaryKeyException();
    }
    final DescriptorDao descriptorDao = new DescriptorDao(this.database);
    return descriptorDao.countById(id);
  }

  @Override
  public Integer countSignaturesFileFromId(final Integer id) throws InvalidPrimaryKeyException {
    // A null id is rejected before any query is made.
    if (id == null) {
      throw new InvalidPrimaryKeyException();
    }
    final SignatureFileDao signatureFileDao = new SignatureFileDao(this.database);
    return signatureFileDao.countById(id);
  }

  @Override
  public Integer countSignaturesBySignatureFileId(Integer signatureFileId) {
    final ContentValues values = new ContentValues();
    // Unlike the id lookups, there is no null check here; a null id goes to the DAO as given.
    values.put("signature_file_id", signatureFileId);
    final SignatureDao signatureDao = new SignatureDao(this.database);
    return signatureDao.count(values);
  }

}
