/*
 * Plain data holder naming a join table and the two entity fields it links.
 */
package com.telnerex;

public class CoreDataJoinTableDef {
	public String table;  // name of the table
	public Integer entity_left;
	public String field_left;
	public Integer entity_right;
	public String field_right;
	public boolean reflexive=false;
}
