package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database object which expresses and manipulates the descriptors table
 * Implements basic data manipulation operations and object conversion
 */
public final class DescriptorDao extends BaseDao<DescriptorEntity, Integer> {
    /**
     * Database in which the signature data set is stored
     */
    private SQLiteDatabase database;

    /**
     * List of columns which will be selected from the database
     * 0. id
     * 1. version
     */
    private String[] columns = {"id", "version"};

    /**
     * Primary constructor which simply rebinds the database to a
     * class global instance
     *
     * @param database Database container for the table that will be accessed
     */
    public DescriptorDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Utility method that finds the latest entry in the descriptor table
     *
     * @return Id of the latest entry in the table
     */
    public Integer findLatestId() {
        // max is an aggregate, so the query returns a single row. On an empty table that row holds
        // SQL NULL rather than an id.
        Cursor cursor = database.query("descriptors", new String[]{"max(id)"}, null, null, null, null, null);
        Integer id = null;
        if (cursor != null) {
            cursor.moveToFirst();
            id = cursor.isNull(0) ? null : cursor.getInt(0);
            cursor.close();
        }
        return id;
    }

    /**
     * Creates a valid entry on the database, based on the DescriptorEntity object data
     *
     * @param entityObject DescriptorEntity to be converted to a proper entry
     */
    @Override
    public void save(DescriptorEntity entityObject) {
        // There is no null check here, so a null entityObject throws NullPointerException at
        // getVersion.
        ContentValues contentValues = new ContentValues();
        contentValues.put("version", entityObject.getVersion());
        database.insert("descriptors", null, contentValues);
        // The id is set only after the insert, from lastInsertId on the same database.
        entityObject.setId(this.lastInsertId(database));
    }

    /**
     * Finds the entry which matches the provided ID
     *
     * @param id Integer id of the entity that will be returned
     * @return DescriptorEntity object which matches the provided id
     */
    @Override
    public DescriptorEntity findById(Integer id) {
        DescriptorEntity descriptorEntity = null;
        // Columns are read inline rather than through a readEntity: 0 id, 1 version. A descriptor
        // has no related rows to load.
        Cursor cursor = database.query("descriptors", columns, "id = ?", new String[]{Integer.toString(id)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                descriptorEntity = new DescriptorEntity();
                descriptorEntity.setId(cursor.getInt(0));
                descriptorEntity.setVersion(cursor.getInt(1));
            }
            cursor.close();
        }
        return descriptorEntity;
    }

    /**
     * Deletes the entry which matches the ID provided
     *
     * @param id Integer indexer of the DescriptorEntity object to be deleted
     */
    @Override
    public void delete(Integer id) {
        // id must not be null, because Integer.toString unboxes it.
        database.delete("descriptors", "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Returns the amount of entries which match the id specified
     *
     * @param id Integer to be used as the query parameter
     * @return Integer indicating the amount of matches found
     */
    public int countById(Integer id) {
        int count = 0;
        // id must not be null, since id.toString() is called. COUNT(*) returns one row, and 0
        // means no descriptor has this id.
        Cursor cursor = database.query("descriptors", new String[]{"COUNT(*)"}, "id = ?", new String[]{id.toString()}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }
}
