/*
 * Contract for the object that owns the database handle, clears its tables and upgrades its
 * schema.
 */
package br.com.garbelor.protector.databaseconnection.dao;

import net.sqlcipher.database.SQLiteDatabase;

public interface IDatabaseConnector {

	SQLiteDatabase getDatabase();

	void clearTables();

	void upgradeDatabase(int oldVersion, int newVersion);

}
