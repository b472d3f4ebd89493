/*
 * Abstract base for the table DAOs. It gives default members that throw, and static helpers that
 * turn a ContentValues filter into an equality WHERE clause with bound arguments, read SQLite's
 * last inserted rowid, and convert stored epoch milliseconds to Date.
 */
package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public abstract class BaseDao<T, E> {

	/**
	 * Operations a DAO does not offer throw UnsupportedOperationException. T is the entity, E its
	 * id.
	 */
	public void save(T entityObject) {
		throw new UnsupportedOperationException();
	}

	public void delete(E id) {
		throw new UnsupportedOperationException();
	}

	public T findById(E id) {
		throw new UnsupportedOperationException();
	}

	public List<T> findByValues(ContentValues contentValues) {
		throw new UnsupportedOperationException();
	}

	public List<T> findAll() {
		throw new UnsupportedOperationException();
	}

	public int count(ContentValues contentValues) {
		throw new UnsupportedOperationException();
	}

	public static Integer lastInsertId(SQLiteDatabase database) {

		// last_insert_rowid is per connection, so this must run on the same database right after
		// the insert; the long is narrowed to int.
		SQLiteStatement sqlitestatement = database.compileStatement("select last_insert_rowid()");
		Long longValue = sqlitestatement.simpleQueryForLong();
		sqlitestatement.close();
		return Integer.valueOf(longValue.intValue());
	}

	public static String buildWhereClause(ContentValues values) {

		if (values == null)
			return null;

		String whereClause = null;

		// Both builders walk the filter's entries in the same order, so placeholders and arguments
		// line up: {descriptor_id=3, name="x"} gives "descriptor_id = ? and name = ?" with args
		// ["3", "x"]; an empty filter gives a null clause and an empty array.
		for (Map.Entry<String, Object> entry : values.valueSet()) {

			if (whereClause == null)
				whereClause = entry.getKey() + " = ?";

			else
				whereClause += " and " + entry.getKey() + " = ?";
		}

		return whereClause;

	}

	public static String[] buildWhereArgs(ContentValues values) {

		if (values == null)
			return null;

		String[] args = new String[values.size()];

		int i = 0;

		for (Map.Entry<String, Object> entry : values.valueSet()) {

			if (entry.getValue() instanceof String)
				args[i] = (String) entry.getValue();

			else if ((entry.getValue() instanceof Integer)
					|| (entry.getValue() instanceof Long))
				args[i] = String.valueOf(entry.getValue());

			else
				args[i] = entry.getValue().toString();

			i++;
		}

		return args;

	}

	public static Date toDate(Long time) {

		// Zero also maps to null because Cursor.getLong returns 0 for a NULL column, so an unset
		// date reads back as null.
		if (time == null)
			return null;

		else if (time == 0)
			return null;

		else
			return new Date(time);

	}

}
