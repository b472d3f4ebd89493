/*
 * Reads and inserts rows of the libconfig table, which holds the library install date as epoch
 * milliseconds. fromCursor reads by position in the order of the columns array. DatabaseConnector
 * uses findByValues, findAll and insert at startup to make sure an install-date row is present.
 */
package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.garbelor.protector.databaseconnection.entities.LibraryEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class LibraryDao extends BaseDao<LibraryEntity, Integer> {

	private SQLiteDatabase database;
	private String[] columns;

	public LibraryDao(SQLiteDatabase database) {

		this.columns = new String[] { "id","libinstalldate" };
		this.database = database;
	}

	private static LibraryEntity fromCursor(Cursor c) {

		LibraryEntity e = new LibraryEntity();
		e.setId(c.getInt(0));
		// A NULL date reads as 0, and toDate returns null for it.
		e.setLibInstallDate(toDate(c.getLong(1)));
		return e;
	}

	public final void insert(LibraryEntity libraryEntity) {

		if (libraryEntity == null)
			throw new InvalidParameterException();

		// An install date is required, so insert never writes a row without one.
		if (libraryEntity.getLibInstallDate() == null)
			throw new InvalidEntityException();

		ContentValues contentValues = new ContentValues();
		contentValues.put("libinstalldate",
						(libraryEntity.getLibInstallDate() == null) ? null : libraryEntity.getLibInstallDate().getTime());

		// The id is not written, so SQLite assigns a new rowid, which is then copied onto the
		// entity.
		this.database.insert("libconfig", null, contentValues);

		libraryEntity.setId(lastInsertId(this.database));
	}	

	public final List<LibraryEntity> findByValues(ContentValues filter) {

		// Unlike EventDao, a null filter is rejected here instead of matching every row.
		if (filter == null)
			throw new InvalidParameterException("contentValues is null");

		String whereClause = buildWhereClause(filter);
		String[] whereArgs = buildWhereArgs(filter);

		Cursor c = database.query("libconfig", this.columns, whereClause,
				whereArgs, null, null, null);

		List<LibraryEntity> result = new ArrayList<LibraryEntity>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				result.add(fromCursor(c));
				c.moveToNext();
			}
			c.close();
		}

		return result;
	}
	
	public final List<LibraryEntity> findAll() {

		Cursor c = database.query("libconfig", this.columns, null,
				null, null, null, null);
		
		List<LibraryEntity> result = new ArrayList<LibraryEntity>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				result.add(fromCursor(c));
				c.moveToNext();
			}
			c.close();
		}

		return result;
	}
}
