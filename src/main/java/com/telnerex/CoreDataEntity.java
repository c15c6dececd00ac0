/*
 * Entity base class that keeps one database row as a map from lowercased column names to string
 * values. Typed getters parse those strings, and setters format values back into them. Any setter
 * that actually changes a value marks the entity dirty, and the first change after a clean state
 * notifies CoreData; delete works the same way, with a deleted flag. Relationship helpers turn
 * primary keys held in fields into entities through CoreData queries.
 */
package com.telnerex;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class CoreDataEntity {

	private HashMap<String,String> rawData = new HashMap<String,String>();
	private boolean dirty = false;  // has this object been changed?
	private boolean deleted = false;
	
	public CoreDataEntity() {
	}
	
	public CoreDataEntity(HashMap<String,String> data) {
		this.setRawData(data);
	}
	
	@Override
	public String toString() {
		String ret = "CoreDataEntity (" + this.getClass().getName() + ")\n";
		for (String key : rawData.keySet()) {
			ret += " * " + key + " = " + rawData.get(key) + "\n";
		}
		return ret;
	}
	
	/**
	 * Entities match when they share the exact runtime class and the same primary key.
	 */
	public boolean equals(CoreDataEntity o) {
		return (o != null) && o.getClass().equals(this.getClass()) && 
			(o.getPK() == this.getPK());
	}
	
	public void updateFromDatabase() {
		CoreData.updateFromDatabase(this);
	}
	
	public int getPK() {
		// A row without a "_pk" value gives 0.
		return this.getIntField("_pk");
	}
	
	public void setPK(long pk) {
		this.setField("_pk", pk + "");
	}

	/**
	 * CoreData is told only on a clean-to-dirty change; setting true again while dirty, or setting
	 * false, sends nothing.
	 */
	public void setDirty(boolean tf) {
		if (tf && !dirty) {
			notifyDirty();
		}
		dirty = tf;
	}
	private void notifyDirty() {
		CoreData.setDirty(this);
	}
	
	public void delete() {
		this.deleted  = true;
		setDirty(true);
	}
	public <T extends CoreDataEntity> void delete(HashSet<T> set) {
		for (T e : set) {
			e.delete();
		}
	}
	
	public boolean isDeleted() {
		return this.deleted;
	}
	/*
	 *  rawData setters and getters
	 */
	
	public void setRawData(HashMap<String,String> data) {
		// Stores the given map itself rather than a copy and does not mark the entity dirty.
		rawData = data;
	}

	public HashMap<String,String> getRawData() {
		return this.rawData;
	}
	
	public String getField(String key) {
		return rawData.get(key);
	}
	public int getIntField(String key) {
		String val = this.getField(key);
		// A missing key gives 0; a non-numeric value throws NumberFormatException.
		return (val==null) ? 0 : Integer.parseInt(val);
	}
	public float getFloatField(String key) {
		String val = this.getField(key);
		return (val==null) ? 0 : Float.parseFloat(val);
	}
	public boolean getBooleanField(String key) {
		String val = this.getField(key);
		// Only the exact string "1" is true, matching what setField(String, boolean) writes.
		return (val==null) ? false : val.equals("1");
	}
	public Date getDateField(String key) {
		Date date = null;
		String rawval = this.getField(key);
		if (rawval != null) {
			try {
				// Parses the format written by setField(String, Date); an unparseable string
				// leaves the result null.
				date = new Date(rawval);
			} catch (IllegalArgumentException e) {
				// date remains null
			}
		}
		return date;
	}

	public void setField(String key, String value) {
		String cval = this.getField(key);
		// Writes only on an actual change: null over null or "a" over "a" does nothing, while null
		// over "a" stores null and marks the entity dirty.
		if ((cval == null) || (!cval.equals(value))) {
			if ((cval != null) || (value != null)) {
				 rawData.put(key, value);
				 setDirty(true);
			}
		}
	}

	public void setField(String key, Number number) {
		// A null number is stored as an empty string.
		setField(key, (number==null)?"":number.toString());
	}

	public void setField(String key, boolean value) {
		setField(key, value ? "1" : "0");
	}

	public void setField(String key, Date d) {
		if (d == null) {
			setField(key,"");
			return;
		}
		setField(key, d.toGMTString());
	}

	// convenience methods for adding to or removing from relationship fields
	public <T extends CoreDataEntity> void addToSet(String key, T value) {
		CoreData.addLink(this, value);
	}

	public <T extends CoreDataEntity> void delFromSet(String key, T value) {
		CoreData.removeLink(this, value);
	}
	
	public Class<? extends CoreDataEntity> getClassForField(String key) {
		throw new RuntimeException("getClassForField(" + key + ") did not resolve to a class type in " + getClass().getName());
	}
	
	/* 
	 *  Manipulate a one-many or many-many relationship
	 *  remkey is the name of the field on the related table that points back to this one
	 */
	public <T extends CoreDataEntity> HashSet<T> getSetOM(String remkey, Class<T> type) {
		CoreDataCursor<T> c = null;
		try {
			// Selects rows of type whose back-reference column is "z" plus remkey: remkey
			// "country" on an entity with key 7 gives the filter "zcountry=7".
			c = CoreData.getEntityCursor(type, null, "z" + remkey + "=" + this.getPK(), null, null);

			HashSet<T> set = new HashSet<T>();

			c.moveToFirst();
			while (!c.isAfterLast()) {
				T e = c.getCurrentEntity();
				set.add(e);
				c.moveToNext();
			}
				
			c.close();
			
			return set;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("cd4a", "Exception fetching related objects");
			if (c != null) {
				c.close();
			}
		}
		
		return null;
	}
	/* 
	 *  Manipulate a many-many relationship
	 *  remkey is the name of the field on the related table that points back to this one
	 */
	public <T extends CoreDataEntity> HashSet<T> getSetMM(String remkey, Class<T> type) {
		CoreDataCursor<T> c = null;
		try {
			c = CoreData.getMMJoinedEntityCursor(this, type, null, null, null, null);

			HashSet<T> set = new HashSet<T>();

			c.moveToFirst();
			while (!c.isAfterLast()) {
				T e = c.getCurrentEntity();
				set.add(e);
				c.moveToNext();
			}
				
			c.close();
			
			return set;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("cd4a", "Exception fetching related objects");
			if (c != null) {
				c.close();
			}
		}
		
		return null;
	}

	
	// one-to-one relationship
	public <T extends CoreDataEntity> void setObject(String key, T value) {
		// Stores the related entity's primary key, or 0 for null, which getObject reads as no
		// relation.
		setField(key, (value == null) ? 0 : value.getPK());
	}

	public <T extends CoreDataEntity> T getObject(String key, Class<T> type) {
		T entity = null;
		// Zero means no related object, so null is returned without a query; a failed fetch also
		// gives null.
		int pk = getIntField(key);
		if (pk != 0) {
			try {
				entity = CoreData.getEntity(type, pk);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("cd4a", "Exception fetching related object");
			}
		}
		return entity;
	}

}
