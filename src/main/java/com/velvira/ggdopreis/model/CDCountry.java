/*
 * Country record with details, a name, a flag image name, one appointment reference under
 * "rappointments" and a set of diseases that point back through their "rcountry" field. getImage
 * maps the stored image name to a file in the flags asset folder. mailBody renders the details and
 * the disease list as HTML after the inherited mail body.
 */
package com.velvira.ggdopreis.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvira.ggdopreis.utils.Log;

import java.io.InputStream;
import java.util.HashSet;

public class CDCountry extends MailableCoreDataEntity {
	
	public String getADetails() { return getField("adetails"); }
	public void setADetails(String v) { setField("adetails",v); }
	
	public String getAID() { return getField("aid"); }
	public void setAID(String v) { setField("aid",v); }
	
	public String getAImage() { return getField("aimage"); }
	public void setAImage(String v) { setField("aimage",v); }
	
	public String getAName() { return getField("aname"); }
	public void setAName(String v) { setField("aname",v); }
	
	public CDAppointment getRAppointments() { return getObject("rappointments",CDAppointment.class); }
	public void setRAppointments(CDAppointment v) { setRAppointments(v,true); }
	public void setRAppointments(CDAppointment v,boolean invupdate) {
		setObject("rappointments",v);
	}
	
	/**
	 * The disease set is looked up by the disease-side key "rcountry"; adding or removing a
	 * disease only sets or clears that disease's reference, and only when invupdate is true.
	 */
	public HashSet<CDDisease> getRDiseases() { return getSetOM("rcountry",CDDisease.class); }
	public void addRDisease(CDDisease v) {addRDisease(v,true); }
	public void delRDisease(CDDisease v) {delRDisease(v,true); }
	public void addRDisease(CDDisease v,boolean invupdate) {
		if (invupdate) {
			v.setRCountry(this,false);
		}
	}
	public void delRDisease(CDDisease v,boolean invupdate) {
		if (invupdate) {
			v.setRCountry(null,false);
		}
	}
	/**
	 * Returns the eventually attached image - possibly null if there is none.
	 */
	public Bitmap getImage(Context ctx) {
		Bitmap bitmap = null;
		String img = this.getAImage();
		// When no image name is stored, nothing is loaded and null is returned without touching
		// the assets.
		if( img != null ) {
			// Every "Vlag_" part is removed from the stored name before it is looked up under
			// flags/, so "Vlag_Peru.png" becomes "flags/Peru.png".
			String filename = "flags/" + img.replace("Vlag_", "");
			Log.v("ggd","image: " + filename);
		
			// Open or decode failures are swallowed and leave bitmap null.
			try {
		        InputStream is = ctx.getAssets().open(filename);
		        bitmap = BitmapFactory.decodeStream(is);
		        is.close();
		    }
			catch( Exception e ) {}
		}
		return bitmap;
	}
	
	@Override
	public String mailSubject() {
		return super.mailSubject() + ": " + this.getAName();
	}	

	@Override
	public String mailBody() {
		String body = super.mailBody();
		body += "<hr>" +
				"<h2>Reisinformatie landen: " + this.getAName() + "</h2>";
		String details = this.getADetails();
		// The details paragraph is skipped when no details are stored, and the list appears only
		// when at least one disease is linked.
		if( details != null ) {
			body += "<p>" + details + "</p>";
		}
		HashSet<CDDisease> diseases = this.getRDiseases();
		if( diseases.size() > 0 ) {
			body +=	"<ul>";
			for( CDDisease d : diseases ) {
				// Each item shows the disease name, its status in parentheses and its body text as
				// a paragraph.
				body += "<li>" + d.getAName() + " (" + d.getAStatus() + ")" + "<p>" + d.getABodytext() + "</p></li>";
			}
			body += "</ul>";
		}
		body += "<hr>";
		return body;
	}
}
