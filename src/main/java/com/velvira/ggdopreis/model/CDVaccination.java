package com.velvira.ggdopreis.model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One vaccine given to one person, with its date and an optional photo file.
 */
public class CDVaccination extends MailableCoreDataEntity {
	
	public Date getADate() { return getDateField("adate"); }
	public void setADate(Date v) { setField("adate",v); }
	
	/**
	 * The date as d-M-yyyy, e.g. "5-3-2012"; empty when no date is set.
	 */
	public String getADateFormatted() {
		Date date = getADate();
		// Day and month are not padded and the default time zone is used, so the same instant can
		// give another day elsewhere.
		return (date == null) ? "" : new SimpleDateFormat("d-M-yyyy").format(date);
	}
	
	public String getAPhoto() { return getField("aphoto"); }
	public void setAPhoto(String v) { setField("aphoto",v); }
	
	/**
	 * Deletes a photo file that the camera wrote (its name ends in "_orig.jpg"); a picture picked
	 * from the gallery is only unlinked.
	 */
	public void removePhoto() {
		String photo = getAPhoto();
		// Only names ending in "_orig.jpg" are deleted. The field is cleared in every case, also
		// when it was already null.
		if (photo != null && photo.endsWith("_orig.jpg")) {
			new File(photo).delete();
		}
		setAPhoto(null);
	}
	
	public CDPerson getRPerson() { return getObject("rperson",CDPerson.class); }
	/**
	 * Passes true, but both forms store the same thing.
	 */
	public void setRPerson(CDPerson v) { setRPerson(v,true); }
	/**
	 * The invupdate flag is ignored; only this side's field is stored.
	 */
	public void setRPerson(CDPerson v,boolean invupdate) {
		setObject("rperson",v);
	}
	
	public CDVaccin getRVaccin() { return getObject("rvaccin",CDVaccin.class); }
	public void setRVaccin(CDVaccin v) { setObject("rvaccin",v); }
}
