/*
 * Maps rows of the trusted table (id, hashfile, packagename) to and from TrustedEntity objects,
 * where the hashfile column holds the entity's md5 value. save checks the entity, inserts it, and
 * then writes the new row's id back into the same object. findByValues and count turn the given
 * ContentValues into a WHERE clause and arguments through the inherited buildWhereClause and
 * buildWhereArgs. All three query methods convert rows through readEntity, which loads no related
 * objects.
 */
package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.garbelor.protector.databaseconnection.entities.TrustedEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class TrustedDao extends BaseDao<TrustedEntity, Integer> {
    private SQLiteDatabase database;

    /**
     * The order here sets the indices readEntity reads: 0 is id, 1 is hashfile and 2 is
     * packagename, so changing it means changing readEntity too.
     */
    private String[] columns = {"id", "hashfile", "packagename"};

    public TrustedDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Reads only the row the cursor currently points at, so the caller moves the cursor. It uses
     * no instance state, which is why it can be static.
     */
    private static TrustedEntity readEntity(Cursor cursor) {
        TrustedEntity trustedEntity = new TrustedEntity();
        trustedEntity.setId(cursor.getInt(0));
        trustedEntity.setMd5(cursor.getString(1));
        trustedEntity.setPackageName(cursor.getString(2));
        return trustedEntity;
    }

    /*
     *
     * Public Methods
     *
     */
    @Override
    public void save(TrustedEntity entityObject) {
        if (entityObject == null)
            throw new InvalidParameterException("entityObject is null");

        // Both text fields are required because save rejects null or empty values before any
        // insert, so no partial row is written.
        if (Strings.isNullOrEmpty(entityObject.getMd5()))
            throw new InvalidEntityException("md5 is null or empty");

        if (Strings.isNullOrEmpty(entityObject.getPackageName()))
            throw new InvalidEntityException("packageName is null or empty");

        ContentValues contentValues = new ContentValues();
        contentValues.put("hashfile", entityObject.getMd5());
        contentValues.put("packagename", entityObject.getPackageName());
        database.insert("trusted", null, contentValues);
        // Runs after the insert so the caller's object carries the id that lastInsertId reports
        // for the new row.
        entityObject.setId(lastInsertId(database));
    }

    @Override
    public void delete(Integer id) {
        database.delete("trusted", "id = ?", new String[]{Integer.toString(id)});
    }

    @Override
    public List<TrustedEntity> findByValues(ContentValues contentValues) {
        // Rejected up front so a null never reaches the inherited clause and argument builders.
        if (contentValues == null)
            throw new InvalidParameterException("contentValues is null");

        String whereClause = buildWhereClause(contentValues);
        String[] whereArgs = buildWhereArgs(contentValues);
        Cursor cursor = database.query("trusted", columns, whereClause, whereArgs, null, null, null);
        List<TrustedEntity> trustedEntityList = new ArrayList<>();
        if (cursor != null) {
            // For an empty result isAfterLast is already true, so the loop adds nothing and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                trustedEntityList.add(readEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return trustedEntityList;
    }

    @Override
    public List<TrustedEntity> findAll() {
        List<TrustedEntity> trustedEntityList = new ArrayList<>();
        Cursor cursor = database.query("trusted", columns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                trustedEntityList.add(readEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return trustedEntityList;
    }

    @Override
    public int count(ContentValues contentValues) {
        if (contentValues == null)
            throw new InvalidParameterException("contentValues is null");

        int count = 0;
        String whereClause = buildWhereClause(contentValues);
        String[] whereArgs = buildWhereArgs(contentValues);
        Cursor cursor = database.query("trusted", new String[]{"count(*)"}, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Leaves count at its default 0 when the cursor has no row to read.
            if (!cursor.isAfterLast())
                count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }
}
