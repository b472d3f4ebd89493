package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database object which accesses and manipulates the signatures_files table
 * Implements basic data manipulation operations and object conversion
 */
public final class SignatureFileDao extends BaseDao<SignatureFileEntity, Integer> {
    /**
     * Database in which the signature data set is stored
     */
    private SQLiteDatabase database;

    /**
     * List of columns which will be selected from the database
     * 0. id
     * 1. name
     * 2. descriptor_id
     */
    private String[] columns = {"id", "name", "descriptor_id"};

    /**
     * Keeps the database so readEntity can pass it on to a DescriptorDao.
     */
    public SignatureFileDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Implements data conversion from a Cursor to
     * a fully mapped entity object
     * Also loads the related descriptor
     *
     * @param cursor Database cursor which points to a valid entry
     * @return SignatureFileEntity object with data from the row
     */
    private SignatureFileEntity readEntity(Cursor cursor) {
        // A DescriptorDao on the same database is built per row, so each signature file read also
        // queries descriptors.
        DescriptorDao descriptorDao = new DescriptorDao(this.database);
        SignatureFileEntity signatureFileEntity = new SignatureFileEntity();
        // Indexes follow the columns array: 0 id, 1 name, 2 descriptor_id.
        signatureFileEntity.setId(cursor.getInt(0));
        signatureFileEntity.setName(cursor.getString(1));
        signatureFileEntity.setDescriptor(descriptorDao.findById(cursor.getInt(2)));
        return signatureFileEntity;
    }

    /**
     * Creates a valid entry on the database, based on the SignatureFileEntity object data
     *
     * @param entityObject SignatureFileEntity to be converted to a proper entry
     */
    @Override
    public void save(SignatureFileEntity entityObject) {
        if (entityObject == null)
            throw new InvalidParameterException("entityObject is null");

        // Only the descriptor is required, since its id fills descriptor_id. The name is written
        // as given, null included.
        if (entityObject.getDescriptor() == null)
            throw new InvalidEntityException("descriptor is null");

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", entityObject.getName());
        contentValues.put("descriptor_id", entityObject.getDescriptor().getId());
        database.insert("signatures_files", null, contentValues);
        // The id is set only after the insert, from lastInsertId on the same database.
        entityObject.setId(this.lastInsertId(database));
    }

    /**
     * Deletes the entry which matches the ID provided
     *
     * @param id Integer indexer of the SignatureFileEntity object to be deleted
     */
    @Override
    public void delete(Integer id) {
        // id must not be null, because Integer.toString unboxes it.
        database.delete("signatures_files", "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Finds the entry which matches the provided ID
     *
     * @param id Integer id of the entity that will be returned
     * @return SignatureFileEntity object which matches the provided id
     */
    @Override
    public SignatureFileEntity findById(Integer id) {
        SignatureFileEntity signatureFileEntity = null;
        Cursor cursor = database.query("signatures_files", columns, "id = ?", new String[]{Integer.toString(id)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                signatureFileEntity = readEntity(cursor);
            cursor.close();
        }
        return signatureFileEntity;
    }

    /**
     * Finds entries which match all provided values
     *
     * @param contentValues ContentValues with entry values
     * @return List of SignatureFileEntity objects which match all provided parameters
     */
    @Override
    public List<SignatureFileEntity> findByValues(ContentValues contentValues) {
        List<SignatureFileEntity> signatureFileEntityList = new ArrayList<>();
        // The clause and its arguments both come from the same ContentValues and go to query
        // together.
        String whereClause = buildWhereClause(contentValues);
        String[] whereArgs = buildWhereArgs(contentValues);
        Cursor cursor = database.query("signatures_files", columns, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // An empty result makes isAfterLast true at once, so an empty list is returned.
            while (!cursor.isAfterLast()) {
                signatureFileEntityList.add(readEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return signatureFileEntityList;
    }

    /**
     * Finds all entries on the signatures_files database
     *
     * @return List containing all SignatureFileEntities in the database
     */
    @Override
    public List<SignatureFileEntity> findAll() {
        List<SignatureFileEntity> signatureFileEntityList = new ArrayList<>();
        Cursor cursor = database.query("signatures_files", columns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                signatureFileEntityList.add(readEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return signatureFileEntityList;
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
        // The aggregate always returns a single row, so reading index 0 after moveToFirst gives
        // the count, 0 when nothing matches.
        Cursor cursor = database.query("signatures_files", new String[]{"count(*)"}, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the amount of entries which match the id specified
     *
     * @param id Integer to be used as the query parameter
     * @return Integer indicating the amount of matches found
     */
    public int countById(Integer id) {
        int count = 0;
        // id must not be null, since id.toString() is called on it. This is the same single-row
        // count, filtered by id only, and 0 means no signatures_files row has this id.
        Cursor cursor = database.query("signatures_files", new String[]{"COUNT(*)"}, "id = ?", new String[]{id.toString()}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }
}
