/*
 * Disease entry with body text, name and status, linked to one country through "rcountry"; the
 * country side finds its diseases by this same key.
 */
package com.velvira.ggdopreis.model;

public class CDDisease extends MailableCoreDataEntity {
	
	public String getABodytext() { return getField("abodytext"); }
	public void setABodytext(String v) { setField("abodytext",v); }
	
	public String getAID() { return getField("aid"); }
	public void setAID(String v) { setField("aid",v); }
	
	public String getAName() { return getField("aname"); }
	public void setAName(String v) { setField("aname",v); }
	
	public String getAStatus() { return getField("astatus"); }
	public void setAStatus(String v) { setField("astatus",v); }
	
	public CDCountry getRCountry() { return getObject("rcountry",CDCountry.class); }
	public void setRCountry(CDCountry v) { setRCountry(v,true); }
	/**
	 * The reference is written with setObject whatever invupdate holds.
	 */
	public void setRCountry(CDCountry v,boolean invupdate) {
		setObject("rcountry",v);
	}
}
