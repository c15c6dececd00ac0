/*
 * Holds an appointment's three dates and its single reference to an address under "rggd".
 * Countries and person details point at an appointment from their own side, under "rappointments"
 * and "rappointment". Those sets are looked up by that key, and the add and remove methods write
 * or clear the other object's reference.
 */
package com.velvira.ggdopreis.model;

import java.util.Date;
import java.util.HashSet;

public class CDAppointment extends MailableCoreDataEntity {
	
	public Date getADateAppointment() { return getDateField("adateappointment"); }
	public void setADateAppointment(Date v) { setField("adateappointment",v); }
	
	public Date getADateFrom() { return getDateField("adatefrom"); }
	public void setADateFrom(Date v) { setField("adatefrom",v); }
	
	public Date getADateTo() { return getDateField("adateto"); }
	public void setADateTo(Date v) { setField("adateto",v); }
	
	public CDAddress getRGGD() { return getObject("rggd",CDAddress.class); }
	public void setRGGD(CDAddress v) { setRGGD(v,true); }
	/**
	 * The reference is stored with setObject whatever invupdate holds; the address side reaches
	 * this overload with false.
	 */
	public void setRGGD(CDAddress v,boolean invupdate) {
		setObject("rggd",v);
	}
	
	public HashSet<CDCountry> getRCountry() { return getSetOM("rappointments",CDCountry.class); }
	public void addRCountry(CDCountry v) {addRCountry(v,true); }
	public void delRCountry(CDCountry v) {delRCountry(v,true); }
	/**
	 * Adding sets the country's rappointments reference to this appointment and removing sets it
	 * to null, in each case only when invupdate is true.
	 */
	public void addRCountry(CDCountry v,boolean invupdate) {
		if (invupdate) {
			v.setRAppointments(this,false);
		}
	}
	public void delRCountry(CDCountry v,boolean invupdate) {
		if (invupdate) {
			v.setRAppointments(null,false);
		}
	}
	
	public HashSet<CDPersonDetails> getRPerson() { return getSetOM("rappointment",CDPersonDetails.class); }
	public void addRPerson(CDPersonDetails v) {addRPerson(v,true); }
	public void delRPerson(CDPersonDetails v) {delRPerson(v,true); }
	public void addRPerson(CDPersonDetails v,boolean invupdate) {
		if (invupdate) {
			v.setRAppointment(this,false);
		}
	}
	public void delRPerson(CDPersonDetails v,boolean invupdate) {
		if (invupdate) {
			v.setRAppointment(null,false);
		}
	}
}
