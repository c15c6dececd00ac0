/*
 * Person details record holding birth date, e-mail, name, house number and zip code, plus one
 * reference to an appointment under "rappointment". The appointment side finds its persons by this
 * key. setRAppointment stores the reference with setObject whatever invupdate holds.
 */
package com.velvira.ggdopreis.model;

import java.util.Date;

public class CDPersonDetails extends MailableCoreDataEntity {
	
	public Date getADateBirth() { return getDateField("adatebirth"); }
	public void setADateBirth(Date v) { setField("adatebirth",v); }
	
	public String getAEmail() { return getField("aemail"); }
	public void setAEmail(String v) { setField("aemail",v); }
	
	public String getAName() { return getField("aname"); }
	public void setAName(String v) { setField("aname",v); }
	
	public String getANr() { return getField("anr"); }
	public void setANr(String v) { setField("anr",v); }
	
	public String getAZipcode() { return getField("azipcode"); }
	public void setAZipcode(String v) { setField("azipcode",v); }
	
	public CDAppointment getRAppointment() { return getObject("rappointment",CDAppointment.class); }
	public void setRAppointment(CDAppointment v) { setRAppointment(v,true); }
	public void setRAppointment(CDAppointment v,boolean invupdate) {
		setObject("rappointment",v);
	}
}
