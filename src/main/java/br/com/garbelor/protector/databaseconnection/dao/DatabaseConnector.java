/*
 * Opens the SQLCipher database file with a password, creates the schema where absent, makes sure a
 * library install-date row exists, and exposes the handle for the DAOs. The handle is static, so
 * only the first connector constructed loads the native libraries and opens the file. Later
 * instances reuse that handle, leave their own file and password unused, and rerun the CREATE IF
 * NOT EXISTS statements, which change nothing once the objects exist.
 */
package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseconnection.entities.LibraryEntity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseConnector implements IDatabaseConnector {

	public DatabaseConnector(IApplicationContext context, File databaseFile, String password) {
	
		// The native SQLCipher libraries are loaded before the first open, which needs them in
		// place.
		if(database==null) {			
			context.loadSQLiteDatabaseLibs(databaseFile);
			database = SQLiteDatabase.openOrCreateDatabase(databaseFile, password, null);
		}
		
		// Each table is built from a column list; e.g. descriptors becomes "CREATE TABLE IF NOT
		// EXISTS descriptors (id INTEGER PRIMARY KEY ASC, version INTEGER)".
		database.execSQL(createTableSql("descriptors",
				new String[] { "id INTEGER PRIMARY KEY ASC", "version INTEGER" }));

		database.execSQL(createTableSql("signatures_files", new String[] {
				"id INTEGER PRIMARY KEY ASC",
				"name TEXT",
				"descriptor_id INTEGER",
				foreignKeySql("descriptor_id", "descriptors", "id") }));

		database.execSQL(createTableSql("signatures", new String[] {
				"id INTEGER PRIMARY KEY ASC", "hash TEXT", "malicious INTEGER",
				"signature_file_id INTEGER",
				foreignKeySql("signature_file_id", "signatures_files", "id") }));

		// Non-unique index on signatures.hash, serving the hash-equality filters used when saving
		// signatures.
		database.execSQL(createIndexSql("signature_hash_ix", "signatures",
				new String[] { "hash" }, false));

		database.execSQL(createTableSql("events",
				new String[] { "id INTEGER PRIMARY KEY ASC",
						"packagename TEXT", "applicationname TEXT",
						"type TEXT", "senderstate TEXT", "classification TEXT",
						"analyzer TEXT", "hash TEXT", "filepath TEXT",
						"detectiondate INTEGER", "layerversion TEXT" }));
		
		database.execSQL(createTableSql("trusted",
				new String[] { "id INTEGER PRIMARY KEY ASC",
						"hashfile TEXT", "packagename TEXT" }));
		
		database.execSQL(createTableSql("libconfig",
				new String[] { "id INTEGER PRIMARY KEY ASC",
						"libinstalldate INTEGER" }));

		// Record the library install date unless a row with this date already exists
		ContentValues contentValue = new ContentValues();
		Date installDate = Calendar.getInstance().getTime();		
		contentValue.put("libinstalldate",(installDate==null) ? null : installDate.getTime());
		
		LibraryDao dao = new LibraryDao(database);		
		List<LibraryEntity> entities = dao.findByValues(contentValue);
		
		if(entities==null || entities.size()<=0){
			List<LibraryEntity> all = dao.findAll();
			Integer id = null;
			if(all!=null && all.size()>0){
				id = all.get(0).getId();
			}
			LibraryEntity entity = new LibraryEntity();
			if(id!=null)
				entity.setId(id);		
			if(contentValue.getAsLong("libinstalldate")!=null)
				entity.setLibInstallDate(BaseDao.toDate(contentValue.getAsLong("libinstalldate")));
			// LibraryDao.insert writes only libinstalldate, so SQLite assigns the row id and the
			// entity's id is then replaced by the new rowid.
			dao.insert(entity);
		}				
	}
	
	private static SQLiteDatabase database;

	/* (non-Javadoc)
	 * @see br.com.garbelor.protector.databaseconnection.dao.IDatabaseConnector#getDatabase()
	 */
	@Override
	public SQLiteDatabase getDatabase() {
		return database;
	}

	/* (non-Javadoc)
	 * @see br.com.garbelor.protector.databaseconnection.dao.IDatabaseConnector#clearTables()
	 */
	@Override
	public void clearTables() {

		// libconfig is not listed, so the install-date row survives a clear.
		database.delete("descriptors", null, null);
		database.delete("signatures", null, null);
		database.delete("signatures_files", null, null);
		database.delete("trusted", null, null);
		database.delete("events", null, null);
	}

	/* (non-Javadoc)
	 * @see br.com.garbelor.protector.databaseconnection.dao.IDatabaseConnector#upgradeDatabase(int, int)
	 */
	@Override
	public void upgradeDatabase(int oldVersion, int newVersion) {
		
	}

	/**
	 * Builds e.g. "CREATE INDEX IF NOT EXISTS signature_hash_ix ON signatures (hash)", with
	 * columns joined by ", ".
	 */
	private static String createIndexSql(String indexName, String indexTable,
			String[] columns, boolean unique) {

		StringBuffer buffer = new StringBuffer("CREATE ")
				.append("INDEX IF NOT EXISTS ").append(indexName)
				.append(" ON ").append(indexTable).append(" (");

		for (int indexColumns = 0; indexColumns < columns.length; indexColumns++) {

			if (indexColumns == 0)
				buffer.append(columns[indexColumns]);
			else
				buffer.append(", " + columns[indexColumns]);
		}
		buffer.append(")");

		return buffer.toString();
	}

	private static String createTableSql(String tableName, String[] columns) {

		StringBuffer buffer = new StringBuffer("CREATE TABLE IF NOT EXISTS "
				+ tableName + " (");

		for (int indexColumns = 0; indexColumns < columns.length; indexColumns++) {

			if (indexColumns == 0)
				buffer.append(columns[indexColumns]);
			else
				buffer.append(", " + columns[indexColumns]);
		}
		buffer.append(")");

		return buffer.toString();
	}

	/**
	 * Returns a table-level constraint that createTableSql appends after the columns, e.g.
	 * "FOREIGN KEY(descriptor_id) REFERENCES descriptors(id)".
	 */
	private static String foreignKeySql(String referenceColumn,
			String foreignTable, String foreignColumn) {

		return "FOREIGN KEY(" + referenceColumn + ") REFERENCES "
				+ foreignTable + "(" + foreignColumn + ")";
	}
}
