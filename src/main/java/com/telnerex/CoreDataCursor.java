/*
 * Wraps an existing Cursor so callers can read rows as entity objects: every Cursor method is
 * forwarded unchanged to the wrapped cursor, and getCurrentEntity turns the row at the current
 * position into a new instance of the entity class given at construction. The row position is kept
 * only by the wrapped cursor. getEntityAtPosition therefore moves it before reading, and anyone
 * iterating the same cursor sees that move. Closing this wrapper closes the wrapped cursor.
 */
package com.telnerex;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

/*
 * The underlying Cursor interface is the preferred way to get CoreData object back
 * but sometimes it is convenient to get them all back at once as a collection.  
 * This class delegates all Cursor methods to a backing Cursor and adds a getEntityAtPosition
 * method.  This method returns an object of specified class type with it's fields
 * initialized to the column data.
 * 
 */
public class CoreDataCursor<T extends CoreDataEntity> implements Cursor {

	/**
	 * Holds all cursor state, including the row position; this class keeps none of its own.
	 */
	Cursor backingCursor = null;
	/**
	 * Class token used to create entity instances at runtime, since T itself is erased.
	 */
	Class<T> dataClass;
	
	public CoreDataCursor(Cursor c, Class<T>dc) {
		backingCursor = c;
		dataClass = dc;
	}

	/**
	 * Requires idx between 0 and getCount()-1; the shared position stays at idx afterwards.
	 */
	public T getEntityAtPosition(int idx) {
		this.moveToPosition(idx);
		return getCurrentEntity();
	}
	
	/**
	 * Reads every column of the current row as a string into a map and hands that map to a new
	 * entity, so the cursor must sit on a valid row.
	 */
	public T getCurrentEntity() {
		HashMap<String,String> data = new HashMap<String,String>();
		
		String[] cols = this.getColumnNames();
		String row = dataClass.getName() + ":";
		for (int i = 0; i < cols.length; i++) {
			String val = this.getString(i);
			// Keys drop the first character of the column name and are lowercased: "ZTITLE"
			// becomes "title" and "Z_PK" becomes "_pk", the key that CoreDataEntity.getPK reads.
			String col = cols[i].substring(1).toLowerCase();
			row += " " + col + "=" + val; 
			data.put(col, val);
		}	
		
		CoreDataEntity entity;
		try {
			// newInstance calls the public no-argument constructor, so every entity class used
			// here needs one; if it is missing or inaccessible, the exception is logged and null
			// is returned instead of an entity.
			entity = dataClass.newInstance();
			entity.setRawData(data);
		} catch (IllegalAccessException e) {
			Log.v("coredata", "illegal access exception: " + e);
			entity = null;
		} catch (InstantiationException e) {
			Log.v("coredata", "instantiation exception: " + e);
			entity = null;
		}
		return (T) entity;
	}

	/**
	 * From here on each Cursor method passes its arguments straight to backingCursor and returns
	 * its result unchanged.
	 */
	@Override
	public int getColumnIndex(String columnName) {
		return backingCursor.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		return backingCursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return backingCursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return backingCursor.getColumnNames();
	}

	/**
	 * Closes the wrapped cursor itself, so it must not be used afterwards through any other
	 * reference.
	 */
	@Override
	public void close() {
		backingCursor.close();
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		backingCursor.copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	public void deactivate() {
		backingCursor.deactivate();
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return backingCursor.getBlob(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return backingCursor.getColumnCount();
	}

	@Override
	public int getCount() {
		return backingCursor.getCount();
	}

	@Override
	public double getDouble(int columnIndex) {
		return backingCursor.getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return backingCursor.getExtras();
	}

	@Override
	public float getFloat(int columnIndex) {
		return backingCursor.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return backingCursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return backingCursor.getLong(columnIndex);
	}

	@Override
	public int getPosition() {
		return backingCursor.getPosition();
	}

	@Override
	public short getShort(int columnIndex) {
		return backingCursor.getShort(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return backingCursor.getString(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return backingCursor.getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast() {
		return backingCursor.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return backingCursor.isBeforeFirst();
	}

	@Override
	public boolean isClosed() {
		return backingCursor.isClosed();
	}

	@Override
	public boolean isFirst() {
		return backingCursor.isFirst();
	}

	@Override
	public boolean isLast() {
		return backingCursor.isLast();
	}

	@Override
	public boolean isNull(int columnIndex) {
		return backingCursor.isNull(columnIndex);
	}

	@Override
	public boolean move(int offset) {
		return backingCursor.move(offset);
	}

	@Override
	public boolean moveToFirst() {
		return backingCursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return backingCursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return backingCursor.moveToNext();
	}

	/**
	 * Returns false when the position is out of range, as the Cursor contract defines;
	 * getEntityAtPosition relies on this method for its move.
	 */
	@Override
	public boolean moveToPosition(int position) {
		return backingCursor.moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		return backingCursor.moveToPrevious();
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		backingCursor.registerContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		backingCursor.registerDataSetObserver(observer);
	}

	@Override
	public boolean requery() {
		return backingCursor.requery();
	}

	@Override
	public Bundle respond(Bundle extras) {
		return backingCursor.respond(extras);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		backingCursor.setNotificationUri(cr, uri);
	}

	@Override
	public void setExtras(Bundle extras) {
		backingCursor.setExtras(extras);
	}

	@Override
	public Uri getNotificationUri() {
		return backingCursor.getNotificationUri();
	}

	@Override
	public int getType(int columnIndex) {
		return backingCursor.getType(columnIndex);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		backingCursor.unregisterContentObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		backingCursor.unregisterDataSetObserver(observer);
	}

}
