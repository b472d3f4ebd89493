/*
 * Validates signature-database entities and enforces reference and uniqueness rules before handing
 * each write to a DAO built on the shared SQLCipher database. Existence and reference counts come
 * from the reader facade. A descriptor must exist before a signature file can name it, and a
 * signature file must exist before a signature can name it. Deletes are refused while child rows
 * still point at the parent. Transaction calls pass straight to the database: a caller grouping
 * several writes calls beginTransaction, then setTransactionSuccessful once all succeed, then
 * endTransaction, because under SQLite semantics the work is committed at endTransaction only if
 * it was marked successful.
 */
package br.com.garbelor.protector.databaseconnection;

import android.content.ContentValues;

import br.com.garbelor.protector.databaseconnection.dao.DatabaseConnector;
import br.com.garbelor.protector.databaseconnection.dao.DescriptorDao;
import br.com.garbelor.protector.databaseconnection.dao.EventDao;
import br.com.garbelor.protector.databaseconnection.dao.SignatureDao;
import br.com.garbelor.protector.databaseconnection.dao.SignatureFileDao;
import br.com.garbelor.protector.databaseconnection.dao.TrustedDao;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseconnection.entities.TrustedEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.IntegrityViolationException;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidPrimaryKeyException;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import com.google.common.base.Strings;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SimpleSignatureDatabaseWriterFacade implements ISignatureDatabaseWriterFacade {

	/**
	 * Handle shared by every DAO this facade creates; each method builds a fresh DAO over it.
	 */
	private SQLiteDatabase database;
	/**
	 * Read side used for the count checks that guard saves and deletes.
	 */
	private ISignatureDatabaseReaderFacade readerFacade;

	public SimpleSignatureDatabaseWriterFacade(SQLiteDatabase database,
			ISignatureDatabaseReaderFacade readerFacade) {

		this.database = database;
		this.readerFacade = readerFacade;
	}

	@Override
	public void beginTransaction() {
		this.database.beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		this.database.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		this.database.endTransaction();
	}

	@Override
	public void saveDescriptor(DescriptorEntity entity)
			throws InvalidEntityException {

		if (entity == null)
			throw new InvalidEntityException("DescriptorEntity can not be null.");

		if (entity.getVersion() == null)
			throw new InvalidEntityException("Version is null.");

		// A version of 0 or below is rejected, so stored descriptor versions start at 1.
		if (entity.getVersion().intValue() <= 0)
			throw new InvalidEntityException("Version must be great than 0.");

		DescriptorDao dao = new DescriptorDao(this.database);

		dao.save(entity);

	}

	@Override
	public void deleteDescriptorById(Integer descriptorId)
			throws IntegrityViolationException {

		// A descriptor still referenced by any signature file cannot be removed; the count comes
		// from the reader, and the delete runs only when it is 0.
		if (this.readerFacade.countSignaturesFileByDescriptorId(descriptorId) > 0)
			throw new IntegrityViolationException();

		DescriptorDao dao = new DescriptorDao(this.database);

		dao.delete(descriptorId);

	}

	@Override
	public void saveSignatureFile(SignatureFileEntity entity)
			throws InvalidEntityException, IntegrityViolationException {

		if (entity == null)
			throw new InvalidEntityException("Instance is null.");

		if (Strings.isNullOrEmpty(entity.getName()))
			throw new InvalidEntityException("Name is null or empty.");

		if (entity.getDescriptor() == null)
			throw new InvalidEntityException("Descriptor is null.");

		if (entity.getDescriptor().getId() == null)
			throw new InvalidEntityException("Descriptor Id is null.");

		// The reader signals a malformed id with InvalidPrimaryKeyException; it is rewrapped so
		// callers see only InvalidEntityException for a bad descriptor reference.
		try {
			if (this.readerFacade.countDescriptorFromId(entity.getDescriptor().getId()) == 0)
				throw new InvalidEntityException("Descriptor instance is not in database.");

		} catch (InvalidPrimaryKeyException e) {
			throw new InvalidEntityException("Descriptor Id is invalid.");
		}

		SignatureFileDao dao = new SignatureFileDao(this.database);

		// Filtering on both columns together lets the same name repeat under different descriptors
		// but not twice under one; e.g. name "a" under descriptor 3 fails if a row (3, "a")
		// already exists.
		ContentValues contentValues = new ContentValues();
		contentValues.put("descriptor_id", entity.getDescriptor().getId());
		contentValues.put("name", entity.getName());

		if (dao.count(contentValues) > 0)
			throw new IntegrityViolationException(
					"Already exists this name for this Descriptor.");

		dao.save(entity);

	}

	@Override
	public void deleteSignatureFileById(Integer signatureFileId)
			throws IntegrityViolationException {

		// Same parent-child guard as for descriptors: a signature file with any signatures left is
		// kept.
		if (this.readerFacade.countSignaturesBySignatureFileId(signatureFileId) > 0)
			throw new IntegrityViolationException();

		SignatureFileDao dao = new SignatureFileDao(this.database);

		dao.delete(signatureFileId);

	}

	@Override
	public void saveSignature(SignatureEntity entity)
			throws InvalidEntityException, IntegrityViolationException {

		if (entity == null)
			throw new InvalidEntityException("Instance is null.");

		if (Strings.isNullOrEmpty(entity.getHash()))
			throw new InvalidEntityException("Hash is null or empty.");

		if (entity.getSignaturesFile() == null)
			throw new InvalidEntityException("Signature File is null.");

		if (entity.getSignaturesFile().getId() == null)
			throw new InvalidEntityException("Signature File Id is null.");

		if (entity.getMalicious() == null)
			throw new InvalidEntityException("isMalicious is null.");

		try {
			if (this.readerFacade.countSignaturesFileFromId(entity
					.getSignaturesFile().getId()) == 0)
				throw new InvalidEntityException(
						"This Signature File is not in database.");

		} catch (InvalidPrimaryKeyException e) {
			throw new InvalidEntityException("This Signature File Id is invalid.");
		}

		SignatureDao dao = new SignatureDao(this.database);

		// Unlike signature files, uniqueness here is by hash alone across all signature files, and
		// a duplicate is dropped silently instead of raising IntegrityViolationException, so its
		// malicious flag and file link are not stored.
		ContentValues contentValues = new ContentValues();
		contentValues.put("hash", entity.getHash());

		if (dao.count(contentValues) == 0)
			dao.save(entity);

	}

	@Override
	public void deleteSignatureById(Integer signatureId) {

		SignatureDao dao = new SignatureDao(this.database);

		dao.delete(signatureId);
	}

	@Override
	public void saveEvent(EventEntity entity) {

		EventDao dao = new EventDao(this.database);

		ContentValues contentValues = new ContentValues();
		contentValues.put("hash", entity.getHash());

		// Only the row with the highest id is compared, so only back-to-back repeats are
		// suppressed; an event matching an older row but differing from the latest one is still
		// inserted.
		Integer eventId = dao.findLastId();
		
		EventEntity eventEntity = eventId!=null ? dao.findById(eventId) : null;

		// Skip the insert when the latest event has the same application and type
		if (eventEntity == null
				|| !eventEntity.getApplicationName().equals(
						entity.getApplicationName())
				|| !eventEntity.getType().equals(entity.getType()))
			dao.insert(entity);

	}	
	
	@Override
	public void updateEvent(EventEntity entity) {

		// Only the sender state is written back, matched on the entity's id.
		if(entity==null)
			throw new InvalidParameterException("Param eventEntity is null.");
		
		EventDao dao = new EventDao(this.database);

		dao.updateSenderState(entity);

	}
	
	@Override
	public void addPackageToTrustedList(String packageName, String md5) {
		
		if(Strings.isNullOrEmpty(packageName))
			throw new InvalidParameterException("packageName is null or empty");
		
		if(Strings.isNullOrEmpty(md5))
			throw new InvalidParameterException("md5 is null or empty");
		
		TrustedDao dao = new TrustedDao(this.database);
		
		// Duplicates are detected by md5 alone, so a second package name with an already listed
		// md5 is ignored and the first name is kept.
		ContentValues contentValues = new ContentValues();
		contentValues.put("hashfile", md5);		

		Integer count = dao.count(contentValues);
		
		if(count==null || count==0)
		{
			TrustedEntity entity = new TrustedEntity();
			entity.setMd5(md5);
			entity.setPackageName(packageName);
			dao.save(entity);
		}	
	}
	
	@Override
	public void removePackageFromTrustedList(String md5) {

		if(Strings.isNullOrEmpty(md5))
			throw new InvalidParameterException("md5 is null or empty");		
		
		TrustedDao dao = new TrustedDao(this.database);
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("hashfile", md5);
		
		// Every row with this md5 is removed one by one by id; an md5 not on the list leaves the
		// table unchanged.
		List<TrustedEntity> trustedEntities = dao.findByValues(contentValues);
		
		if(trustedEntities==null || trustedEntities.size()<=0)
			return;
		
		for(TrustedEntity trustedEntity : trustedEntities)
			dao.delete(trustedEntity.getId());
	}

	@Override
	public void deleteEventById(Integer eventId)
			throws InvalidPrimaryKeyException {

		// Checked here because the DAO turns the id into a string and cannot take null.
		if (eventId == null)
			throw new InvalidPrimaryKeyException();

		EventDao dao = new EventDao(this.database);

		dao.deleteById(eventId);

	}

	@Override
	public void clearBase(DatabaseConnector databaseConnector) {
		// Clears through the connector passed in rather than through this facade's own database
		// handle.
		databaseConnector.clearTables();
	}		

}
