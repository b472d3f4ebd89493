/*
 * Maps rows of the events table to EventEntity and back over a SQLCipher database. Queries project
 * the columns array and readEntity reads by position, so the two must keep the same order. Type,
 * sender state, classification and analyzer are written through their string forms and read back
 * as strings. findLastId and findById together let the writer facade compare a new event with the
 * latest stored one.
 */
package br.com.garbelor.protector.databaseconnection.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class EventDao extends BaseDao<EventEntity, Integer> {

	private SQLiteDatabase database;
	/**
	 * This order fixes the cursor positions readEntity uses: index 8 is detectiondate and 9 is
	 * filepath, which differs from the table's declared order but matches this projection.
	 */
	private String[] columns;

	public EventDao(SQLiteDatabase database) {

		this.columns = new String[] { "id", "packagename", "applicationname",
				"type", "senderstate", "classification", "analyzer", "hash",
				"detectiondate", "filepath", "layerversion" };

		this.database = database;
	}

	private static EventEntity readEntity(Cursor c) {

		EventEntity e = new EventEntity();
		e.setId(c.getInt(0));
		e.setPackageName(c.getString(1));
		e.setApplicationName(c.getString(2));
		e.setType(c.getString(3));
		e.setSenderState(c.getString(4));
		e.setClassification(c.getString(5));
		e.setAnalyzer(c.getString(6));
		e.setHash(c.getString(7));
		// A NULL detectiondate reads as 0, which toDate turns into null.
		e.setDetectionDate(toDate(c.getLong(8)));
		e.setFilePath(c.getString(9));
		e.setApplicationLayerVersion(c.getString(10));
		return e;
	}

	public final void insert(EventEntity eventEntity) {

		if (eventEntity == null)
			throw new InvalidParameterException("entityObject is null");

		// packagename, hash and filepath are required; application name and the other fields may
		// be null.
		if (Strings.isNullOrEmpty(eventEntity.getPackageName()))
			throw new InvalidEntityException("packageName is null or empty");

		if (Strings.isNullOrEmpty(eventEntity.getHash()))
			throw new InvalidEntityException("hash is null or empty");

		if (Strings.isNullOrEmpty(eventEntity.getFilePath()))
			throw new InvalidEntityException("filePath is null or empty");

		ContentValues contentValues = new ContentValues();
		contentValues.put("packagename", eventEntity.getPackageName());
		contentValues.put("applicationname", eventEntity.getApplicationName());
		contentValues.put("type", eventEntity.getTypeFromString());
		contentValues.put("senderstate",
				eventEntity.getSenderStateFromString());
		contentValues.put("classification",
				eventEntity.getClassificationFromString());
		contentValues.put("analyzer", eventEntity.getAnalyzerFromString());
		contentValues.put("hash", eventEntity.getHash());
		contentValues
				.put("detectiondate",
						(eventEntity.getDetectionDate() == null) ? null
								: eventEntity.getDetectionDate().getTime());
		contentValues.put("filepath", eventEntity.getFilePath());
		contentValues.put("layerversion",
				eventEntity.getApplicationLayerVersion());

		this.database.insert("events", null, contentValues);

		// The rowid is read from the same connection straight after the insert, so the caller's
		// entity gets its new id.
		eventEntity.setId(lastInsertId(this.database));
	}
	
	public final void updateSenderState(EventEntity eventEntity) {

		ContentValues contentValues = new ContentValues();

		contentValues.put("senderstate", eventEntity.getSenderStateFromString());

		// Only senderstate changes; an id matching no row updates nothing and raises no error.
		database.update("events", contentValues, "id = ?",
				new String[] { String.valueOf(eventEntity.getId()) });

	}

	public final void deleteById(Integer id) {

		// Integer.toString needs a non-null id; a null fails on unboxing.
		this.database.delete("events", "id = ?",
				new String[] { Integer.toString(id) });
	}

	public final EventEntity findById(Integer eventId) {

		Cursor c = database.query("events", this.columns, "id = ?",
				new String[] { Integer.toString(eventId) }, null, null, null);

		EventEntity entity = null;

		if (c != null) {
			c.moveToFirst();
			// id is the primary key, so at most one row comes back; with none, the method returns
			// null.
			while (!c.isAfterLast()) {
				entity = readEntity(c);
				c.moveToNext();
			}
			c.close();
		}

		return entity;
	}

	public final List<EventEntity> findByValues(ContentValues filter) {

		String whereClause = buildWhereClause(filter);
		String[] whereArgs = buildWhereArgs(filter);

		// A null filter builds a null clause and null args, which select every event.
		Cursor c = this.database.query("events", this.columns, whereClause,
				whereArgs, null, null, null);

		List<EventEntity> result = new ArrayList<EventEntity>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				result.add(readEntity(c));
				c.moveToNext();
			}
			c.close();
		}

		return result;
	}
	
	public final Integer findLastId(){
		
		// max(id) yields one row even on an empty table, holding NULL, which becomes a null
		// result.
		Cursor c = database.query("events", new String[]{"max(id)"},
				null, null, null, null, null);
		
		Integer lastId =  null;		
		
		if (c != null) {
			c.moveToFirst();
			lastId = c.isNull(0) ? null : c.getInt(0);
			c.close();
		}
		
		return lastId;
	}

}
