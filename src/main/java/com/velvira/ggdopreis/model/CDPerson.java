/*
 * Person with a name and a set of vaccinations that point back to it through their "rperson"
 * field. Deleting a person deletes those vaccinations first. The mail methods render a bullet list
 * of vaccine names with dates. This list covers either one person or, through the static grouped
 * methods, a shared header that several persons' sections are appended to.
 */
package com.velvira.ggdopreis.model;

import java.util.HashSet;

public class CDPerson extends MailableCoreDataEntity {
	
	public String getAName() { return getField("aname"); }
	public void setAName(String v) { setField("aname",v); }
	
	public HashSet<CDVaccination> getRVaccination() { return getSetOM("rperson",CDVaccination.class); }
	public void addRVaccination(CDVaccination v) {addRVaccination(v,true); }
	public void delRVaccination(CDVaccination v) {delRVaccination(v,true); }
	public void addRVaccination(CDVaccination v,boolean invupdate) {
		if (invupdate) {
			v.setRPerson(this,false);
		}
	}
	public void delRVaccination(CDVaccination v,boolean invupdate) {
		if (invupdate) {
			v.setRPerson(null,false);
		}
	}

	@Override
	public void delete() {
		// Vaccinations are deleted before the person, so none are left referring to it.
		for (CDVaccination v : this.getRVaccination()) {
			v.delete();
		}
		super.delete();
	}
	
	@Override
	public String mailSubject() {
		return super.mailSubject() + ": Vaccinaties van " + this.getAName();
	}
	
	/**
	 * The shared subject start plus ": Vaccinaties", for a mail with several persons.
	 */
	public static String groupedMailSubject() {
		// A fresh base entity is built only to reuse the inherited subject text without any
		// person's name.
		return new MailableCoreDataEntity().mailSubject() + ": Vaccinaties";
	}
	
	/**
	 * The shared start of the body, which each person's section is appended to.
	 */
	public static String groupedMailBody() {
		return new MailableCoreDataEntity().mailBody();
	}

	@Override
	public String mailBody() {
		String result = super.mailBody();
		result +=
			"<hr>" +
			this.personMailBody() +
			"<hr>";
		return result;
	}

	public String personMailBody() {
		String ret = "<p>" +
			this.getAName() + " heeft de volgende vaccinaties gekregen:<br><br>";

		for (CDVaccination vac : this.getRVaccination()) {
			CDVaccin v = vac.getRVaccin();
			String date = vac.getADateFormatted();
			String name = v.getAVaccinName();
			// A missing vaccine name is shown as "onbekend".
			if (name == null) {
			    name = "onbekend";
			}
			// A nonempty formatted date D becomes " op D", while a null or empty date adds
			// nothing, so a line reads "• Name op D" or just "• Name".
			if ((date != null) && (date.length() != 0)) {
			    date = " op " + date;
			}
			else {
			    date = "";
			}
			ret += "\u2022 " + name + date + "<br>";
		}
		ret += "</p>";
		return ret;
	}
}
