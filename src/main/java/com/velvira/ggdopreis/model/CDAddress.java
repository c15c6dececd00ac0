/*
 * Stores a location record as named fields of the inherited entity: name, street, number, zip
 * code, city, region, phone, tariffs, opening hours and image name, plus float coordinates and
 * distance. Appointments refer to an address through their own "rggd" field. The appointment list
 * here is therefore looked up by that field name, and adding or removing one writes the reference
 * on the appointment. getImage loads the picture from the images asset folder, and mailBody
 * appends an HTML contact block to the inherited mail body.
 */
package com.velvira.ggdopreis.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashSet;

public class CDAddress extends MailableCoreDataEntity {
	
	public String getACity() { return getField("acity"); }
	public void setACity(String v) { setField("acity",v); }
	
	/**
	 * Latitude, longitude and distance are floats held through the typed float accessors, unlike
	 * the string fields around them.
	 */
	public float getADistance() { return getFloatField("adistance"); }
	public void setADistance(float v) { setField("adistance",v); }
	
	public String getAID() { return getField("aid"); }
	public void setAID(String v) { setField("aid",v); }
	
	public float getALat() { return getFloatField("alat"); }
	public void setALat(float v) { setField("alat",v); }
	
	public float getALon() { return getFloatField("alon"); }
	public void setALon(float v) { setField("alon",v); }
	
	public String getAName() { return getField("aname"); }
	public void setAName(String v) { setField("aname",v); }
	
	public String getANr() { return getField("anr"); }
	public void setANr(String v) { setField("anr",v); }
	
	public String getAImage() { return getField("aimage"); }
	public void setAImage(String v) { setField("aimage",v); }
	
	public String getAPhoneNumber() { return getField("aphonenumber"); }
	public void setAPhoneNumber(String v) { setField("aphonenumber",v); }
	
	public String getARegion() { return getField("aregion"); }
	public void setARegion(String v) { setField("aregion",v); }
	
	public String getAStreet() { return getField("astreet"); }
	public void setAStreet(String v) { setField("astreet",v); }
	
	public String getATariffs() { return getField("atariffs"); }
	public void setATariffs(String v) { setField("atariffs",v); }
	
	public String getAZipcode() { return getField("azipcode"); }
	public void setAZipcode(String v) { setField("azipcode",v); }
	
	public String getAOpeningHours() { return getField("aopeninghours"); }
	public void setAOpeningHours(String v) { setField("aopeninghours",v); }
	
	/**
	 * The one-to-many lookup uses the appointment-side key "rggd", so the set holds the
	 * appointments whose reference points at this address.
	 */
	public HashSet<CDAppointment> getRAppointment() { return getSetOM("rggd",CDAppointment.class); }
	public void addRAppointment(CDAppointment v) {addRAppointment(v,true); }
	public void delRAppointment(CDAppointment v) {delRAppointment(v,true); }
	/**
	 * With invupdate true the link is made by pointing the appointment's rggd at this address,
	 * passing false on to it; the single-argument forms always pass true.
	 */
	public void addRAppointment(CDAppointment v,boolean invupdate) {
		if (invupdate) {
			v.setRGGD(this,false);
		}
	}
	/**
	 * Removal clears the appointment's rggd to null rather than editing a stored set on this side.
	 */
	public void delRAppointment(CDAppointment v,boolean invupdate) {
		if (invupdate) {
			v.setRGGD(null,false);
		}
	}
	/**
	 * Returns the eventually attached image - possibly null if there is none.
	 */
	public Bitmap getImage(Context ctx) {
		String filename = "images/" + this.getAImage();
		Bitmap bitmap = null;
	    // Exceptions from opening or decoding the asset are swallowed, so callers get null when
	    // the file is absent or unreadable.
	    try {
	        InputStream is = ctx.getAssets().open(filename);
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	    }
		catch( Exception e ) {}
		return bitmap;
	}
	
	@Override
	public String mailSubject() {
		return super.mailSubject() + ": " + this.getAName();
	}

	@Override
	public String mailBody() {
		String result = super.mailBody();
		// The block lists street with house number, zip code, city and phone between two rules,
		// appended after the inherited body.
		result +=
			"<hr>" +
			"<h2>GGD Adresinformatie: " + this.getAName() + "</h2>" +
			"<p>" + 
			"Adres: " + this.getAStreet() + " " + this.getANr() +
			"<br>Postcode: " + this.getAZipcode() +
			"<br>Plaats: " + this.getACity() +
			"<br>Telefoon: " + this.getAPhoneNumber() +
			"</p>" +
			"<hr>";
		return result;
	}

}
