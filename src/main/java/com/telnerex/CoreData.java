package com.telnerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class CoreData {
	private static String DATA_PATH = null;
	private static String DB_NAME = "database.sqlite";
	private static String ROOT_CLASS_PATH = "com.vissen.model.";
				
	private static Context mContext = null;
	private static SQLiteDatabase database = null;
	
	private static HashMap<String,Integer> primaryKeys = null;
	private static HashMap<String,Integer> primaryKeysSuper = null;
	private static HashMap<Integer,String> primaryKeysInv = null;
	private static HashMap<String,CoreDataJoinTableDef> joinTables = null;
	
	private volatile static HashSet<CoreDataEntity> dirty = null;

	public static void initWithContext(Context context, String db_name, String root_class_path, File data_dir) throws IOException {
		CoreData.DB_NAME = db_name;
		CoreData.DATA_PATH = data_dir.getAbsolutePath();
		ROOT_CLASS_PATH = root_class_path;
		
		// Only the first call opens the database and loads the key tables. Later calls still
		// overwrite DB_NAME, DATA_PATH and ROOT_CLASS_PATH, which changes later class lookups and
		// upgrade script names.
		if (database == null) {
			mContext = context;
			database = getDB(mContext);
			dirty = new HashSet<CoreDataEntity>();

			primaryKeys = getPrimaryKeys();
			primaryKeysSuper = getPrimaryKeysSuper();

			primaryKeysInv = new HashMap<Integer, String>();
			// Inverse of primaryKeys, from entity number to lowercased name. It is used to climb
			// the Z_SUPER chain and to rebuild class names.
			for (String key: primaryKeys.keySet()) {
				primaryKeysInv.put(primaryKeys.get(key), key);
			}			
			
			// Must run after primaryKeys is filled, so later lookups in joinTables can use entity
			// numbers from that table.
			findJoinTables();
		}
	}
	
	
	/**
	 * Execute a statement on the database that has no return value.
	 * @param sql the statement to execute.
	 */
	public static void execSQL(String sql) {
		database.execSQL(sql);
	}
	
	private static void findJoinTables() {
		joinTables = new HashMap<String,CoreDataJoinTableDef>();

	    String [] columns = {"name"};
		// '_' is a LIKE wildcard, so it is escaped with '!' to match a literal "Z_" prefix. The
		// two bookkeeping tables share that prefix and are excluded by name.
		Cursor c = database.query("sqlite_master", columns, 
				"type='table' AND tbl_name LIKE 'Z!_%' ESCAPE '!' AND tbl_name NOT IN ('Z_PRIMARYKEY','Z_METADATA')", 
				null, null, null, null);
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String table = c.getString(0);
			Cursor c2 = database.rawQuery("PRAGMA table_info(" + table + ")", null);
			
			int idx = c2.getColumnIndex("name");
			boolean reflexive = false;
			// Only join tables with exactly two columns are registered. Any other table is logged
			// and skipped, so links between those entities later throw "Join table definition not
			// found".
			if (c2.getCount() == 2) {
				c2.moveToFirst();
				String field_left = c2.getString(idx);
				c2.moveToNext();
				String field_right = c2.getString(idx);
				c2.close();
				
				// column names are Z_<entity number><name>
				int entity_left = 0;
				int entity_right = 0;
				char ch;
				// Reads the decimal entity number that starts after the "Z_" prefix, e.g.
				// "Z_12TAGS" gives 12. A name with no digit after the prefix gives 0.
				for (int i=2;Character.isDigit(ch = field_left.charAt(i));i++) {
					entity_left *= 10;
					entity_left += ch - '0';
				}
				
				// A self-referencing relation names its second column "REFLEXIVE". Both sides then
				// get the same entity number.
				if (field_right.equals("REFLEXIVE")) {
					Log.v("cd4a", "reflexive table: " + table);
					reflexive = true;
					entity_right = entity_left;
				} else {
					for (int i=2;Character.isDigit(ch = field_right.charAt(i));i++) {
						entity_right *= 10;
						entity_right += ch - '0';
					}
				}
				// Puts the lower entity number on the left, so the key is the same whichever way
				// the columns were declared. For example, columns for entities 7 and 3 are stored
				// under "3,7" with the entity 3 column as field_left.
				if (entity_left > entity_right) {
					String tmp_s = field_left;
					field_left = field_right;
					field_right = tmp_s;					
					int tmp_i = entity_left;
					entity_left = entity_right;
					entity_right = tmp_i;
				}
				
				CoreDataJoinTableDef jtd = new CoreDataJoinTableDef(); 
				jtd.table = table;
				jtd.entity_left = entity_left;
				jtd.entity_right = entity_right;
				jtd.field_left = field_left;
				jtd.field_right = field_right;
				jtd.reflexive = reflexive;
				// The key format "left,right" with left <= right must match keyForJoinTable,
				// addRemoveLink and the join cursors.
				joinTables.put(entity_left+","+entity_right, jtd);
			} else {
				Log.v("cd4a", "cannot handle join table " + table + " with column count " + c2.getCount() + " != 2/3");
				c2.close();
			}
			
			c.moveToNext();
		}
		c.close();
	}
	
	/**
	 * Builds the same order-independent key as findJoinTables. For example, entities 7 and 3 give
	 * "3,7" whatever the argument order.
	 */
	public static String keyForJoinTable(CoreDataEntity e1, CoreDataEntity e2) {
		int entity_left = getEntityForType(e1.getClass());
		int entity_right = getEntityForType(e2.getClass());
		
		if (entity_left > entity_right) {		
			int tmp_i = entity_left;
			entity_left = entity_right;
			entity_right = tmp_i;
		}		
		
		return entity_left+","+entity_right;
	}
	
	public static void addRemoveLink(CoreDataEntity e_left, CoreDataEntity e_right, boolean add) {
		int entity_left = getEntityForType(e_left.getClass());
		int entity_right = getEntityForType(e_right.getClass());
		
		// The entities are swapped along with their numbers, so each primary key lands in the
		// column for its own entity.
		if (entity_left > entity_right) {		
			int tmp_i = entity_left;
			entity_left = entity_right;
			entity_right = tmp_i;
			CoreDataEntity tmp_e = e_left;
			e_left = e_right;
			e_right = tmp_e;
		}
		String key = entity_left+","+entity_right;
		
		CoreDataJoinTableDef jtd = joinTables.get(key);
		
		if (jtd == null) {
			throw new RuntimeException("Join table definition not found for entities " + key);
		}
		
		if (add) {
			ContentValues values = new ContentValues();
			values.put(jtd.field_left, e_left.getPK());
			values.put(jtd.field_right, e_right.getPK());
			
			// replace() keeps a repeated link from adding a second row when the table has a unique
			// constraint. It otherwise behaves like an insert.
			database.replace(jtd.table, null, values);
			
			// Reflexive links are stored in both directions, so a lookup from either side finds
			// them. Removal below deletes both rows for the same reason.
			if (jtd.reflexive) {
				ContentValues values_inv = new ContentValues();
				values_inv.put(jtd.field_left, e_right.getPK());
				values_inv.put(jtd.field_right, e_left.getPK());
				
				database.replace(jtd.table, null, values_inv);
			}
		} else {
			String [] whereArgs = { ""+e_left.getPK(), ""+e_right.getPK() };
			
			database.delete(jtd.table, jtd.field_left+"=? AND "+jtd.field_right+"=?", whereArgs);
			
			if (jtd.reflexive) {
				String [] whereArgs_inv = { ""+e_right.getPK(), ""+e_left.getPK() };
				
				database.delete(jtd.table, jtd.field_left+"=? AND "+jtd.field_right+"=?", whereArgs_inv);				
			}
		}
	}
	
	public static void addLink(CoreDataEntity e1, CoreDataEntity e2) {
		CoreData.addRemoveLink(e1, e2, true);
	}

	public static void removeLink(CoreDataEntity e1, CoreDataEntity e2) {
		CoreData.addRemoveLink(e1, e2, false);
	}
	
	/**
	 * begins a transaction which may be committed by calling endTransaction().
	 */
	public static void beginTransaction() {
		database.beginTransaction();		
	}
	
	/**
	 * ends a transaction and commits it. Does not save "dirty" entities; use saveAll() for that.
	 */
	public static void endTransaction() {
		// Always marks the transaction successful, so everything since beginTransaction() is
		// committed. There is no rollback path here.
		database.setTransactionSuccessful();
		database.endTransaction();				
	}
	
	/**
	 * Registers an entity as "dirty". This can be used when a large number of changes is needed.
	 * Using beginTransaction() and endTransaction() is also recommended.
	 * All "dirty" entities can be written to the database using saveAll()
	 * 
	 * @param entity the entity to be marked as "dirty".
	 */
	public static void setDirty(CoreDataEntity entity) {
		dirty.add(entity);
	}
	
	/**
	 * Saves all "dirty" entities to the database. Entities that have no PK (e.g. because they were never saved to the database),
	 * will be assigned one here. The "dirty" set is then reset.
	 */
	public static void saveAll() {
		// The set is swapped before saving, so entities marked dirty while saving go into the new
		// set instead of changing the set being iterated.
		HashSet<CoreDataEntity> save = dirty;
		dirty = new HashSet<CoreDataEntity>();
		
		for (CoreDataEntity e: save) {
			saveEntity(e);
		}
	}

	private static void saveEntity(CoreDataEntity e) {
		String name = getEntityNameForType(e.getClass());
		Integer ent = getEntityForType(e.getClass());
		
		// Every subentity shares its root entity's table, named "z" plus the lowercased root name.
		// Z_ENT below tells the rows apart.
		String table = "z" + name;
		
		long pk = e.getPK();
		
		HashMap<String,String> rawdata = e.getRawData();
		
		ContentValues values = new ContentValues();
		for (String key: rawdata.keySet()) {
			if (key == null) {
				Log.v("ggd", "key = null?");
				continue;
			}
			// The primary key is handled separately, so "_pk" and "id" are never written as data
			// columns. Every other key is stored in a column named "Z" plus the key.
			if (!key.equalsIgnoreCase("_pk") && !key.equalsIgnoreCase("id")) {
				values.put("Z"+key, rawdata.get(key));
			}
		}
		values.put("Z_ENT", ent);
		
		// A primary key of 0 means the entity was never inserted. A deleted entity with key 0 is
		// inserted, not deleted.
		if (pk != 0) {
			String [] whereArgs = { ""+pk };
			String whereClause = "Z_PK=?";
			if (e.isDeleted()) {
				database.delete(table, whereClause, whereArgs); 
			} else {
				database.update(table, values, whereClause, whereArgs);
			}
		} else {
			// The row id from insert becomes the entity's primary key. A failed insert throws, so
			// no entity is left with a key that matches no row.
			pk = database.insertOrThrow(table, null, values);
			e.setPK(pk);
		}
		
		e.setDirty(false);			
	}

	public static <T extends CoreDataEntity> T insertEntityForType(Class<T> type) {
		T entity = null;
		
		try {
			// Needs an accessible no-argument constructor. On failure the error is logged and null
			// is returned.
			entity = type.newInstance();
			try {
				CoreData.saveEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("cd4a", "exception saving new entity");
				entity = null;
			}
		} catch (IllegalAccessException e) {
			Log.v("cd4a", "illegal access exception: " + e);
		} catch (InstantiationException e) {
			Log.v("cd4a", "instantiation exception: " + e);
		}
			
		return entity;		
	}
	
	public static void deleteEntity(CoreDataEntity e) {
		e.delete();
	}

	private static <T extends CoreDataEntity> Integer getEntityForType(Class<T> type) {
		// Only the lowercased simple class name is used, matching the lowercased Z_NAME keys. For
		// example, com.x.model.Person becomes "person".
		String [] parts = type.getCanonicalName().toLowerCase().split("\\.");
		String typeString = parts[parts.length-1];
		
		Integer z_ent = primaryKeys.get(typeString);
		
		if (z_ent == null) {
			throw new RuntimeException("The entity type " + typeString + " was not found");
		}
		
		return z_ent;
	}
	
	private static <T extends CoreDataEntity> String getEntityNameForType(Class<T> type) {
		String [] parts = type.getCanonicalName().toLowerCase().split("\\.");
		String typeString = parts[parts.length-1];
		
		Integer z_ent = primaryKeys.get(typeString);
		
		if (z_ent == null) {
			throw new RuntimeException("The entity type " + typeString + " was not found");
		}
		
		Integer z_super = primaryKeysSuper.get(typeString);
		// Follows Z_SUPER up to the entity whose parent is 0, i.e. the root entity that owns the
		// table.
		while (z_super != 0) {
			typeString = primaryKeysInv.get(z_super);
			
			z_super = primaryKeysSuper.get(typeString);	
		}
		
		return typeString;		
	}	
	
	private static <T extends CoreDataEntity> Class<T> getTypeForEntity(Integer z_ent) {
		String typeString = primaryKeysInv.get(z_ent);
		if (typeString == null) {
			throw new RuntimeException("The entity type " + typeString + " was not found");
		}
		
		// Rebuilds a class name from the lowercased entity name by capitalising only the first
		// letter. A "blogpost" entity therefore loads class "Blogpost" under ROOT_CLASS_PATH.
		typeString = typeString.substring(0, 1).toUpperCase() + typeString.substring(1);
		
		ClassLoader loader = CoreData.class.getClassLoader();
		Class<?> type = null;
		
		try {
			type = loader.loadClass(ROOT_CLASS_PATH + typeString);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			
			Log.v("CoreData", "Class not found: " + e);
			throw new RuntimeException("Class " + e + " could not be loaded");
		}
		
		Class <?> walk = type.getSuperclass();
		// The loaded class must have CoreDataEntity somewhere above it. A class extending only
		// Object is rejected.
		while (walk != Object.class) {
			if (walk == CoreDataEntity.class) {
				return (Class<T>) type;
			}
			
			walk = walk.getSuperclass();
		}
		
		throw new RuntimeException("Instantiated object " + typeString + " does not extend CoreDataEntity");		
	}
	

	/**
	 * Get a CoreDataEntity object.
	 * May throw an exception if the correct class has not been generated.
	 * @param pk the primary key of the entity
	 * @return the entity, or null if it was not found or could not be instantiated
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public static <T extends CoreDataEntity> T getEntity(int pk) throws Exception {
		Cursor c = getEntityCursor("Z_PK="+pk, null, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			HashMap<String, String> data = new HashMap<String, String>();
			String [] cols = c.getColumnNames();
			for (int i=0;i<cols.length;i++) {
				// Drops the leading "Z" of each column and lowercases the rest, so "ZNAME" becomes
				// "name" and "Z_ENT" becomes "_ent". This mirrors the "Z"+key naming in
				// saveEntity.
				data.put(cols[i].substring(1).toLowerCase(),c.getString(i));
			}
				
			// The concrete class comes from the row's Z_ENT, so a row of a subentity yields an
			// instance of that subclass.
			Class<T> type = getTypeForEntity(Integer.parseInt(data.get("_ent")));
			
			c.close();
				
			T entity = null;
			try {
				entity = type.newInstance();						
				entity.setRawData(data);
			} catch (IllegalAccessException e) {
				Log.v("coredata", "illegal access exception: " + e);
			} catch (InstantiationException e) {
				Log.v("coredata", "instantiation exception: " + e);
			}
				
			return entity;
		} else {
			c.close();
			return null;
		}			
	}	
	
	/**
	 * Get a CoreDataEntity object of the given type.
	 * @param type the type of the entity
	 * @param pk the primary key of the entity
	 * @return the entity, or null if it was not found or could not be instantiated
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CoreDataEntity> T getEntity(Class<T> type, int pk) {
		String [] whereArgs = {""+pk};
		Cursor c = getEntityCursor(type, null, "Z_PK=?", whereArgs, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			HashMap<String, String> data = new HashMap<String, String>();
			String [] cols = c.getColumnNames();
			for (int i=0;i<cols.length;i++) {
				data.put(cols[i].substring(1).toLowerCase(),c.getString(i));
			}
			
			c.close();
				
			T entity = null;
			try {
				entity = type.newInstance();						
				entity.setRawData(data);
			} catch (IllegalAccessException e) {
				Log.v("coredata", "illegal access exception: " + e);
			} catch (InstantiationException e) {
				Log.v("coredata", "instantiation exception: " + e);
			}
				
			return entity;
		} else {
			c.close();
			return null;
		}			
	}

	/**
	 * Update data in the memory-based object from the database. This can be useful if you warn the user that the object might have been altered
	 * and you give them the opportunity to update the fields before saving.
	 * @param coreDataEntity the object to update. It will be updated in-place, so any updated value will be overwritten.
	 */
	public static void updateFromDatabase(CoreDataEntity coreDataEntity) {
		// Assumes the row still exists. If it is gone, getEntity returns null and the next line
		// fails.
		CoreDataEntity current = getEntity(coreDataEntity.getClass(), coreDataEntity.getPK());
		coreDataEntity.setRawData(current.getRawData());
	}

	public static <T extends CoreDataEntity> HashSet<T> getEntities(Class<T> type) {
		HashSet<T> ret = new HashSet<T>();
		CoreDataCursor<T> c = getEntityCursor(type, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {			
			T v = c.getCurrentEntity();
			ret.add(v);
			c.moveToNext();
		}
		c.close();
		
		return ret;
	}

	/**
	 * A leading "-" reverses the order, e.g. "-age" sorts by age descending. A dotted key such as
	 * "owner.name" first walks related objects.
	 */
	private static <T extends CoreDataEntity> Comparator<T> comparatorForKeyPath(String key_in) {
		final int invert;
		final String key;
		if (key_in.startsWith("-")) {
			invert = -1;
			key = key_in.substring(1);
		} else {
			invert = 1;
			key = key_in;
		}
		
		Comparator<T> comparator;
		if (key.contains(".")) {
			final String [] path = key.split("\\.");
			comparator = new Comparator<T>() {
				@SuppressWarnings("unchecked")
				public int compare(T arg0, T arg1) {
					CoreDataEntity arg0_t = arg0;
					CoreDataEntity arg1_t = arg1;
					// Follows every path segment but the last through related objects. Each step
					// uses the field class found on the first argument.
					for (int i=0;i < path.length-1;i++) {
						Class<? extends CoreDataEntity> type = arg0_t.getClassForField(path[i]);
						arg0_t = arg0_t.getObject(path[i], type);
						arg1_t = arg1_t.getObject(path[i], type);
					}
					
					int i;
					// Kept as a field so compareDate can see the last segment without taking it as
					// a parameter.
					lastKey = path[path.length-1];
					if (usedates) {
						i = invert * compareDate(arg0_t, arg1_t);						
					} else {
						try {
							Integer s0 = arg0_t.getIntField(lastKey);
							Integer s1 = arg1_t.getIntField(lastKey);
							i = invert * s0.compareTo(s1);
						} catch (NumberFormatException e) {
							// The first value that is not an integer switches this comparator to
							// date comparison for every later call. Earlier results within the
							// same sort were made as integers.
							usedates = true;
							i = invert * compareDate(arg0_t, arg1_t);
						}						
					}

					return (i);
				}

				String lastKey = null;
				boolean usedates = false;
				private int compareDate(CoreDataEntity arg0, CoreDataEntity arg1) {
					Date d0 = arg0.getDateField(lastKey);
					Date d1 = arg1.getDateField(lastKey);
					// If either value does not parse as a date, the raw field strings are compared
					// instead.
					if (d0 != null && d1 != null) {
						return d0.compareTo(d1);
					} else {
						return arg0.getField(lastKey).compareTo(arg1.getField(lastKey));
					}							
				}
			};
		} else {
			comparator = new Comparator<T>() {			
				public int compare(T arg0, T arg1) {
					int i;
					if (usedates) {
						i = invert * compareDate(arg0, arg1);						
					} else {
						try {
							Integer s0 = arg0.getIntField(key);
							Integer s1 = arg1.getIntField(key);
							i = invert * s0.compareTo(s1);
						} catch (NumberFormatException e) {
							usedates = true;
							i = invert * compareDate(arg0, arg1);
						}						
					}

					return (i);
				}

				boolean usedates = false;
				private int compareDate(T arg0, T arg1) {
					Date d0 = arg0.getDateField(key);
					Date d1 = arg1.getDateField(key);
					if (d0 != null && d1 != null) {
						return d0.compareTo(d1);
					} else {
						return arg0.getField(key).compareTo(arg1.getField(key));
					}							
				}
			};
		}
				
		return comparator;
	}
	
	private static <T extends CoreDataEntity> Comparator<T> comparatorForKeyPaths(String[] keys) {
		final ArrayList<Comparator<T>> comparators = new ArrayList<Comparator<T>>();
		
		for (int i=0;i<keys.length;i++) {
			Comparator<T> cmp = comparatorForKeyPath(keys[i]);
			comparators.add(cmp);
		}
		
		Comparator<T> ret =  new Comparator<T>() {
			public int compare(T arg0, T arg1) {
				int res;
				for (Comparator<T> comparator : comparators) {
					res = comparator.compare(arg0, arg1);
					// Keys are applied in the given order. A later key only breaks ties left by
					// the earlier ones.
					if (res != 0) {
						return res;
					}
				}
				
				return 0;
			}
		};

		return ret;
	}
	
	public static <T extends CoreDataEntity> ArrayList<T> sort(Collection<T> set, String[] keys) {
		ArrayList<T> ret = new ArrayList<T>(set);
		
		Comparator<T> comp = comparatorForKeyPaths(keys);				
		
		Collections.sort(ret, comp);
				
		return ret;
	}

	public static <T extends CoreDataEntity> ArrayList<T> sort(Collection<T> set, String key) {
		ArrayList<T> ret = new ArrayList<T>(set);
		
		Comparator<T> comp = comparatorForKeyPath(key);				
		
		Collections.sort(ret, comp);
				
		return ret;
	}
	
	/**
	 * Get a hashmap of entities
	 * @param type Type of entities
	 * @param key Hash property
	 * @return the entities, keyed by the value of the hash property
	 */
	public static <T extends CoreDataEntity> HashMap<String, T> getEntities(Class<T> type, String key) {
		return CoreData.getEntities(type, key, null, null);
	}

	public static <T extends CoreDataEntity> HashMap<String, T> getEntities(Class<T> type, String key, String where, String[] whereArgs) {
		HashMap<String,T> ret = new HashMap<String,T>();
		CoreDataCursor<T> c = getEntityCursor(type, null, where, whereArgs, null);
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
			T v = c.getCurrentEntity();
			String k = null;
			
			k = v.getField(key);
			
			// Rows with a null key value are left out. When two rows share a key, the later row
			// replaces the earlier one.
			if (k != null) {
				ret.put(k, v);
			}
			c.moveToNext();
		}
		c.close();
		
		return ret;
	}		
	
	/**
	 * Get a CoreDataCursor
	 * @param type - The type of objects to query
	 * @param columns - Columns to return. If null, all columns are returned.
	 * @param where - A string to add to the WHERE clause. null means that all records are requested.
	 * @param whereArgs - Bind variables to WHERE clause
	 * @param order - Orderby clause
	 * @return a cursor over the matching entities
	 */
	public static <T extends CoreDataEntity> CoreDataCursor<T> getEntityCursor(Class<T> type, String[] columns, String where, String[] whereArgs, String order) {
		Integer z_ent = getEntityForType(type);
		String entity_condition = "Z_ENT=" + z_ent;
		// The caller's condition is put in parentheses so an OR inside it cannot escape the Z_ENT
		// filter. For example, "a=1 OR b=2" becomes "(a=1 OR b=2) AND Z_ENT=5".
		String s = (where == null) ? entity_condition : ("("+where+") AND "+entity_condition);
		// Queries the root entity's table. The Z_ENT filter above keeps out rows of sibling
		// entities stored there.
		String table = "z" + getEntityNameForType(type);
		String prefix = "";

		String [] zcolumns = null;
		if (columns != null) {
			zcolumns = new String[columns.length+1];
			for (int i=0;i<columns.length;i++) {
				zcolumns[i] = prefix+columns[i];
			}
		}
		
		Cursor c_orig = database.query(table + " a", zcolumns, s, whereArgs, null, null, prefix+order);
		
		CoreDataCursor<T> c = new CoreDataCursor<T>(c_orig, type);
		
		return c;
	}

	@Deprecated
	public static <T extends CoreDataEntity> CoreDataCursor<T> getJoinedEntityCursor(CoreDataEntity originating, Class<T> type, String[] columns, String where, String[] whereArgs, String order) {
		return getMMJoinedEntityCursor(originating, type, columns, where, whereArgs, order);
	}
	
	/**
	 * Get a CoreDataCursor for a many-to-many relation.
	 * The columns, where, whereArgs and order arguments are not used.
	 * @param originating The entity on the other side of the join
	 * @param type The Class for the entities to return
	 * @return a cursor over the entities linked to the originating entity
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CoreDataEntity> 
	CoreDataCursor<T> getMMJoinedEntityCursor(CoreDataEntity originating, Class<T> type, String[] columns, String where, String[] whereArgs, String order) {
		Class<? extends CoreDataEntity> type_left = originating.getClass();
		Class<? extends CoreDataEntity> type_right = type;
		int entity_left = getEntityForType(type_left);
		int entity_right = getEntityForType(type_right);
		
		// Tracks the swap so the join uses the column for the target type and filters on the
		// column for the originating entity.
		boolean swapped = false;
		if (entity_left > entity_right) {		
			int tmp_i = entity_left;
			entity_left = entity_right;
			entity_right = tmp_i;
			swapped = true;
		}
		
		String key = entity_left+","+entity_right;
		
		CoreDataJoinTableDef jtd = joinTables.get(key);
		
		if (jtd == null) {
			throw new RuntimeException("Join table definition not found for entities " + key);				
		}
		
		// Selecting only the target table's columns lets the cursor build target entities. The
		// LEFT JOIN yields a row of nulls for a link whose target row is missing.
		String table = "z" + getEntityNameForType(type);
		String query = "SELECT " 
				+ table + ".*"
				+ " FROM " + jtd.table
				+ " LEFT JOIN " + table + " ON (" + (swapped ? jtd.field_left : jtd.field_right) + "=Z_PK)"
				+ " WHERE " + (swapped ? jtd.field_right : jtd.field_left) + "=" + originating.getPK();
		
		Cursor c_orig = CoreData.database.rawQuery(query, null);
		
		CoreDataCursor<T> c = new CoreDataCursor<T>(c_orig, type);
		
		return c;
	}
	
	/**
	 * Get a CoreDataCursor for a many-to-many relation.
	 * This method doesn't have a specific originator.
	 * The columns and order arguments are not used.
	 * @param type_l The Class for the entity on the left hand side of the join
	 * @param type_r The Class for the entity on the right hand side of the join
	 * @param where A string to add to the WHERE clause. null means that all records are requested.
	 * @param whereArgs Bind variables to WHERE clause
	 * @return a cursor over the joined entities
	 */
	@SuppressWarnings("unchecked")
	public static <TL extends CoreDataEntity, TR extends CoreDataEntity> 
	CoreDataCursor<TL> getMMJoinedEntityCursor(Class<TL> type_l, Class<TR> type_r, String[] columns, String where, String[] whereArgs, String order) {
		Class<? extends CoreDataEntity> type_left = type_l;
		Class<? extends CoreDataEntity> type_right = type_r;
		int entity_left = getEntityForType(type_left);
		int entity_right = getEntityForType(type_right);
		
		boolean swapped = false;
		if (entity_left > entity_right) {		
			int tmp_i = entity_left;
			entity_left = entity_right;
			entity_right = tmp_i;
			swapped = true;
		}
		
		String key = entity_left+","+entity_right;
		
		CoreDataJoinTableDef jtd = joinTables.get(key);
		
		if (jtd == null) {
			throw new RuntimeException("Join table definition not found for entities " + key);				
		}
		
		String table = "z" + getEntityNameForType(type_l);
		
		String query = "SELECT " 
				+ "r.*"
				+ " FROM " + jtd.table+" l "
				+ "LEFT JOIN " + table +" r " + " ON (" + (swapped ? jtd.field_right : jtd.field_left) + "=Z_PK)"
				+ ((where==null) ? "" : (" WHERE " + where));
		
		Cursor c_orig = CoreData.database.rawQuery(query, whereArgs);
		
		CoreDataCursor<TL> c = new CoreDataCursor<TL>(c_orig, type_l);
		
		return c;
	}
	
	/**
	 * Get a CoreDataCursor for a one-to-many relation.
	 * This method doesn't have a specific originator.
	 * This method also supports arbitrary number of columns (including e.g. functions such as count(*)).
	 * @param type_l The Class for the entity on the left hand side of the join
	 * @param type_r The Class for the entity on the right hand side of the join
	 * @param key_r The column of the right hand side that refers to the left hand side's Z_PK
	 * @param onClause An extra condition for the ON clause (may be null)
	 * @param columns Columns to return.
	 * @param where A string to add to the WHERE clause. null means that all records are requested.
	 * @param whereArgs Bind variables to WHERE clause
	 * @param order Orderby clause
	 * @return a cursor over the joined entities
	 */
	@SuppressWarnings({ "unchecked" })
	public static <TL extends CoreDataEntity, TR extends CoreDataEntity> 
	CoreDataCursor<TL> getOMJoinedEntityCursor(Class<TL> type_l, Class<TR> type_r, String key_r, String onClause, 
			String[] columns, String where, String[] whereArgs, String order) {
		Class<? extends CoreDataEntity> type_left = type_l;
		Class<? extends CoreDataEntity> type_right = type_r;
		
		String table_left = "z" + getEntityNameForType(type_left);
		String table_right = "z" + getEntityNameForType(type_right);
		String fieldlist = "";
		String sep = "";
		
		// columns must not be null; it is iterated directly. Its entries go into the SELECT list
		// as written, so they may be expressions such as count(*).
		for (String c: columns) {
			fieldlist += sep + c;
			sep = ",";
		}
		
		String query = "SELECT " 
				+ fieldlist
				+ " FROM " + table_left +" l "
				+ "LEFT JOIN " + table_right +" r " 
				+ " ON (l.Z_PK=r." + key_r + (onClause == null ? "" : " AND "+onClause) + ")"
				+ (where == null ? "" : (" WHERE " + where))
				+ ((order == null) ? "" : (" ORDER BY " + order)); 
		
		Log.v("cd4a", "join query: "+query);
		
		Cursor c_orig = CoreData.database.rawQuery(query, whereArgs);
		
		CoreDataCursor<TL> c = new CoreDataCursor<TL>(c_orig, type_l);
		
		return c;
	}
	
	/**
	 * Get a CoreDataCursor
	 * @param where - A string to add to the WHERE clause. null means that all records are requested.
	 * @param whereArgs - Bind variables to WHERE clause
	 * @param order - Orderby clause
	 * @return a cursor over the ZLINKABLE table
	 */
	@Deprecated
	private static Cursor getEntityCursor(String where, String[] whereArgs, String order) {
		Cursor c = CoreData.database.query("ZLINKABLE", null, where, whereArgs, null, null, order);
		
		return c; 
	}
	
	private static HashMap<String,Integer> getPrimaryKeys() {
		HashMap<String,Integer> pks = new HashMap<String,Integer>();
		
		Cursor c = database.query("Z_PRIMARYKEY", null, null, null, null, null, null);
		c.moveToFirst();
		int z_ent = c.getColumnIndex("Z_ENT");
		int z_name = c.getColumnIndex("Z_NAME");
		
		while (!c.isAfterLast()) {
			// Z_ENT is read as text and parsed, so a non-numeric value throws
			// NumberFormatException during init.
			Integer key = new Integer(c.getString(z_ent));
			String value = c.getString(z_name).toLowerCase();
			
			pks.put(value, key);
			c.moveToNext();
		}
		c.close();
		
		return pks;
	}
	
	private static HashMap<String,Integer> getPrimaryKeysSuper() {
		HashMap<String,Integer> pks = new HashMap<String,Integer>();
		
		Cursor c = database.query("Z_PRIMARYKEY", null, null, null, null, null, null);
		c.moveToFirst();
		int z_super = c.getColumnIndex("Z_SUPER");
		int z_name = c.getColumnIndex("Z_NAME");
		
		while (!c.isAfterLast()) {
			Integer superkey = new Integer(c.getString(z_super));
			String value = c.getString(z_name).toLowerCase();
			
			pks.put(value, superkey);
			c.moveToNext();
		}
		
		c.close();
		
		return pks;
	}

	private static SQLiteDatabase getDB(Context context) throws IOException {
		String path = databaseFile(context);
		
		// Opening the file only tests that it exists. On the first run the packaged asset is
		// copied into place before opening.
		try {
			InputStream testInput = new FileInputStream(path);
			try {
				testInput.close();
			} catch (IOException e) {}
		} catch (FileNotFoundException e) {
			try {
				copyDatabase(context);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.v("cd4a", "Unable to copy database");
				throw ioe;
			}
		}
		
		// Opened without localized collators, so only the built-in SQLite collations are
		// available.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		checkUpgrade(context, db);
		
		return db;
	}
	
	private static void checkUpgrade(Context context, SQLiteDatabase db) {
		Cursor c = db.rawQuery("PRAGMA user_version", null);
		
		c.moveToFirst();
		int user_version = c.getInt(0);
		c.close();
		Log.v("cd4a", "database schema version: "+user_version);
		// The script is chosen by the current user_version, e.g. "database.sqlite_upgrade_3.sql"
		// for version 3. Each script is expected to set the next version itself; the script for
		// that version then runs in turn.
		String upgradeScript = DB_NAME + "_upgrade_" + user_version + ".sql";
		
		InputStream input = null;
		boolean upgraded = false;
		
		try {
			input = context.getAssets().open(upgradeScript);
			
			// The whole script is read, then split on ';' and run in one transaction, so a failing
			// statement leaves the schema as it was. A ';' inside a string literal would also split
			// a statement.
			ByteArrayOutputStream script = new ByteArrayOutputStream();
			byte [] b = new byte[10240];
			int length;
			while ((length = input.read(b)) > 0) {
				script.write(b, 0, length);
			}
			
			String [] st_list = script.toString().split(";");
			db.beginTransaction();
			try {
				for (String statement: st_list) {
					if (statement.trim().length() > 0) {
						db.execSQL(statement);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			upgraded = true;
			Log.v("cd4a", "database schema upgraded");
		} catch (Exception e) {
			Log.v("cd4a", "Database upgrade failed");
		}
	
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		
		if (upgraded && db.getVersion() != user_version) {
			checkUpgrade(context, db);
		}
	}
	
	private static String databaseDir(Context context) {
		return DATA_PATH  + "/";
	}
	
	private static String databaseFile(Context context) {
		// The working copy is named with a leading "_", e.g. "<data dir>/_database.sqlite". The
		// asset keeps the plain name.
		return databaseDir(context) + "_" + DB_NAME;
	}
	
	private static void copyDatabase(Context context) throws IOException{
		InputStream myInput = context.getAssets().open(DB_NAME);		
		String outFileName = databaseFile(context);
		
		File f = new File(outFileName);
		Log.v("CD4A", "opening output file "+f+" exists: "+f.exists());
		f.createNewFile();
		
		//Open the empty db as the output stream
		FileOutputStream myOutput = new FileOutputStream(f);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read() returns -1 at end of stream.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
}
