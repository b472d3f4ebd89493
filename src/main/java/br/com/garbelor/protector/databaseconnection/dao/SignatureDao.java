package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database object which accesses and manipulates the signatures table
 * Implements basic data manipulation operations and object conversion
 */
public final class SignatureDao extends BaseDao<SignatureEntity, Integer> {
    /**
     * Database in which the signature data set is stored
     */
    private SQLiteDatabase database;

    /**
     * List of columns which will be selected from the database
     * 0. id
     * 1. hash
     * 2. malicious
     * 3. signature_file_id
     */
    private String[] columns = {"id", "hash", "malicious", "signature_file_id"};

    /**
     * Primary constructor for this DAO
     *
     * @param database Database container for the table that will be accessed
     */
    public SignatureDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Implements data conversion from a Cursor to a fully mapped entity object
     * Also loads the related signature file
     *
     * @param cursor Database cursor which points to a valid entry
     * @return SignatureEntity object with data from the row
     */
    private SignatureEntity readEntity(Cursor cursor) {
        // A SignatureFileDao is built per row on the same database, so reading one signature also
        // queries signatures_files and, through it, descriptors.
        SignatureFileDao signatureFileDao = new SignatureFileDao(database);
        SignatureEntity signatureEntity = new SignatureEntity();
        // Column indexes follow the order of the columns array: 0 id, 1 hash, 2 malicious, 3
        // signature_file_id. Reordering that array means changing these indexes too.
        signatureEntity.setId(cursor.getInt(0));
        signatureEntity.setHash(cursor.getString(1));
        // Only 0 and 1 are valid boolean values in the malicious column
        Integer malicious = cursor.isNull(2) ? null : cursor.getInt(2);
        Boolean isMalicious;
        if (malicious == null) {
            isMalicious = null;
        } else if (malicious.intValue() == 0) {
            isMalicious = false;
        } else if (malicious.intValue() == 1) {
            isMalicious = true;
        } else {
            // Any stored value other than 0 or 1, for example 2, is rejected rather than read as
            // true. save only ever writes 0, 1 or null.
            throw new InvalidParameterException("Can not cast Integer to Boolean. Value: " + malicious);
        }
        signatureEntity.setMalicious(isMalicious);
        // The foreign key is resolved to a full SignatureFileEntity instead of being kept as a
        // bare id.
        signatureEntity.setSignaturesFile(signatureFileDao.findById(cursor.getInt(3)));
        return signatureEntity;
    }

    /**
     * Creates a valid entry on the database, based on the SignatureEntity object data
     *
     * @param entityObject SignatureEntity to be converted to a proper entry
     */
    @Override
    public void save(SignatureEntity entityObject) {
        // The entity null check comes first because the checks after it call the entity's getters.
        if (entityObject == null)
            throw new InvalidParameterException("entityObject is null");

        // A signature file is required because its id fills signature_file_id. The hash only has
        // to be non-null, so an empty string passes.
        if (entityObject.getSignaturesFile() == null)
            throw new InvalidEntityException("signatureFile is null");

        if (entityObject.getHash() == null)
            throw new InvalidEntityException("hash is null");

        ContentValues contentValues = new ContentValues();
        contentValues.put("hash", entityObject.getHash());
        Boolean malicious = entityObject.getMalicious();
        // Maps true to 1, false to 0 and keeps null as null, the values readEntity accepts.
        contentValues.put("malicious", malicious == null ? null : Integer.valueOf(malicious ? 1 : 0));
        contentValues.put("signature_file_id", entityObject.getSignaturesFile().getId());
        database.insert("signatures", null, contentValues);
        // The id is set only after the insert, from lastInsertId on the same database.
        entityObject.setId(this.lastInsertId(database));
    }

    /**
     * Deletes the entry which matches the ID provided
     *
     * @param id Integer indexer of the SignatureEntity object to be deleted
     */
    @Override
    public void delete(Integer id) {
        // id must not be null, because Integer.toString unboxes it and throws
        // NullPointerException.
        database.delete("signatures", "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Finds the entry which matches the provided ID
     *
     * @param id Integer id of the entity that will be returned
     * @return SignatureEntity object which matches the provided id
     */
    @Override
    public SignatureEntity findById(Integer id) {
        SignatureEntity signatureEntity = null;
        Cursor cursor = database.query("signatures", columns, "id = ?", new String[]{Integer.toString(id)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                signatureEntity = readEntity(cursor);
            cursor.close();
        }
        return signatureEntity;
    }

    /**
     * Finds entries which match all provided values
     *
     * @param contentValues ContentValues with entry values
     * @return List of SignatureEntity objects which match all provided parameters
     */
    @Override
    public List<SignatureEntity> findByValues(ContentValues contentValues) {
        List<SignatureEntity> signatureEntities = new ArrayList<>();
        // The clause and its arguments are both derived from the same ContentValues and passed
        // together to query.
        String whereClause = buildWhereClause(contentValues);
        String[] whereArgs = buildWhereArgs(contentValues);
        Cursor cursor = database.query("signatures", columns, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // On an empty result isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            while (!cursor.isAfterLast()) {
                signatureEntities.add(readEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return signatureEntities;
    }

    /**
     * Finds all entries on the signatures database
     *
     * @return List containing all SignatureEntities in the database
     */
    @Override
    public List<SignatureEntity> findAll() {
        List<SignatureEntity> signatureEntities = new ArrayList<>();
        Cursor cursor = database.query("signatures", columns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // With no rows the loop body never runs and the list stays empty.
            while (!cursor.isAfterLast()) {
                signatureEntities.add(readEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return signatureEntities;
    }

    /**
     * Returns the amount of entries which match the parameter specified
     *
     * @param contentValues ContentValues entry which will be used as query parameters
     * @return Integer indicating the amount of matches found
     */
    @Override
    public int count(ContentValues contentValues) {
        int count = 0;
        String whereClause = buildWhereClause(contentValues);
        String[] whereArgs = buildWhereArgs(contentValues);
        // count(*) without GROUP BY always yields exactly one row, so moveToFirst lands on it. No
        // matches reads as 0.
        Cursor cursor = database.query("signatures", new String[]{"count(*)"}, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }
}
